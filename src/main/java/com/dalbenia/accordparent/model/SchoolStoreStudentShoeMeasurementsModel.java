/*
 * One shoe measurement row: size and foot length, both strings, with no unit or format checked.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class SchoolStoreStudentShoeMeasurementsModel {
    @SerializedName("ShoeSize")
    private String shoeSize;
    @SerializedName("FootLength")
    private String footLength;

    public String getShoeSize() {
        return shoeSize;
    }

    public String getFootLength() {
        return footLength;
    }
}
