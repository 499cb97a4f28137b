/*
 * Sends one JSON body by POST through HttpURLConnection on AsyncTask's background thread, once
 * started with execute. It passes the reply, read whole as a string, to ResponseListener back on
 * the main thread. Any exception, from a malformed URL to an error status, ends the request with
 * an empty string.
 */
package tasks;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import utils.ResponseListener;

/**
 * POSTs a JSON object to a URL off the main thread and hands the reply's body to the listener on
 * the main thread. A request that fails hands on an empty string.
 */
public class JsonRequestTask extends AsyncTask<Void, Void, String> {

    private final JSONObject request;
    private final String url;
    private final ResponseListener listener;

    public JsonRequestTask(Context context, JSONObject request, String url, ResponseListener listener) {
        this.request = request;
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // setDoOutput must be set before getOutputStream; it makes the connection send a
            // request body.
            connection.setDoOutput(true);
            // Closing the stream ends the body before the reply is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for statuses of 400 and above, so an error reply's
            // body is never read and the catch returns "".
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                // The body is decoded as UTF-8, whatever charset the reply declares.
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Runs on the main thread. An empty string stands both for a failed request and for a
        // reply with no body.
        listener.onResponse(response);
    }
}
