/*
 * Gson-mapped organisation entry that holds only an id and a name.
 */
package com.telrevex.service.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 用户可切换的机构（应用客户端）
 */
public class ClientBean {

    /**
     * Gson reads any of the three keys into this field and writes it back as id.
     */
    @SerializedName(value = "id", alternate = {"clientId", "applicationClientId"})
    private String id;

    @SerializedName(value = "clientName", alternate = {"name", "applicationClientName"})
    private String clientName;

    public String getId() {
        return id;
    }

    public String getClientName() {
        return clientName;
    }
}
