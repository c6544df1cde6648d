/*
 * Wraps a list of sub-service types, each a status and description pair, and can flatten that list
 * into its descriptions.
 */
package com.telrevex.pro.bean;

import com.zenvatro.table.Unproguard;

import java.util.ArrayList;
import java.util.List;

public class ServiceTypeBean implements Unproguard {

    private List<Type> valetSubServiceType;

    public List<String> getTypeList() {
        // Returns null rather than an empty list when the source list is null or empty, so callers
        // must check for null.
        if (valetSubServiceType != null && valetSubServiceType.size() > 0) {
            List<String> typeList = new ArrayList<>();
            // Keeps the source order and copies desc as is, so a type without a description adds a
            // null entry.
            for (Type type : valetSubServiceType) {
                typeList.add(type.desc);
            }
            return typeList;
        }
        return null;
    }

    public List<Type> getValetSubServiceType() {
        return valetSubServiceType;
    }

    public void setValetSubServiceType(List<Type> valetSubServiceType) {
        this.valetSubServiceType = valetSubServiceType;
    }

    public static class Type implements Unproguard {
        private String status;
        private String desc;

        public String getDesc() {
            return desc;
        }

        public String getStatus() {
            return status;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
