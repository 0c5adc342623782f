/*
 * Runs API calls off the main thread as an IntentService. The caller puts an API_CALL code and its
 * arguments into the intent extras, onHandleIntent dispatches to the matching RedCrossConnectApi
 * call, and the result is posted as an event on the bus from BusProvider. Request failures are
 * turned into error responses rather than thrown, so a failed request still produces an event.
 */
package org.elmelix.connect.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.inject.Inject;

import java.io.IOException;

import org.elmelix.connect.Datastore;
import org.elmelix.connect.R;
import org.elmelix.connect.api.response.ArticlesResponse;
import org.elmelix.connect.api.response.BaseResponse;
import org.elmelix.connect.api.response.LocationResponse;
import org.elmelix.connect.otto.ArticlesEvent;
import org.elmelix.connect.otto.BusProvider;
import org.elmelix.connect.otto.LocationEvent;
import org.xml.sax.SAXException;

import roboguice.service.RoboIntentService;

public class ApiService extends RoboIntentService {

    public static final String API_CALL = "ApiService_ApiCall";

    @Inject RedCrossConnectApi mRedCrossConnectApi;
    @Inject Datastore mDatastore;

    public static final int GET_LOCATIONS = 1;
    public static final int GET_ARTICLES = 2;

    private Gson mGson = new Gson();

    public ApiService() {
        super("RedCrossConnectApiService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle data = intent.getExtras();

        // A missing API_CALL reads as 0, and an unknown code matches no case, so nothing is called
        // or posted.
        switch (data.getInt(API_CALL)) {
            case GET_LOCATIONS:
                getLocations(data);
                break;
            case GET_ARTICLES:
                getArticles(data);
                break;
        }
    }

    private void getLocations(Bundle data) {
        LocationResponse response;
        float myLat = data.getFloat(LocationResponse.EXTRA_MY_LATITUDE);
        float myLng = data.getFloat(LocationResponse.EXTRA_MY_LONGITUDE);
        // Without a distance extra the limit is Integer.MAX_VALUE, which in effect disables the
        // distance filter.
        int distanceInMeters = data.getInt(LocationResponse.EXTRA_DISTANCE_IN_METERS, Integer.MAX_VALUE);
        response = mRedCrossConnectApi.getLocations(myLat, myLng, distanceInMeters);
        BusProvider.getInstance().post(new LocationEvent(response));
    }

    private void getArticles(Bundle data) {
        ArticlesResponse response;
        // The articles call throws instead of returning an error response, so both failure types
        // are mapped here to the same IO error code and message.
        try {
            response = mRedCrossConnectApi.getArticles();
        } catch (IOException e) {
            e.printStackTrace();
            response = new ArticlesResponse();
            response.error = BaseResponse.ERROR_IO_EXCEPTION;
            response.errorMessageResId = R.string.error_io_exception;
        } catch (SAXException e) {
            e.printStackTrace();
            response = new ArticlesResponse();
            response.error = BaseResponse.ERROR_IO_EXCEPTION;
            response.errorMessageResId = R.string.error_io_exception;
        }
        BusProvider.getInstance().post(new ArticlesEvent(response));
    }

}
