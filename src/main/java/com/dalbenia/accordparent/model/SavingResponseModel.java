/*
 * Decodes the Status and Message answer of the save and pay calls; with no Status key, the status
 * reads 0.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class SavingResponseModel {
    @SerializedName("Status")
    private int status;
    @SerializedName("Message")
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
