/*
 * Holds a branch's terms from getTermsAndConditions' list: the text and a link, each null when its
 * key is absent from the JSON.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class MakePaymentBranchSettingsModel {
    @SerializedName("TermsAndConditions")
    private String termsAndConditions;
    @SerializedName("TermsAndConditionsURL")
    private String termsAndConditionsURL;

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getTermsAndConditionsURL() {
        return termsAndConditionsURL;
    }
}
