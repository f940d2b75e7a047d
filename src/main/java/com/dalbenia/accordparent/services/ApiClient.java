package com.dalbenia.accordparent.services;

import android.content.Context;

import com.dalbenia.accordparent.utils.Utility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit clients. The school's API lives at the URL the login stored for the school; the
 * learning service's URL is the "learning.service.url" setting.
 */
public class ApiClient {

    public static Retrofit getClient() {
        return build(System.getProperty("learning.service.url", "https://learning.example/"));
    }

    public static Retrofit getClient1(Context context) {
        return build(Utility.getSharedPrefs(context).getString("schoolNameURLkey", ""));
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
