/*
 * One uniform measurement row with height, chest and waist, all decoded as strings, so any
 * comparison of sizes needs parsing first.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class SchoolStoreStudentUniFormMeasurementsModel {
    @SerializedName("Height")
    private String height;
    @SerializedName("Chest")
    private String chest;
    @SerializedName("Waist")
    private String waist;

    public String getHeight() {
        return height;
    }

    public String getChest() {
        return chest;
    }

    public String getWaist() {
        return waist;
    }
}
