/*
 * Runs one HTTP request per task on a background thread. It builds a form-encoded string from
 * Parameters, attaches it to the first URL argument by method, and returns the whole response body
 * as UTF-8 text. The connection is opened and released inside a single doInBackground call. Any
 * exception along the way becomes a null result, which AsyncTask then delivers to onPostExecute on
 * the main thread.
 */
package me.numeros.numeroslib.IO;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request off the main thread and hands the response body to onPostExecute, or null when
 * the call fails. Method 1 is POST with the Parameters form-encoded in the body; 2 is GET with them
 * in the query string. The numeroslib.host system property, when set (for example
 * http://localhost:8089), takes the place of each URL's scheme, host and port.
 */
public abstract class BaseCommunicator extends AsyncTask<String, Void, String> {
    /**
     * Callers fill this before execute; encode reads it later on the background thread.
     */
    public HashMap<String, String> Parameters = new HashMap<>();
    private final int _method;

    public BaseCommunicator(int method) {
        // Other values are rejected here, so doInBackground only has to branch on 1 and 2.
        if (method != 1 && method != 2)
            throw new IllegalArgumentException("Unknown method " + method);
        this._method = method;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            String query = encode();
            // Only the first argument is used. Calling with no arguments throws inside the try, so
            // the result is null.
            String address = urls[0];
            // GET joins with & when the URL already has a query and with ? otherwise, so a URL
            // ending "?a=1" with query "b=2" gets "?a=1&b=2". An empty query leaves the URL as it
            // is.
            if (_method == 2 && !query.isEmpty())
                address += (address.contains("?") ? "&" : "?") + query;
            URL url = new URL(address);
            String host = System.getProperty("numeroslib.host");
            if (host != null)
                url = new URL(new URL(host), url.getFile());

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                // setDoOutput must come before getOutputStream, and the body is closed before the
                // response is read.
                if (_method == 1) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(query.getBytes("UTF-8"));
                    out.close();
                }
                // An HTTP error status makes getInputStream throw, so a server error also ends as
                // null and callers can't tell it from a network failure.
                return read(connection.getInputStream());
            } finally {
                connection.disconnect();
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Joins key=value pairs with & in HashMap iteration order, which is not fixed. URLEncoder
     * turns spaces into +, so {"a":"x y"} gives "a=x+y", and an empty map gives "".
     */
    private String encode() throws Exception {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> entry : Parameters.entrySet()) {
            if (result.length() > 0) result.append('&');
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Collects every chunk first and decodes only at the end, so a multibyte character split
     * between two 4096-byte reads still decodes correctly. The stream is closed even when a read
     * throws.
     */
    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                result.write(buffer, 0, n);
            return result.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
