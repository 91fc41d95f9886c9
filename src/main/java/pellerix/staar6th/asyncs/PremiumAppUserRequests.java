/*
 * Performs one HTTP GET on a background thread and delivers the body as a string, so callers tell
 * failure from success by an empty result. The whole request, arguments included, is carried in
 * the url.
 */
package pellerix.staar6th.asyncs;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pellerix.staar6th.interfaces.AsyncResponse;

/**
 * GETs the url of the compare server; hands the response body, or "" when there is no answer
 * (server unreachable or an error status).
 */
public class PremiumAppUserRequests extends Request {
    private final String url;

    public PremiumAppUserRequests(Context context, AsyncResponse delegate, String url, boolean showProgress) {
        // Null parameters are passed, which works because this class never calls select.
        super(context, delegate, null);
        this.url = url;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // A malformed url also raises an IOException and so yields "".
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 10 seconds; a timeout is an IOException and
            // yields "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try {
                // Any status but 200, other 2xx codes included, yields "" without reading the
                // body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "";
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4 KB chunks until end of stream; the whole body is held in memory before
                // it is decoded as UTF-8.
                for (int n; (n = in.read(buffer)) != -1; )
                    body.write(buffer, 0, n);
                return body.toString("UTF-8");
            } finally {
                // Runs on every path out of the inner try, including the early return for a bad
                // status.
                connection.disconnect();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
