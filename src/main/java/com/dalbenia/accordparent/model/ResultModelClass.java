/*
 * Holds one subject's row of an exam result, nested in StudentMarksModel's OverAllResult list.
 * Marks, highest marks and rank all arrive as strings, so any arithmetic or ordering on them needs
 * parsing, and a missing key leaves its field null.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class ResultModelClass {
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("MinMarks")
    private String minMarks;
    @SerializedName("IpeMaxMarks")
    private String ipeMaxMarks;
    @SerializedName("HighestMarks")
    private String highestMarks;
    @SerializedName("Subjectrank")
    private String subjectrank;

    public String getSubjectName() {
        return subjectName;
    }

    public String getMinMarks() {
        return minMarks;
    }

    public String getIpeMaxMarks() {
        return ipeMaxMarks;
    }

    public String getHighestMarks() {
        return highestMarks;
    }

    public String getSubjectrank() {
        return subjectrank;
    }
}
