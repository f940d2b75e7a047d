/*
 * Wraps GetStudentMarks' answer, a single OverAllResult list of per-subject rows, which is null
 * when its key is absent.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudentMarksModel {
    @SerializedName("OverAllResult")
    private ArrayList<ResultModelClass> overAllResult;

    public ArrayList<ResultModelClass> getOverAllResult() {
        return overAllResult;
    }
}
