package com.dalbenia.accordparent.services;

import android.content.Context;

import com.dalbenia.accordparent.utils.Utility;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Retrofit clients. The school's API lives at the URL the login stored for the school. */
public class ApiClient {

    public static Retrofit getClient1(Context context) {
        String baseUrl = Utility.getSharedPrefs(context).getString("schoolNameURLkey", "");
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
