/*
 * Wraps the two lists GetSchoolStoreStudentBaseLine returns for a student, uniform and shoe
 * measurements. Either list is null if its key is missing, and empty if its JSON array is empty.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SchoolStoreStudentMeasurementsModel {
    @SerializedName("UniformMeasurements")
    private ArrayList<SchoolStoreStudentUniFormMeasurementsModel> uniformMeasurements;
    @SerializedName("ShoeMeasurements")
    private ArrayList<SchoolStoreStudentShoeMeasurementsModel> shoeMeasurements;

    public ArrayList<SchoolStoreStudentUniFormMeasurementsModel> getUniformMeasurements() {
        return uniformMeasurements;
    }

    public ArrayList<SchoolStoreStudentShoeMeasurementsModel> getShoeMeasurements() {
        return shoeMeasurements;
    }
}
