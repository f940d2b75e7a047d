package com.dalbenia.accordparent.DB;

/** The app's local database. The screens in this code keep a field of this type but call nothing on it. */
public class MyClassBoardDB {
}
