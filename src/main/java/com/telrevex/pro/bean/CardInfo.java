/*
 * Holds the text values read from the front and back of a card, each wrapped in an ItemValue, plus
 * the image links for each side. The getters unwrap the wrappers. The two update methods merge
 * values from another instance or from plain strings. toJson serializes the whole object with
 * Gson.
 */
package com.telrevex.pro.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class CardInfo implements Serializable {
    /**
     * Gson uses field names as JSON keys by default, so these capitalized names are the keys read
     * and written; renaming a field changes the JSON format.
     */
    private ItemValue Addr;
    private ItemValue Birt;
    private ItemValue Folk;
    private ItemValue Issue;
    private ItemValue Name;
    private ItemValue Num;
    private ItemValue Sex;
    private ItemValue Valid;
    private String portraitUrl;//正面头像
    private String avatar;//头像
    private String backUrl;// 反面全图

    public CardInfo() {}

    public String getAddr() {
        // Returns "" only when the wrapper is missing; a wrapper whose value was never set still
        // yields null. The same holds for each ItemValue getter below.
        return Addr == null ? "" : Addr.getValue();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBackUrl() {
        return backUrl;
    }

    public String getBirt() {
        return Birt == null ? "" : Birt.getValue();
    }

    public String getFolk() {
        return Folk == null ? "" : Folk.getValue();
    }

    public String getIssue() {
        return Issue == null ? "" : Issue.getValue();
    }

    public String getName() {
        return Name == null ? "" : Name.getValue();
    }

    public String getNum() {
        return Num == null ? "" : Num.getValue();
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public String getSex() {
        return Sex == null ? "" : Sex.getValue();
    }

    public String getValid() {
        return Valid == null ? "" : Valid.getValue();
    }

    public void setAddr(ItemValue addr) {
        Addr = addr;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    public void setBirt(ItemValue birt) {
        Birt = birt;
    }

    public void setFolk(ItemValue folk) {
        Folk = folk;
    }

    public void setIssue(ItemValue issue) {
        Issue = issue;
    }

    public void setName(ItemValue name) {
        Name = name;
    }

    public void setNum(ItemValue num) {
        Num = num;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public void setSex(ItemValue sex) {
        Sex = sex;
    }

    public void setValid(ItemValue valid) {
        Valid = valid;
    }

    public String toJson() {
        // Nested ItemValue fields serialize as objects holding a value key, and Gson skips null
        // fields by default.
        return new Gson().toJson(this);
    }

    /**
     * 更新(正面/反面)属性
     */
    public void update(CardInfo cardInfo, boolean isPortrait) {
        // Copies the wrapper references, so both instances share the same ItemValue objects
        // afterwards. Null fields in the source overwrite existing ones, and the other side's
        // fields are left as they were.
        if (isPortrait) {
            setName(cardInfo.Name);
            setSex(cardInfo.Sex);
            setFolk(cardInfo.Folk);
            setBirt(cardInfo.Birt);
            setAddr(cardInfo.Addr);
            setNum(cardInfo.Num);
            setAvatar(cardInfo.avatar);
            setPortraitUrl(cardInfo.portraitUrl);
        } else {
            setIssue(cardInfo.Issue);
            setValid(cardInfo.Valid);
            setBackUrl(cardInfo.backUrl);
        }
    }

    /**
     * 用正面各项信息创建CardInfo
     */
    public CardInfo(String name, String sex, String avatar, String folk, String birthday, String addr, String num) {
        // Each string gets a fresh wrapper. Issue, Valid and both URLs stay null, so getIssue and
        // getValid return "" for an object built this way.
        setName(new ItemValue().setValue(name));
        setSex(new ItemValue().setValue(sex));
        setAvatar(avatar);
        setFolk(new ItemValue().setValue(folk));
        setBirt(new ItemValue().setValue(birthday));
        setAddr(new ItemValue().setValue(addr));
        setNum(new ItemValue().setValue(num));
    }

    /**
     * 只更新 姓名、身份证号码
     */
    public void update(String name, String idNo) {
        // Assigns new wrappers rather than changing the old ones, so an instance that shared the
        // previous wrappers through update keeps its old values.
        setName(new ItemValue().setValue(name));
        setNum(new ItemValue().setValue(idNo));
    }

    /**
     * 单项识别值
     */
    public static class ItemValue implements Serializable {
        private String value;

        public String getValue() {
            return value;
        }

        /**
         * Returns this so a new wrapper can be built and filled in one expression, as the
         * constructor does.
         */
        public ItemValue setValue(String value) {
            this.value = value;
            return this;
        }

        public String toJson() {
            return new Gson().toJson(this);
        }
    }
}
