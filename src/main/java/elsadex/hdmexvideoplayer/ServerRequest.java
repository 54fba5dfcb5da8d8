/*
 * Sends one blocking HTTP GET or POST to the catalog server and reports the outcome to a callback
 * on the calling thread. send builds the URL from a system property and reads a 2xx body fully as
 * UTF-8. Only after the connection is closed does it call exactly one of the two callback methods.
 */
package elsadex.hdmexvideoplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous requests to the catalog server; callers run them off the UI thread. The server's
 * base URL is the system property "catalog.url", this machine's port 8080 by default.
 */
public class ServerRequest {

    public interface Callback {
        void onSuccess(int code, String body);

        void onFailure(int code, String message);
    }

    /**
     * Requests the base URL plus path and query. A 2xx answer goes to onSuccess with its body,
     * any other code to onFailure, and a failed connection to onFailure with code -1.
     */
    public static void send(String query, String path, boolean post, Callback callback) {
        // The property is read on every call, so setting it at run time, as the tests do, takes
        // effect on the next request.
        String baseUrl = System.getProperty("catalog.url", "http://localhost:8080/");
        int code;
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path + query).openConnection();
            connection.setRequestMethod(post ? "POST" : "GET");
            code = connection.getResponseCode();
            // Integer division groups codes by their first digit: 204 gives 2 and counts as
            // success, while 404 gives 4. A reply that isn't valid HTTP makes getResponseCode
            // return -1, which gives 0.
            if (code / 100 != 2) {
                body = connection.getResponseMessage();
            } else {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
                in.close();
                body = out.toString("UTF-8");
            }
            connection.disconnect();
        } catch (IOException e) {
            callback.onFailure(-1, e.toString());
            return;
        }
        // The callback runs outside the try, so whatever it throws reaches the caller instead of
        // being turned into an onFailure call.
        if (code / 100 == 2)
            callback.onSuccess(code, body);
        else
            callback.onFailure(code, body);
    }
}
