/*
 * Runs one HTTP request on a new background thread for each execute() call, and posts the outcome
 * to an OnTaskDoneListener on the main thread. The constructor only stores the URL and the
 * listener. Callers such as SelectOffer pass a GET-style URL, and execute turns its query into a
 * POST body. Exactly one of onTaskDone or onError is posted per call.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebService {
    String url;
    OnTaskDoneListener onTaskDoneListener;

    public WebService(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        this.url = url;
        this.onTaskDoneListener = onTaskDoneListener;
    }

    // fetches the url off the main thread and answers on the main thread, from whichever thread it is called;
    // the query (with the user's password) goes as a form body, so that it stays out of the requested address
    public void execute() {
        // The Handler is bound to the main looper rather than the calling thread's looper, so
        // callbacks reach the main thread even when execute is called off it.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A limit of 2 splits only at the first ?, so any later ? stays in the body.
                    // For ".../getoffer.aspx?UserName=a&Password=b", parts[0] is the page and
                    // parts[1] is "UserName=a&Password=b".
                    String[] parts = url.split("\\?", 2);
                    HttpURLConnection connection = (HttpURLConnection) new URL(parts[0]).openConnection();
                    if (parts.length > 1) {
                        // Enabling output makes HttpURLConnection send a POST; a URL without ?
                        // gets no body and is sent as a GET.
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream form = connection.getOutputStream();
                        form.write(parts[1].getBytes("UTF-8"));
                        form.close();
                    }
                    // getInputStream throws for HTTP error statuses, so such replies go to onError
                    // rather than onTaskDone.
                    InputStream stream = connection.getInputStream();
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int count;
                    // Collects raw bytes in 4096-byte chunks and decodes only once at the end, so
                    // a multi-byte UTF-8 character split across two chunks still decodes
                    // correctly.
                    while ((count = stream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, count);
                    }
                    stream.close();
                    final String responseData = buffer.toString("UTF-8");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskDoneListener.onTaskDone(responseData);
                        }
                    });
                } catch (Exception ex) {
                    // Any failure along the way, including a bad URL, ends here, and the listener
                    // is told on the main thread.
                    ex.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onTaskDoneListener.onError();
                        }
                    });
                }
            }
        }).start();
    }
}
