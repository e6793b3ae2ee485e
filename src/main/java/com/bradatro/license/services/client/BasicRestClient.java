package com.bradatro.license.services.client;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

/**
 * Posts every request of the app through one AsyncHttpClient. The server knows the user by its
 * session cookie (set when a session is opened), so each post goes with the cookies kept in the
 * app's PersistentCookieStore, and cookies the server sets are stored there.
 */
public class BasicRestClient {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * A null entity posts an empty body.
     */
    public static void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        client.setCookieStore(new PersistentCookieStore(context));
        client.post(context, url, entity, contentType, responseHandler);
    }

    /**
     * Posts the params as a form, or as multipart/form-data when they hold files.
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setCookieStore(new PersistentCookieStore(context));
        client.post(context, url, params, responseHandler);
    }
}
