/*
 * Banner read by Gson, holding the image path that BannersPagerAdapter loads.
 */
package com.dalbenia.accordparent.model;

import com.google.gson.annotations.SerializedName;

public class BannersModelClass {
    @SerializedName("BannerImagePath")
    private String bannerImagePath;

    public String getBannerImagePath() {
        return bannerImagePath;
    }
}
