/*
 * Wraps one case variable for display, backed either by a flat list of CaseVarValueBean values
 * (built by init) or by a grouped CaseVarGroupBean (built by initByGroup). When varGroupItem is
 * set, getVarValue and getFlowVarValue read only the groups, while hasNotNullVar and
 * getRelatedVarList check the groups as well as the flat list. Each shown value passes through the
 * static getVarValueContent, which formats attachments, locations, present-person lists and keeper
 * codes differently from plain text. The TYPE_ and VAR_CODE_ constants are the strings compared
 * against varType and varCode here and in CaseVarValueBean.
 */
package com.telrevex.pro.bean;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvatro.table.Unproguard;

import core.app.net.ResponseObserver;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CaseVarBean implements Unproguard, Serializable, Cloneable{

    /**
     * 模块类型（不使用的变量）
     */
    public static final String TYPE_API="api";
    /**
     * 客户输入(文本框)
     */
    public static final String TYPE_INPUT="input";
    /**
     * 时间
     */
    public static final String TYPE_TIME="datetime";
    /**
     * 数字
     */
    public static final String TYPE_NUMBER="number";

    /**
     * 日期
     */
    public static final String TYPE_DATE="date";
    /**
     * 客户输入(文本域)
     */
    public static final String TYPE_INPUT_AREA="textarea";
    /**
     * 联想输入(input + select)
     */
    public static final String TYPE_SELECT_INPUT="select_input";

    /**
     * 客户输入（输入下拉效果->短输入框）
     */
    public static final String TYPE_INPUT_SHORT="input_short";
    /**
     * 客户选择（选择一个：下拉）
     */
    public static final String TYPE_SINGLE="select";
    /**
     * 客户选择（选择一个：单选框）
     */
    public static final String TYPE_RADIO="radio";
    /**
     * 客户选择（多选）
     */
    public static final String TYPE_MULTI_SELECT="checkbox";
    /**
     * 客户输入（二维码，条形码等）
     */
    public static final String TYPE_SCAN="scan";
    /**
     * 位置
     */
    public static final String TYPE_LOCATION="location";
    /**
     * 签名
     */
    public static final String TYPE_SIGN="sign";

    /**
     * 运单号码对应的VarCode常量
     */
    public static final String VAR_CODE_EXPRESS="YDHM";
    /**
     * 物流公司对应的VarCode常量
     */
    public static final String VAR_CODE_EXPRESS_COMPANY="WLGSMC";
    /**
     * 收件人手机号码对应的VarCode常量
     */
    public static final String VAR_CODE_EXPRESS_MOBILE="SJRJJRSJH";
    /**
     * 收件人手机号码对应的VarCode常量
     */
    public static final String VAR_CODE_EXPRESS_MOBILE2="SJRSJH";

    /**
     * 快递签收日期对应的VarCode常量
     */
    public static final String VAR_CODE_EXPRESS_TIME="KDQSRQ";
    /**
     * 在场人员
     */
    public static final String VAR_CODE_PRESENT_PERSON="PRESENT_PERSON";
    /**
     * 证据保管人
     */
    public static final String VAR_CODE_EVID_KEEPER="exhibit_keeper";

    /**
     * 经办 对应的VarCode常量
     */
    public static final String VAR_CODE_MANAGEMENT="management";

    /**
     * 证物编号
     */
    public static final String VAR_NAME_EVID="证物编号";

    /**
     * 运单号码
     */
    public static final String VAR_NAME_EXPRESS="运单号码";

    // 电子封签
    public static final String VAR_NAME_NFC="电子封签";

    /**
     * 快递信息对应的VarType常量
     */
    public static final String VAR_TYPE_EXPRESS_INFO="ALL_WLXX";

    /**
     * 在线公证
     */
    public static final String TYPE_NOTARY="notary_qrcode";
    /**
     * 附件类型
     */
    public static final String TYPE_EXTRA_MATERIAL="attachment_file";

    /**
     * 证据拆分数量
     */
    public static final String TYPE_COUNT="evid_split_package_count";

    /**
     * Display name: init copies it from the wrapped value, initByGroup sets it to the group name,
     * and getHint appends it to the prompt text.
     */
    public String varName;
    /**
     * Compared with the TYPE_ constants; entries equal to TYPE_API are dropped by
     * removeUnUsedCaseVar. It stays null for beans built by initByGroup, so getHint then returns
     * the input prompt.
     */
    public String varType;
    /**
     * 按分组划分的变量集合
     */
    public CaseVarGroupBean varGroupItem;
    /**
     * 证据的集合(非分组后的集合)
     */
    public ArrayList<CaseVarValueBean> list;
    /**
     * 标识自己属于哪个模块
     */
    public String moduleIdx;

    /**
     * Object.clone makes a shallow copy, so the copy shares list and varGroupItem with the
     * original, and changes to those collections or their entries show in both. Because the class
     * implements Cloneable, super.clone does not throw here.
     */
    @Override
    public CaseVarBean clone(){
        CaseVarBean tag=null;
        try{
            tag=(CaseVarBean)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * Wraps a single value in a one-element flat list and copies its name and type. varGroupItem
     * stays null, so the display methods take the flat-list path. varValueBean must be non-null,
     * because its fields are read without a check.
     */
    public static CaseVarBean init(CaseVarValueBean varValueBean){
        CaseVarBean bean= new CaseVarBean();

        bean.varName=varValueBean.varName;

        bean.varType=varValueBean.varType;

        bean.list=new ArrayList<>();
        bean.list.add(varValueBean);

        return bean;
    }

    /**
     * 包装的对象，用于在界面展示
     */
    public static CaseVarBean initByGroup(CaseVarGroupBean group){
        // group must be non-null, because its list and name are read without a check.
        CaseVarBean bean=new CaseVarBean();

        // Stamps each non-null value with the id and name of the group that holds it. This changes
        // the value objects themselves, not copies.
        if(group.list!=null){
            for(CaseVarGroupBean.GroupBean groupBean : group.list){
                if(groupBean.list!=null){
                    for(CaseVarValueBean valueBean : groupBean.list){
                        if(valueBean!=null){
                            valueBean.varGroupId = groupBean.groupId;
                            valueBean.group = groupBean.groupName;
                        }
                    }
                }
            }
        }

        // list and varType stay null, so getVarValue and getFlowVarValue use only the groups and
        // getHint returns the input prompt.
        bean.varName=group.groupName;

        bean.varGroupItem=group;

        return bean;
    }

    /**
     * 移除不用的类型变量，模块类型
     */
    public static void removeUnUsedCaseVar(List<CaseVarBean> initCaseVarList){
        if(initCaseVarList==null || initCaseVarList.size()==0){
            return;
        }
        // Walks from the end so that removing index i shifts no element that has not been visited
        // yet. A forward loop would skip the item after each removal.
        for(int i=initCaseVarList.size()-1;i>=0;i--){
            CaseVarBean item=initCaseVarList.get(i);
            // 1 去除模块对应的
            if(TYPE_API.equals(item.varType)){
                initCaseVarList.remove(i);
            }
        }
    }

    /**
     * Formats from the stored varValue rather than from the pending input.
     */
    public static String getVarValueContent(CaseVarValueBean varValueBean){
        return getVarValueContent(varValueBean,false);
    }

    /**
     * Returns null for anything that is not a location, and getFlowVarValue then uses the normal
     * formatting. For a location it parses the raw varValue and yields the address field, a line
     * break, then longitude and latitude joined by a comma. An empty value, or JSON that is not an
     * object, gives "0,0".
     */
    private String getDealSpecialValue(CaseVarValueBean subVar) {
        if (subVar != null && "location".equals(subVar.varType)){
            JsonElement varValueJson = null;
            if (!TextUtils.isEmpty(subVar.varValue)){
                varValueJson = new JsonParser().parse(subVar.varValue);
            }
            String locContent = "0,0";
            if (varValueJson != null && varValueJson.isJsonObject()){
                JsonObject jsonObject = varValueJson.getAsJsonObject();
                locContent = String.format("%s\n%s,%s",ResponseObserver.getString(jsonObject,"address"),ResponseObserver.getString(jsonObject,"longitude"),ResponseObserver.getString(jsonObject,"latitude"));
            }

            return locContent;
        }

        return null;
    }

    /**
     * 是否有非空的变量
     */
    public boolean hasNotNullVar(){
        // Checks only the first group's entries and only the first flat entry. True means one of
        // them has its isNotNull flag set to "1", not that its value is filled in.
        if(varGroupItem!=null){
            if(varGroupItem.list!=null && varGroupItem.list.size()>0){
                List<CaseVarValueBean> ggList=varGroupItem.list.get(0).list;
                int ggSize=ggList!=null? ggList.size() : 0;
                for(int i=0;i<ggSize;i++){
                    CaseVarValueBean ggItem=ggList.get(i);
                    if(ggItem.isNotNull()){
                        return true;
                    }
                }
            }
        }

        if(list!=null && list.size()>0 && list.get(0).isNotNull()){
            return true;
        }
        return false;
    }

    /**
     * 可流转的变量值（与打印客户签字界面保持一致）
     */
    public String getFlowVarValue(){
        String value="";

        List<CaseVarValueBean> ggList=null;
        // Without groups the flat list is used as it is, empty values included. With groups only
        // the first group counts, entries whose formatted content is empty are dropped, and "" is
        // returned when none remain or no group exists.
        if(varGroupItem==null){
             ggList=list;
        }else{
            if(varGroupItem.list!=null && varGroupItem.list.size()>0){
                List<CaseVarValueBean> listGroup = varGroupItem.list.get(0).list;

                ggList=new ArrayList<>();

                int size=listGroup == null ? 0 : listGroup.size();
                for(int i=0;i<size;i++){
                    CaseVarValueBean item=listGroup.get(i);
                    if(!TextUtils.isEmpty(getVarValueContent(item))){
                        ggList.add(item);
                    }
                }

                if(ggList.size()==0){
                    return  value;
                }
            }else {
                return value;
            }
        }

        // Only the first remaining entry is shown.
        CaseVarValueBean subVar=(ggList !=null && ggList.size()>0)? ggList.get(0) : null;
        if(subVar!=null){
            // A location comes back from getDealSpecialValue already formatted and skips the
            // length limit below.
            value=getDealSpecialValue(subVar);
            if (value != null){
                return value;
            }

            value=getVarValueContent(subVar);

            // A second entry is marked by appending "、...". A value over 13 characters is cut to
            // 13 and ends with "..." instead, which drops that marker. Example: two entries with
            // the first value "Room 12" give "Room 12、..."; a 16-character first value gives its
            // first 13 characters plus "...".
            String suffix="";
            if(ggList.size()>1){
                suffix="、...";
            }
            if(value.length()>13){
                suffix="...";
                value=value.substring(0,13)+suffix;
            }else{
                value = value + suffix;
            }
        }

        return value;
    }

    /**
     * Joins all values into one line. Grouped values are separated by "，" within a group and
     * groups by "、", so groups [a, b] and [c] give "a，b、c". Flat values are separated by "、", so
     * [x, y] gives "x、y". A separator inside a list follows only a non-empty value that is not the
     * last one.
     */
    public String getVarValue(){
        String value="";

        if(varGroupItem!=null) {
            if(varGroupItem.list==null || varGroupItem.list.size()==0){
                return value;
            }
            StringBuilder sb=new StringBuilder();

            for(int pos1=0;pos1<varGroupItem.list.size();pos1++){
                CaseVarGroupBean.GroupBean groupBean=varGroupItem.list.get(pos1);

                // The group separator goes in only once some text exists, so leading empty groups
                // add no stray "、".
                sb.append((sb.length()==0 || pos1<=0)  ? "": "、");

                // A group whose list is null adds no values.
                int size2=groupBean.list==null ? 0 : groupBean.list.size();
                for(int i=0;i<size2;i++){
                    CaseVarValueBean subVar=groupBean.list.get(i);

                    String var=getVarValueContent(subVar);

                    sb.append(var);
                    sb.append(i<size2-1 && var.length()>0 ? "，" : "");
                }
            }

            return sb.toString();
        }

        int size=list==null?0 : list.size();

        StringBuilder sb=new StringBuilder();
        for(int i=0;i<size;i++){
            CaseVarValueBean subVar=list.get(i);

            String var=getVarValueContent(subVar);

            sb.append(var);
            sb.append(i<size-1 && var.length()>0 ? "、" : "");
        }

        value=sb.toString();

        return value;
    }

    /**
     * 获取变量的值
     * @param varFromInput 是否取输入的值
     */
    public static String getVarValueContent(CaseVarValueBean varValueBean,boolean varFromInput){
        // getVarValue(true) also copies varValue into the pending input the first time it is read.
        // varValueBean must be non-null.
        String var=varValueBean.getVarValue(varFromInput);

        // Attachments are judged by their files, not by the text value. The result is "查看" if any
        // file has a non-null path, otherwise an empty string, even when varValue is set.
        if(TYPE_EXTRA_MATERIAL.equals(varValueBean.varType)){
            var="";

            if(varValueBean.fileList!=null && varValueBean.fileList.size()!=0){
                for(ExtraFileBean f : varValueBean.fileList){
                    if(f.filePath!=null){
                        var="查看";
                        break;
                    }
                }
            }
            return var;
        }

        // For every remaining type, null or empty text yields "".
        if(var==null || var.length()==0){
            return "";
        }

        // A location is stored as a JSON object and shown by its address field. Text that parses
        // to something other than an object is returned unchanged.
        if("location".equals(varValueBean.varType)){
            JsonElement varValueJson = JsonParser.parseString(var);
            if(varValueJson!=null && varValueJson.isJsonObject()){
                JsonObject jsonObject = varValueJson.getAsJsonObject();
                var=ResponseObserver.getString(jsonObject,"address");
            }
        } else if(VAR_CODE_PRESENT_PERSON.equals(varValueBean.varCode)){
            // Present persons are a JSON array of objects, each rendered as personType:personName
            // and joined by commas; substring(1) strips the leading comma. Two entries give
            // "t1:n1,t2:n2", and an array with no objects gives "". Text that is not an array
            // falls through and is returned raw.
            JsonElement varValueJson = JsonParser.parseString(var);
            StringBuilder sb = new StringBuilder();
            if(varValueJson!=null && varValueJson.isJsonArray()){
                JsonArray arr = varValueJson.getAsJsonArray();
                for (int i = 0;i<arr.size();i++) {
                    JsonElement tempJson = arr.get(i);
                    if (tempJson != null && tempJson.isJsonObject()){
                        JsonObject jsonObject = tempJson.getAsJsonObject();
                        sb.append(",");
                        String personType = ResponseObserver.getString(jsonObject,"personType");
                        sb.append(personType).append(":");
                        String personName = ResponseObserver.getString(jsonObject,"personName");
                        sb.append(personName);
                    }
                }
                return sb.length() > 0 ?sb.substring(1) : "";
            }
        } else if(VAR_CODE_EVID_KEEPER.equals(varValueBean.varCode)){
            // Keeps the part after the first colon, so "01:abc" gives "abc". Text with no colon is
            // unchanged, and with several colons the parts after the second are dropped.
            String[] arr = var.split(":");
            if (arr.length>1){
                var = arr[1];
            }
        }

        return var;
    }

    /**
     * A null varType gets the input prompt here, because a switch on a null String throws
     * NullPointerException. In the switch, default shares the input branch, so any type not
     * listed, such as scan, location or sign, also gets "请输入" plus the name.
     */
    public String getHint() {
        if (varType == null) {
            return "请输入" + varName;
        }

        String hint;
        switch (varType) {
            case TYPE_INPUT:
            case TYPE_NUMBER:
            case TYPE_COUNT:
            default:
                hint = "请输入" + varName;
                break;

            case TYPE_TIME:
            case TYPE_DATE:
            case TYPE_SINGLE:
            case TYPE_RADIO:
            case TYPE_MULTI_SELECT:
            case TYPE_SELECT_INPUT:
                hint = "请选择" + varName;
                break;

            case TYPE_EXTRA_MATERIAL:
                hint = "请上传附件";
                break;

            case TYPE_NOTARY:
                hint = "扫码添加" + varName;
                break;
        }

        return hint;
    }

    /**
     * 获取有关联变量的列表
     */
    public ArrayList<CaseVarValueBean> getRelatedVarList(){
        // Flat entries come first, then group entries in group order. An entry found in both
        // places is added twice.
        ArrayList<CaseVarValueBean> result = new ArrayList<>();
        if(list!=null){
            for(CaseVarValueBean item : list){
                if(item!=null && item.isRelatedField()){
                    result.add(item);
                }
            }
        }
        if(varGroupItem==null || varGroupItem.list==null){
            return result;
        }

        // Null groups, null group lists and null entries are skipped.
        for(CaseVarGroupBean.GroupBean item : varGroupItem.list){
            if(item==null || item.list==null){
                continue;
            }
            for(CaseVarValueBean sub : item.list){
                if(sub!=null && sub.isRelatedField()){
                    result.add(sub);
                }
            }
        }
        return result;
    }

}
