package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** The learning service's answer: a status (1: found) and its results. */
public class ApiResponse<T> {
    @SerializedName("Status")
    private int status;
    @SerializedName("Result")
    private ArrayList<T> result;

    public int getStatus() {
        return status;
    }

    public ArrayList<T> getResult() {
        return result;
    }
}
