/*
 * Pairs a menu id with a message string decoded by Gson; a missing MasterMobileAppMenuId key gives
 * 0 and a missing Message gives null.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class StudentInActiveMenusModel {
    @SerializedName("MasterMobileAppMenuId")
    private int masterMobileAppMenuId;
    @SerializedName("Message")
    private String message;

    public int getMasterMobileAppMenuId() {
        return masterMobileAppMenuId;
    }

    public String getMessage() {
        return message;
    }
}
