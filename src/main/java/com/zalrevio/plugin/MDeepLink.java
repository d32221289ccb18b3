/*
 * Forwards deep links whose scheme matches the app's configured scheme to a registered JavaScript
 * callback, first adding any required query parameters the link lacks. registerCallback stores the
 * callback and delivers a link the activity was launched with, and onNewIntent delivers links that
 * arrive later. Once delivered, a link is cleared from the activity so it is not sent twice.
 */
package com.zalrevio.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.ResFinder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import timber.log.Timber;

public class MDeepLink extends BaseCordovaPlugin {
    /**
     * Set only by registerCallback; until then dispatchIntent logs and drops links.
     */
    private CallbackWrapper registerCallback;

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        if ("registerCallback".equalsIgnoreCase(action)) {
            this.registerCallback = callback;
            Intent intent = activity.getIntent();
            if (itselfScheme(intent)) {
                dispatchIntent(intent);
                // Clearing the launch intent stops a later registerCallback from delivering the
                // same link again.
                activity.setIntent(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (itselfScheme(intent)) {
            dispatchIntent(intent);
            // Without a callback yet, the link stays as the activity's intent for registerCallback.
            activity.setIntent(registerCallback == null ? intent : null);
        }
    }

    private boolean itselfScheme(Intent intent) {
        // The scheme comes from a string resource; if it is missing or empty, no intent matches.
        String scheme = ResFinder.string(activity, "deep_link_scheme");
        if (TextUtils.isEmpty(scheme) || intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }

        String dataScheme = data.getScheme();
        return scheme.equals(dataScheme);
    }

    private void dispatchIntent(Intent intent) {
        if (registerCallback == null) {
            Timber.e("callback为空");
            return;
        }

        Uri data = intent.getData();
        if (data != null) {
            String url = data.toString();
            StringBuilder sb = new StringBuilder(url);
            // Records whether the next added parameter needs "&" rather than following "?"
            // directly.
            boolean isContains = url.contains("?");
            // 以下为必须存在的参数
            Map<String, String> mustContains = new LinkedHashMap<>();
            mustContains.put("flag", "");
            mustContains.put("linktype", "path");
            mustContains.put("login_type", "");

            if (!isContains) {
                sb.append("?");
            }
            for (Map.Entry<String, String> entry : mustContains.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                // The match ignores case and needs the key to start a parameter, so "?Flag=1"
                // counts as present but "?myflag=1" does not.
                String regex = "(?i)[?&]" + Pattern.quote(key) + "=";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(url);
                if (!matcher.find()) {
                    if (isContains) {
                        sb.append("&");
                    }
                    else {
                        isContains = true;
                    }
                    sb.append(key).append("=").append(value);
                }

            }
            String result = sb.toString();
            registerCallback.keep(true).success(result);
        }
    }
}
