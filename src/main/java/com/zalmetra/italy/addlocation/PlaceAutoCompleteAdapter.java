/*
 * Supplies place-name suggestions for a RecyclerView. Typed text goes through the Filter, whose
 * background step calls getAutocomplete; that call blocks on the Places GeoDataClient query for up
 * to 60 seconds and freezes the returned predictions into a list. publishResults stores the list
 * in mResultList, reports its size to the optional listener and refreshes the rows, which show
 * primary and secondary text with matched parts in bold. Each query uses the bounds and filter
 * held when it starts, and a failure empties the list after a toast or the no-internet snackbar.
 */
package com.zalmetra.italy.addlocation;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.zalmetra.italy.R;
import com.zalmetra.italy.network.NetworkUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlaceAutoCompleteAdapter
        extends RecyclerView.Adapter<PlaceAutoCompleteAdapter.PredictionHolder>
        implements Filterable {

    private static final String TAG = "PlacesAutoCompleteAdap";

    /**
     * One shared span is passed to getPrimaryText and getSecondaryText so the parts matching the
     * query are rendered bold.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Null until the first results are published; getItemCount treats that as zero rows.
     */
    private ArrayList<AutocompletePrediction> mResultList;

    private GeoDataClient mGeoDataClient;

    private LatLngBounds mBounds;

    private AutocompleteFilter mPlaceFilter;

    private AutoCompleteListener mListener;

    private AddLocationActivity mActivity;

    public PlaceAutoCompleteAdapter(AddLocationActivity activity, GeoDataClient geoDataClient, LatLngBounds bounds,
                                    AutocompleteFilter filter, AutoCompleteListener listener) {
        mActivity = activity;
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;
        mListener = listener;
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        // Read when each query starts, so a change here does not affect a query already waiting.
        mBounds = bounds;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call; Filter runs performFiltering on a worker thread and
        // publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                ArrayList<AutocompletePrediction> filterData = new ArrayList<>();
                // A null constraint skips the query and yields an empty list with a count of 0.
                if (constraint != null) {
                    filterData = getAutocomplete(constraint);
                }

                results.values = filterData;
                // getAutocomplete returns null on failure, so the count becomes 0 and
                // publishResults swaps in an empty list.
                if (filterData != null) {
                    results.count = filterData.size();
                } else {
                    results.count = 0;
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (mListener != null) {
                    // update the results counter
                    mListener.onResultsUpdated(results.count);
                }
                if (results != null) {
                    // Any count of 0, including a failed query whose values are null, replaces the
                    // rows with a fresh empty list instead of keeping older predictions.
                    mResultList = results.count > 0 ? (ArrayList<AutocompletePrediction>) results.values : new ArrayList<AutocompletePrediction>();
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                if (resultValue instanceof AutocompletePrediction) {
                    // Passing no style gives the plain full text, which is what appears in the
                    // input when a suggestion is chosen.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                } else {
                    return super.convertResultToString(resultValue);
                }
            }
        };
    }

    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        // Submit the query to the autocomplete API and wait for the Task
        // holding the results to complete.
        Task<AutocompletePredictionBufferResponse> task = mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds, mPlaceFilter);
        try {
            // A failed or interrupted wait is only logged. For a failed task, getResult below
            // rethrows the failure as RuntimeExecutionException; for one still running after the
            // wait, it throws IllegalStateException.
            Tasks.await(task, 60, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
        }

        try {
            AutocompletePredictionBufferResponse autocompletePredictions = task.getResult();
            Log.i(TAG, "Query completed. Received " + autocompletePredictions.getCount()
                    + " predictions.");
            // freezeAndClose copies each prediction into a standalone object and releases the
            // buffer, so the list stays usable after the buffer is closed.
            return DataBufferUtils.freezeAndClose(autocompletePredictions);
        } catch (RuntimeExecutionException | IllegalStateException e) {
            // Connectivity decides the message: with a network the API error text is toasted, and
            // without one the activity shows its no-internet snackbar.
            if (NetworkUtil.isNetworkConnected(mActivity)) {
                Toast.makeText(mActivity, "Error contacting API: " + e.toString(),
                        Toast.LENGTH_SHORT).show();
            } else {
                mActivity.showSnackbar(mActivity.getString(R.string.no_internet_text));

            }
            Log.e(TAG, "Error getting autocomplete prediction API call", e);
            return null;
        }
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The platform two-line layout supplies the text1 and text2 views that PredictionHolder
        // looks up.
        View convertView = layoutInflater.inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
        return new PredictionHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PredictionHolder holder, int position) {
        AutocompletePrediction item = getItem(position);
        holder.text1.setText(item.getPrimaryText(STYLE_BOLD));
        holder.text2.setText(item.getSecondaryText(STYLE_BOLD));
    }

    @Override
    public int getItemCount() {
        return mResultList != null ? mResultList.size() : 0;

    }

    /**
     * Only positions below getItemCount are valid; before any results are published the list is
     * null.
     */
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    public class PredictionHolder extends RecyclerView.ViewHolder {
        private TextView text1;
        private TextView text2;


        public PredictionHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(android.R.id.text1);
            text2 = itemView.findViewById(android.R.id.text2);

        }
    }

    /**
     * Listener to update a TextView with the number of results found in an autocomplete query.
     */
    public interface AutoCompleteListener {
        /**
         * Called after a completed autocomplete query.
         *
         * @param count the number of results found.
         */
        void onResultsUpdated(int count);
    }
}
