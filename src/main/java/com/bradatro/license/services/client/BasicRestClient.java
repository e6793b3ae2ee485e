/*
 * Sends posts through one shared AsyncHttpClient whose thread pool is replaced, so that each
 * request's response handler is held strongly until its reply has been delivered. post first
 * installs the cookie store, then hold records the handler in awaiting and in the posting thread's
 * ThreadLocal, and then the client submits the request. The pool's newTaskFor reads that
 * ThreadLocal on the same thread and ties the handler's release to the finished task.
 */
package com.bradatro.license.services.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Posts every request of the app through one AsyncHttpClient. The server knows the user by its
 * session cookie (set when a session is opened), so each post goes with the cookies kept in the
 * app's PersistentCookieStore, and cookies the server sets are stored there.
 */
public class BasicRestClient {

    /**
     * Shared by every caller; its cookie store is replaced at each post.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The library holds a response handler only weakly once its request has run, so a garbage
     * collection before the posting thread takes the reply would drop the reply unseen. Each handler
     * stays here until then: when its request is done, its release is queued behind its reply.
     */
    private static final List<AsyncHttpResponseHandler> awaiting = Collections.synchronizedList(new ArrayList<AsyncHttpResponseHandler>());
    /**
     * Carries the handler from hold to newTaskFor, which runs on the same thread during the
     * client's submit. The next post on that thread overwrites it; it is never cleared.
     */
    private static final ThreadLocal<AsyncHttpResponseHandler> posting = new ThreadLocal<AsyncHttpResponseHandler>();

    static {
        // Ten core and ten maximum threads with an unbounded queue: at most ten requests run at
        // once and the rest wait in order. The zero keep-alive has no effect because no thread
        // goes beyond the core count.
        client.setThreadPool(new ThreadPoolExecutor(10, 10, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            protected <T> RunnableFuture<T> newTaskFor(Runnable request, T value) {
                // Read on the submitting thread, together with its Looper, before the task exists;
                // the worker thread that later runs the task has neither.
                final AsyncHttpResponseHandler handler = posting.get();
                final Looper looper = Looper.myLooper();
                return new FutureTask<T>(request, value) {
                    @Override
                    protected void done() {
                        // A thread without a Looper never added its handler in hold, so there is
                        // nothing to release.
                        if (looper != null) {
                            // Posting the removal to the submitting thread's Looper queues it
                            // behind the reply already queued there, so the handler is dropped
                            // only after its reply has run.
                            new Handler(looper).post(new Runnable() {
                                public void run() {
                                    awaiting.remove(handler);
                                }
                            });
                        }
                    }
                };
            }
        });
    }

    private static void hold(AsyncHttpResponseHandler responseHandler) {
        // Matches the Looper check in done(): a handler is listed only when a release can later be
        // posted for it.
        if (Looper.myLooper() != null) {
            awaiting.add(responseHandler);
        }
        posting.set(responseHandler);
    }

    /**
     * A null entity posts an empty body.
     */
    public static void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
        // A new PersistentCookieStore is built from the given context each time and set before the
        // post, so this request sends the stored cookies.
        client.setCookieStore(new PersistentCookieStore(context));
        hold(responseHandler);
        client.post(context, url, entity, contentType, responseHandler);
    }

    /**
     * Posts the params as a form, or as multipart/form-data when they hold files.
     */
    public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setCookieStore(new PersistentCookieStore(context));
        hold(responseHandler);
        client.post(context, url, params, responseHandler);
    }
}
