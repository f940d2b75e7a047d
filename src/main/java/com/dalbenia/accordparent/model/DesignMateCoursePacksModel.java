package com.dalbenia.accordparent.model;

/** A course pack the student subscribed to; the home screen only counts them. */
public class DesignMateCoursePacksModel {
}
