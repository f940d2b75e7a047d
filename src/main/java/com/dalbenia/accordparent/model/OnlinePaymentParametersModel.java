/*
 * One name and value pair from GetOnlinePaymentParameters' list, both kept as strings whatever the
 * value's kind.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class OnlinePaymentParametersModel {
    @SerializedName("Parameter")
    private String parameter;
    @SerializedName("Value")
    private String value;

    public String getParameter() {
        return parameter;
    }

    public String getValue() {
        return value;
    }
}
