/*
 * Subclass constructors fill mBody through putParam, and then the caller calls execute. Each
 * execute call starts its own thread. The URL and body are taken before that thread starts, so
 * putParam calls made afterwards don't change the request. The outcome goes back through a Handler
 * on the main looper, so the callback may touch views; the status code decides whether the reply
 * is parsed as the result or read for an error message.
 */
package com.dralavo.aceablede_android.database;

import android.os.Handler;
import android.os.Looper;

import com.dralavo.aceablede_android.DralavoApplication;
import com.dralavo.aceablede_android.R;
import com.dralavo.aceablede_android.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One backend call: POSTs a JSON body to the server of DralavoApplication.getServerType() on a
 * background thread and calls back on the main thread with the parsed response (a JSONObject or a
 * JSONArray), or with null and an AceApiError carrying the server's "message".
 * The session token, when the call has one, goes in the X-Session-Token header.
 */
public abstract class ApiRequest<T> {
    private final String mPath;
    private final String mSessionToken;
    /**
     * Expected root type of the reply: a 2xx body of any other JSON type becomes an AceApiError
     * instead of a ClassCastException.
     */
    private final Class<T> mResultType;
    private final AceApiCallback<T> mCallback;
    /**
     * Serialized only when execute runs; subclasses add fields to it through putParam in their
     * constructors.
     */
    protected final JSONObject mBody = new JSONObject();

    /**
     * @param path path under the server's base URL, e.g. "signin"
     * @param sessionToken the session token, or null / "null" for calls made without a session
     */
    protected ApiRequest(String path, String sessionToken, Class<T> resultType, AceApiCallback<T> callback) {
        mPath = path;
        mSessionToken = sessionToken;
        mResultType = resultType;
        mCallback = callback;
    }

    protected void putParam(String key, Object value) {
        JSONUtil.putValue(mBody, key, value);
    }

    public void execute() {
        // The path is appended with no separator, so the base URL string must end in a slash for
        // "signin" to become its own segment.
        final String url = getBaseUrl() + mPath;
        final String body = mBody.toString();
        Thread thread = new Thread(() -> {
            T result = null;
            AceApiError error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The text "null" counts as no token, the same placeholder CourseManager keeps
                // while signed out, so no header is sent for it.
                if (mSessionToken != null && !mSessionToken.equals("null")) {
                    connection.setRequestProperty("X-Session-Token", mSessionToken);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Replies of 400 and up carry their body on the error stream, which can be null;
                // then the text is empty.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : readText(in);
                connection.disconnect();
                // Only 2xx is success, and 3xx also lands in the error branch. A 404 whose body
                // has "message":"Not found" yields an AceApiError with "Not found"; without a
                // message the text becomes "Server error 404".
                if (status >= 200 && status < 300) {
                    // An empty or malformed body makes nextValue throw JSONException, which is
                    // caught below as "Unexpected response from the server".
                    Object value = new JSONTokener(text).nextValue();
                    if (mResultType.isInstance(value)) {
                        result = mResultType.cast(value);
                    } else {
                        error = new AceApiError("Unexpected response from the server");
                    }
                } else {
                    JSONObject errorBody = JSONUtil.createObject(text);
                    error = new AceApiError(JSONUtil.getString(errorBody, "message", "Server error " + status));
                }
            } catch (IOException ex) {
                // Connection failures and timeouts, which are IOExceptions, become an error
                // message here instead of ending the thread with no callback.
                error = new AceApiError("Unable to reach the server: " + ex.getMessage());
            } catch (JSONException ex) {
                error = new AceApiError("Unexpected response from the server");
            }
            final T finalResult = result;
            final AceApiError finalError = error;
            // On each caught path exactly one of result and error is set; both are copied into
            // finals for the main-thread lambda.
            new Handler(Looper.getMainLooper()).post(() -> mCallback.callback(finalResult, finalError));
        }, "ApiRequest " + mPath);
        // A daemon thread, so a request that is still waiting does not hold up the JVM from
        // exiting.
        thread.setDaemon(true);
        thread.start();
    }

    private static String getBaseUrl() {
        DralavoApplication app = DralavoApplication.getInstance();
        // Any server type other than GOVERNMENT or STAGING uses the sandbox URL.
        switch (app.getServerType()) {
            case GOVERNMENT:
                return app.getString(R.string.server_url_government);
            case STAGING:
                return app.getString(R.string.server_url_staging);
            default:
                return app.getString(R.string.server_url_sandbox);
        }
    }

    /**
     * Buffers the whole stream in 4096-byte chunks and then decodes it as UTF-8, closing the
     * stream once it is fully read.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
