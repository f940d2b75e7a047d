/*
 * Holds one classroom assignment decoded by Gson. It uses the announcement model's Title, SDate,
 * SubjectName and AlternateLink keys, and adds description, topic, due date and type. Every field
 * is a string, dates included, so callers parse or compare them themselves, and any key missing
 * from the JSON leaves its field null.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class GoogleClassRoomsAssignmentsModel {
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("ClassRoomTopicName")
    private String classRoomTopicName;
    @SerializedName("DueDate")
    private String dueDate;
    @SerializedName("SDate")
    private String sDate;
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("Type")
    private String type;
    @SerializedName("AlternateLink")
    private String alternateLink;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getClassRoomTopicName() {
        return classRoomTopicName;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getsDate() {
        return sDate;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getType() {
        return type;
    }

    public String getAlternateLink() {
        return alternateLink;
    }
}
