/*
 * Holds one classroom announcement decoded by Gson from the keys named in its annotations, with a
 * title, subject, link and date. The date stays a string, so any parsing or sorting happens in the
 * caller.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class GoogleClassRoomsAnnouncementsModel {
    @SerializedName("Title")
    private String title;
    @SerializedName("SDate")
    private String sDate;
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("AlternateLink")
    private String alternateLink;

    public String getTitle() {
        return title;
    }

    public String getsDate() {
        return sDate;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getAlternateLink() {
        return alternateLink;
    }
}
