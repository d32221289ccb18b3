/*
 * pluginInitialize copies the WECHATAPPID preference into a static field, which appId() exposes to
 * code outside Cordova. The plug-in handles no page actions.
 */
package com.zalrevio.plugin;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;

import org.json.JSONArray;

/**
 * Loaded at start (onload in config.xml) so the WeChat answer screens find the app id.
 */
public class WeixinPlugin extends BaseCordovaPlugin {
    private static final String APP_ID_PREFERENCE = "WECHATAPPID";
    /**
     * Null until pluginInitialize runs, then the preference value, or an empty string when the
     * preference is unset.
     */
    private static String appId;

    public static String appId() {
        return appId;
    }

    @Override
    protected void pluginInitialize() {
        appId = preferences.getString(APP_ID_PREFERENCE, "");
    }

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) {
        // Returning false reports every action as not handled.
        return false;
    }
}
