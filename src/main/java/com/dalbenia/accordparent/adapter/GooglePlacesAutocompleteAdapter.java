/*
 * Supplies place suggestions to an autocomplete text view by asking the Places SDK for predictions
 * that match the typed text. The Filter's performFiltering calls getAutocomplete on a worker
 * thread, and that call blocks on the Places task. publishResults then refills the two
 * caller-supplied lists: res with display strings and placeIds with place ids, kept at matching
 * indexes. getCount and getItem read res, so a caller can turn a chosen position into a place id
 * through placeIds.
 */
package com.dalbenia.accordparent.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GooglePlacesAutocompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private static final String TAG = null;
    /**
     * This style is passed to getFullText so that matched substrings carry bold spans; the
     * toString call in publishResults drops the spans, so res ends up holding plain text.
     */
    private final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);
    /**
     * The latest predictions are written on the filtering worker thread and handed to
     * publishResults through FilterResults.
     */
    private List<AutocompletePrediction> resultList;
    ArrayList<String> res = new ArrayList<>();
    ArrayList<String> placeIds = new ArrayList<>();
    Context mContext;


    static {
        // The static initializer loads the native library that implements PlacesAPIKey before any
        // instance can call it.
        System.loadLibrary("keys"); //name of the C library
    }

    public native String PlacesAPIKey();

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId, ArrayList<String> placeIds, ArrayList<String> res) {
        // The superclass gets no item list. The rows come from res through the overridden getCount
        // and getItem.
        super(context, textViewResourceId);
        mContext = context;
        this.placeIds = placeIds;
        this.res = res;
    }

    @Override
    public int getCount() {
        return res.size();
    }

    @Override
    public String getItem(int position) {
        // An empty list yields an empty string instead of an index error; when res has items,
        // position must be within its range.
        if (res.size() > 0) {
            return res.get(position);
        }
        return "";
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves FilterResults with count 0, so publishResults
                // invalidates the data set and keeps both lists as they were.
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                    resultList = getAutocomplete(constraint.toString());

                    // Assign the data to the FilterResults
                    if (resultList != null) {
                        filterResults.values = resultList;
                        filterResults.count = resultList.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shared lists are changed here, on the UI thread that reads them. Both are
                // cleared and refilled together so their indexes stay aligned.
                if (results != null && results.values != null) {
                    List<AutocompletePrediction> predictions = (List<AutocompletePrediction>) results.values;
                    res.clear();
                    placeIds.clear();
                    for (int i = 0; i < predictions.size(); i++) {
                        res.add(predictions.get(i).getFullText(STYLE_BOLD).toString());
                        placeIds.add(predictions.get(i).getPlaceId());
                    }
                }
                // For a query with no matches, values is an empty list, so res and placeIds are
                // both cleared and count 0 invalidates the view. After a failed query, values is
                // null, so the old lists stay but the view is still invalidated.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // A prediction object converts to its full, unstyled text; any other value, such
                // as the strings this adapter returns from getItem, uses the default conversion.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
        return filter;
    }

    // The request is asynchronous; performFiltering calls this on a worker thread, so it waits here
    // for this query's predictions.
    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);
        // A fresh session token is made for every query, so each request is its own session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        // Create a new request using the session token.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setCountry("in")
                .setTypeFilter(TypeFilter.REGIONS)
                .setSessionToken(token)
                .setQuery(constraint.toString())
                .build();
        // Places is initialized and a new client is created on every query, using the key that the
        // native method returns.
        Places.initialize(mContext, PlacesAPIKey());

        PlacesClient placesClient = Places.createClient(mContext);

        // These listeners only log; the predictions themselves are taken from Tasks.await below.
        Task<FindAutocompletePredictionsResponse> task = placesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                Log.i(TAG, prediction.getPlaceId());
                Log.i(TAG, prediction.getPrimaryText(null).toString());
            }
        }).addOnFailureListener((exception) -> {
            if (exception instanceof ApiException) {
                ApiException apiException = (ApiException) exception;
                Log.e(TAG, "Place not found: " + apiException.getStatusCode());
            }
        });

        // A failed query gives null, so performFiltering leaves the lists unchanged.
        try {
            // Tasks.await blocks until the task finishes and must not run on the main thread,
            // which is why it sits under performFiltering. Both a failed task and an interruption
            // end up as null.
            return Tasks.await(task).getAutocompletePredictions();
        } catch (ExecutionException | InterruptedException e) {
            return null;
        }
    }

}
