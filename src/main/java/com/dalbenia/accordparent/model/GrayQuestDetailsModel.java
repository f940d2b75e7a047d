/*
 * Holds three credential strings decoded from GetGrayQuestDetails, each read only through its
 * getter; a key missing from the JSON leaves that string null.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class GrayQuestDetailsModel {
    @SerializedName("ClientId")
    private String clientId;
    @SerializedName("ClientSecret")
    private String clientSecret;
    @SerializedName("GqApiKey")
    private String gqApiKey;

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getGqApiKey() {
        return gqApiKey;
    }
}
