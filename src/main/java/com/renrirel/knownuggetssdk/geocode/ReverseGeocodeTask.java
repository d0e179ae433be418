/*
 * Resolves a latitude and longitude to an address string through a geocoding HTTP API and reports
 * it to an AddressListener. doInBackground schedules a five-second timeout, sends one GET request
 * and reduces the JSON to the first result's formatted_address, or to the marker "err".
 * onPostExecute then calls onAddressFetched or onError and removes the timeout. The timeout and
 * the result share the listener field: the timeout reports an error and sets it to null, so a
 * later result finds no listener and reports nothing.
 */
package com.renrirel.knownuggetssdk.geocode;

import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.renrirel.knownuggetssdk.listeners.AddressListener;

public class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {

    private AddressListener listener;
    private Double lat;
    private Double lng;

    private String api_key;
    /**
     * Bound to the looper of the thread that constructs the task, so the timeout runs there even
     * though doInBackground schedules it from a worker thread.
     */
    private Handler handler = new Handler();

    public ReverseGeocodeTask(AddressListener listener, Double lat, Double lng, String api_key) {
        this.listener = listener;
        this.lat = lat;
        this.lng = lng;
        this.api_key = api_key;
    }

    /**
     * Joins the lines with no separator; on an IOException it returns what was read up to that
     * point.
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        String line;
        try {
            while ((line = r.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // Reports an error once if no address has been delivered within five seconds.
    private void scheduleTimeout() {
        cancelTimeout();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A cancelled task reports nothing, even while its request is still blocked.
                    if (listener != null && !isCancelled()) {
                        cancelTimeout();
                        listener.onError("Couldn't resolve address due to weak internet connection");
                        listener = null;
                    }
                }
            }, 5000L);
        }
    }

    /**
     * Returns "err" when there are no results, when the first formatted_address is empty, or on
     * any JSONException, such as a missing "results" key or a first result with no
     * formatted_address; otherwise it returns that first address.
     */
    private String parseAddress(String response) {
        String address = "err";

        try {
            JSONObject json = new JSONObject(response);
            JSONArray results = json.getJSONArray("results");
            if (results == null) {
                return address;
            }
            if (results.length() == 0) {
                return address;
            }
            if (results.getJSONObject(0).getString("formatted_address") == null) {
                return address;
            }
            if (results.getJSONObject(0).getString("formatted_address").isEmpty()) {
                return address;
            }
            address = results.getJSONObject(0).getString("formatted_address");
        } catch (JSONException exception) {
            return address;
        }
        return address;
    }

    private void cancelTimeout() {
        if (handler != null) {
            // Passing null clears every callback and message on this task's own handler, where
            // only the timeout is ever posted.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The request goes to the geocoding API that the "geocode.url" system property names (a local
     * replacement in a run or a test), else to Google's.
     */
    @Override
    protected String doInBackground(Void... params) {

        scheduleTimeout();

        // lat and lng use Double's string form, so 12.5 and 77.25 give "latlng=12.5,77.25".
        final String requestUrl = System.getProperty("geocode.url", "https://maps.googleapis.com/maps/api/geocode/json") + "?latlng=" + lat + "," + lng + "&key=" + api_key;

        HttpURLConnection urlConnection = null;
        String parsedReponse = "err";

        // This check comes after the timeout is scheduled; for a cancelled task the timeout skips
        // reporting and onCancelled removes it.
        if (isCancelled()){
            return parsedReponse;
        }

        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            // Connecting and reading may each wait up to 5000 ms, the same as the timeout's delay.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();


            // Any status other than 200 leaves the "err" marker as the result.
            if (urlConnection.getResponseCode() == 200) {
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                String crudeResponse = readStream(inputStream);
                parsedReponse = parseAddress(crudeResponse);
            }


        } catch (Exception e) {
            // keep the error marker as the result
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return parsedReponse;
    }

    @Override
    protected void onPostExecute(String address) {

        super.onPostExecute(address);

        // listener is null here if the timeout already fired, and the early returns then skip
        // cancelTimeout as well.
        if (address.equals("err")) {
            if (listener == null) {
                return;
            }
            listener.onError("Couldn't resolve address due to weak internet connection");
        } else {
            if (listener == null) {
                return;
            }
            listener.onAddressFetched(address);
        }

        cancelTimeout();
    }

    @Override
    protected void onCancelled(String address) {
        super.onCancelled(address);
        cancelTimeout();
    }
}
