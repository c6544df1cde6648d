/*
 * Holds one case variable with its type, code, flags and values, and keeps the stored varValue
 * apart from a pending _inputValue that edits go to first. Flags such as isMulti, isNotNull and
 * isRelatedField are strings, and their accessors return true only for exactly "1". CaseVarBean
 * wraps, groups and formats these objects.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.io.Serializable;
import java.util.ArrayList;

public class CaseVarValueBean implements Unproguard, Serializable ,Cloneable{

    /**
     * id
     */
    public String id;

    /**
     * 所属分组
     */
    public String group;

    /**
     * 变量类型
     */
    public String varType;

    /**
     * 变量code
     */
    public String varCode;

    public String varName;

    /**
     * 是否多选 (0-否 1-是)
     */
    public String isMulti;

    public String isFrontOpen;

    /**
     * 预装值
     */
    public String presetValues;
    /**
     * 是否为必填字段 (0-否 1-是)
     */
    public String isNotNull;

    /**
     * 是否为识别字段 (0-否 1-是)
     */
    public String isCheckItem;

    /**
     * 是否为联动字段 (0-否 1-是)
     */
    public String isRelatedField;

    /**
     * 是否为可编辑文件 (0-否 1-是)
     */
    public String isDocEditChoosed;

    /**
     * 是否为纸质模板 (0-否 1-是)
     */
    public String isPaperTemplate;

    /**
     * 变量值
     */
    public String varValue;

    /**
     * 当前的变量(VarValue)所属的流程id
     */
    public String flowId;

    /**
     * 当前客户的案件id
     */
    public String caseId;

    /**
     *========================附件===================
     */
    // 附件列表
    public ArrayList<ExtraFileBean> fileList;

    /**
     * 该变量所属的组id（对应varGroup）
     */
    public String varGroupId;
    /**
     * 模块类型
     */
    public String moduleIdx;

    /**
     * 标识添加元素
     */
    public boolean isAddValue;

    /**
     * 输入的值（未写入varValue前的值）
     */
    public String _inputValue;
    /**
     * 输入变量提示
     */
    private String _inputHint;

    /**
     * Builds an entry marked as newly added; every other field, varType included, stays null.
     */
    public CaseVarValueBean(String varId,String varName){
        this.id=varId;
        this.varName=varName;
        isAddValue=true;
    }

    /**
     * Commits the pending input, which is still null if nothing was entered and no input read has
     * happened.
     */
    public void updateVarFromInput(){
        varValue=_inputValue;
    }

    public boolean hasSelectInput(){
        return CaseVarBean.TYPE_SELECT_INPUT.equals(varType) && this.presetValues!=null;
    }

    /**
     * With fromInput, the first read copies varValue into _inputValue, so calling
     * updateVarFromInput without any edit keeps the stored value unchanged.
     */
    public String getVarValue(boolean fromInput){
        if(fromInput){
            if(_inputValue==null){
                _inputValue=varValue;
            }
            return _inputValue;
        }
        return varValue;
    }

    public void setVarValue(boolean fromInput,String value){
        if(fromInput){
            _inputValue=value;
        }else{
            varValue=value;
        }
    }

    public boolean isSelectVarCode(){
        return CaseVarBean.VAR_CODE_EVID_KEEPER.equals(this.varCode) || CaseVarBean.VAR_CODE_PRESENT_PERSON.equals(this.varCode);
    }

    /**
     * Shallow copy: the clone shares fileList with the original, so adding or removing files
     * affects both.
     */
    @Override
    public CaseVarValueBean clone() {
        CaseVarValueBean tag = null;
        try {
            tag = (CaseVarValueBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tag;
    }

    /**
     * 是否有联动字段
     */
    public boolean isRelatedField(){
        return "1".equals(isRelatedField);
    }

    /**
     * 是否多选
     */
    public boolean isMulti(){
        return "1".equals(isMulti);
    }

    /**
     * 是否扫描图片
     */
    public boolean needScan(){
        // Compares varName with the same text as CaseVarBean.VAR_NAME_EVID. It also accepts the
        // express varCode and the scan type.
        return "证物编号".equals(varName) || CaseVarBean.VAR_CODE_EXPRESS.equals(varCode) || CaseVarBean.TYPE_SCAN.equals(varType);
    }

    /**
     * 是否非空的
     */
    public boolean isNotNull(){
        return "1".equals(isNotNull);
    }

    /**
     * 是否不可以编辑文档内容
     */
    public boolean cannotEdit(){
        // Only an explicit "0" blocks editing; null or any other value allows it.
        return  "0".equals(isDocEditChoosed);
    }

    /**
     * 变量拥有的最大长度
     */
    public int getMaxLength() {
        // Returns -1 for types without a limit, such as date or select. varType must be non-null,
        // because a switch on a null String throws NullPointerException.
        int num = -1;
        switch (varType){
            case CaseVarBean.TYPE_INPUT:
                num =  70;
                break;

            case CaseVarBean.TYPE_SELECT_INPUT:
                num =  30;
                break;

            case CaseVarBean.TYPE_INPUT_SHORT:
                num = 40;
                break;

            case CaseVarBean.TYPE_INPUT_AREA:
                num = 300;
                break;
        }
        return num;
    }

    /**
     * Built once and cached, so a later change to varName does not change the hint.
     */
    public String getInputHint() {
        if(_inputHint==null){
            _inputHint="请输入"+varName;
        }
        return _inputHint;
    }
}
