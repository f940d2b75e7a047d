/*
 * Holds the badge counts Gson reads from JSON, one per home section.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

/**
 * Each field is filled from the JSON key named in its annotation. A missing key leaves the count
 * at 0.
 */
public class BadgeCountModel {
    @SerializedName("AnnouncementCount")
    private int announcementCount;
    @SerializedName("MessagesCount")
    private int messagesCount;
    @SerializedName("AssignmentCount")
    private int assignmentCount;
    @SerializedName("DairyCount")
    private int dairyCount;
    @SerializedName("GalleryCount")
    private int galleryCount;

    public int getAnnouncementCount() {
        return announcementCount;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public int getAssignmentCount() {
        return assignmentCount;
    }

    public int getDairyCount() {
        return dairyCount;
    }

    public int getGalleryCount() {
        return galleryCount;
    }
}
