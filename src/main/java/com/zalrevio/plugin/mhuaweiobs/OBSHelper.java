/*
 * getObsClient fetches temporary credentials with a plain GET through get and parses the JSON
 * body. When access and secret are both present, it builds an ObsClient for endPoint from them.
 * Every failure ends in null rather than an exception: an empty URL, a non-200 status, unreadable
 * JSON or missing keys. Callers must therefore test the result for null.
 */
package com.zalrevio.plugin.mhuaweiobs;

import android.text.TextUtils;

import com.lzy.okgo.utils.IOUtils;
import com.obs.services.ObsClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class OBSHelper {
    /**
     * Builds a client from the temporary credentials that federationAuthUrl answers with
     * ({"credential":{"access","secret","securitytoken"}}). Null when the URL is empty or gives
     * no credentials.
     */
    public static ObsClient getObsClient(String federationAuthUrl, String endPoint, JSONObject opts) {
        if (TextUtils.isEmpty(federationAuthUrl)) {
            return null;
        }
        try {
            // A body that is not a JSON object throws JSONException, which is caught below.
            JSONObject credential = new JSONObject(get(federationAuthUrl)).optJSONObject("credential");
            if (credential == null) {
                return null;
            }
            // optString gives an empty string for a missing key, so a response without
            // securitytoken still builds a client, with an empty token.
            String access = credential.optString("access"), secret = credential.optString("secret"),
                    securityToken = credential.optString("securitytoken");
            if (TextUtils.isEmpty(access) || TextUtils.isEmpty(secret)) {
                return null;
            }
            return new ObsClient(access, secret, securityToken, endPoint);
        } catch (IOException | JSONException e) {
            Timber.e(e);
            return null;
        }
    }

    private static String get(String url) throws IOException {
        // This is network I/O, and Android throws NetworkOnMainThreadException if it runs on the
        // main thread.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            // Any status other than 200 becomes an IOException naming the status and the URL, e.g.
            // "HTTP 403 from ...".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            // read answers -1 at the end of the stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // Decoding once, after all chunks are joined, keeps a multi-byte UTF-8 character
            // intact when it is split across two 1024-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            IOUtils.closeQuietly(in);
            connection.disconnect();
        }
    }
}
