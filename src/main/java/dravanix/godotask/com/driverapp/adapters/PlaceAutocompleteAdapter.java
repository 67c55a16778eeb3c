/*
 * An ArrayAdapter whose rows come from mResultList instead of its own storage: getCount, getItem
 * and getView all read that list. Typing runs the filter, which asks Places.GeoDataApi for
 * predictions with the stored client, bounds and filter, waits for them and copies them into a new
 * list. publishResults then swaps that list in and refreshes the view. A null text or a failed
 * lookup empties the suggestions.
 */
package dravanix.godotask.com.driverapp.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Lists the places service's predictions for the typed text within the bounds. Each item keeps
 * its place id for the details lookup.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    /**
     * Replaced whole, never edited, by publishResults; it starts empty, so getCount is 0 before
     * the first filter pass.
     */
    private ArrayList<AutocompletePrediction> mResultList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GoogleApiClient googleApiClient, LatLngBounds bounds, AutocompleteFilter filter) {
        // No items are passed to the superclass; its list stays empty and only supplies the row
        // layout and text view id used by getView.
        super(context, android.R.layout.simple_list_item_1, android.R.id.text1);
        mGoogleApiClient = googleApiClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row; its text is then replaced with the
        // prediction's full text.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getFullText(null));
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the query may wait for its answer.
                FilterResults results = new FilterResults();
                // A null constraint leaves results at count 0, which publishResults treats as no
                // suggestions.
                ArrayList<AutocompletePrediction> list = constraint == null ? null : getAutocomplete(constraint);
                if (list != null) {
                    results.values = list;
                    results.count = list.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    // Unchecked cast: performFiltering set values to an ArrayList of predictions.
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    mResultList = new ArrayList<>();
                    // notifyDataSetInvalidated rather than notifyDataSetChanged tells the view the
                    // data is gone, as after a failed lookup.
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This string is what the text field receives when a suggestion is chosen.
                return ((AutocompletePrediction) resultValue).getFullText(null);
            }
        };
    }

    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        PendingResult<AutocompletePredictionBuffer> results = Places.GeoDataApi
                .getAutocompletePredictions(mGoogleApiClient, constraint.toString(), mBounds, mPlaceFilter);
        // Blocks for up to 60 seconds waiting for the service.
        AutocompletePredictionBuffer autocompletePredictions = results.await(60, TimeUnit.SECONDS);
        ArrayList<AutocompletePrediction> list = null;
        // An unsuccessful status returns null, which performFiltering turns into an empty result.
        if (autocompletePredictions.getStatus().isSuccess()) {
            list = new ArrayList<>();
            for (AutocompletePrediction prediction : autocompletePredictions) {
                list.add(prediction);
            }
        }
        // release is called whether the status succeeded or not.
        autocompletePredictions.release();
        return list;
    }
}
