/*
 * Holds one fee installment as Gson decodes it from the fee dues call's JSON array, with each
 * field filled from the key named in its annotation. A key missing from the JSON leaves its field
 * null, 0 or false. The class has only getters, so its values change only through decoding, and
 * the nested fee lines arrive as their own list.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One installment of the student's fee dues, as the API sends it. */
public class FeeDueInstallmentModel {
    @SerializedName("InstallmentName")
    private String installmentName;
    @SerializedName("DueDate1")
    private String dueDate1;
    @SerializedName("FreezeBit")
    private int freezeBit;
    @SerializedName("FinancingSourceId")
    private int financingSourceId;
    @SerializedName("FinancingSourceEMI")
    private int financingSourceEMI;
    @SerializedName("IsPartialAmount")
    private boolean partialAmount;
    @SerializedName("FeeDuesDetails")
    private ArrayList<FeeDueDetailsModelClass> feeDuesDetails;

    public String getInstallmentName() {
        return installmentName;
    }

    public String getDueDate1() {
        return dueDate1;
    }

    public int getFreezeBit() {
        return freezeBit;
    }

    public int getFinancingSourceId() {
        return financingSourceId;
    }

    public int getFinancingSourceEMI() {
        return financingSourceEMI;
    }

    public boolean isPartialAmount() {
        return partialAmount;
    }

    public ArrayList<FeeDueDetailsModelClass> getFeeDuesDetails() {
        return feeDuesDetails;
    }
}
