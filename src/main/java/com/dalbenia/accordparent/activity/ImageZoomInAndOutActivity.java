/*
 * Shows a single image in a zoomable view, loaded from the URL passed as the "ImagePath" extra,
 * with a placeholder when no image is given or it cannot be loaded. onCreate checks the path and
 * either starts getBitmapFromURL or sets the placeholder at once. The AsyncTask shows the spinner
 * on the main thread, downloads and decodes the image on a background thread, then dismisses the
 * spinner on the main thread and sets the bitmap or the placeholder.
 */
package com.dalbenia.accordparent.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalbenia.accordparent.utils.TouchImageView;
import com.dalbenia.accordparent.utils.TransparentProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageZoomInAndOutActivity extends AppCompatActivity {
    private TouchImageView imageView;
    private TransparentProgressDialog mProgressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom_in_and_out);
        getSupportActionBar().setTitle("Image");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mProgressbar = new TransparentProgressDialog(this, R.drawable.spinner_loading_imag);
        imageView = findViewById(R.id.imageView);
        String imagePath = getIntent().getExtras().getString("ImagePath", "");
        // An empty path, or the literal text "null", skips the network entirely and shows the
        // placeholder.
        if(imagePath != null && imagePath.length() > 0 && ! imagePath.equalsIgnoreCase("null"))
        {
            getBitmapFromURL(imagePath);
        }
        else
        {
            imageView.setImageResource(R.drawable.noimage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void getBitmapFromURL(final String src) {
        new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask makes the background
            // result visible to the main-thread step.
            Bitmap myBitmap;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (mProgressbar != null && ! mProgressbar.isShowing())
                    mProgressbar.show();
            }


            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // A malformed URL throws MalformedURLException, which is an IOException, so it
                    // also ends in the placeholder.
                    URL url = new URL(src);
                    HttpURLConnection connection = (HttpURLConnection) url
                            .openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode. An IOException also
                    // leaves myBitmap null, and onPostExecute then shows the placeholder.
                    myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                } catch (IOException e) {
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // The spinner is cleared before either image is set, whatever the download's
                // outcome.
                if (mProgressbar != null && mProgressbar.isShowing())
                    mProgressbar.dismiss();
                if (myBitmap != null) {
                    imageView.setImageBitmap(myBitmap);
                } else {
                    imageView.setImageResource(R.drawable.noimage);
                }
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs this screen's analytics event with the stored user name each time it comes to the
        // foreground.
        final SharedPreferences sharedPreferences = getSharedPreferences("", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("usernamekey", "");
        Bundle bundle = new Bundle();
        bundle.putString("user_name",userName);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("PAGE_IMAGE_ZOOM_IN_ZOOM_OUT",bundle);

    }

    @Override
    protected void onStop() {
        // The spinner is dismissed before the activity stops, in case the download is still
        // running.
        if (mProgressbar != null && mProgressbar.isShowing())
            mProgressbar.dismiss();
        super.onStop();
    }
}
