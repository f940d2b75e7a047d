/*
 * Holds one EMI plan from GetGrayQuestEMIPlans' array: its name, interest and processing rates,
 * instalment amount and count. Amounts and rates decode as doubles and the count as an int, so any
 * total built from them, such as amount times count, is floating point.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class GrayQuestPlansModel {
    @SerializedName("PlanName")
    private String planName;
    @SerializedName("InterestRate")
    private double interestRate;
    @SerializedName("PlanEmiAmount")
    private double planEmiAmount;
    @SerializedName("EmiCount")
    private int emiCount;
    @SerializedName("ProcessingRate")
    private double processingRate;

    public String getPlanName() {
        return planName;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public double getPlanEmiAmount() {
        return planEmiAmount;
    }

    public int getEmiCount() {
        return emiCount;
    }

    public double getProcessingRate() {
        return processingRate;
    }
}
