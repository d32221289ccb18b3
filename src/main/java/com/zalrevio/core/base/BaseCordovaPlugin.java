/*
 * Cordova calls initialize on each plug-in, which records the host activity and then hands on to
 * CordovaPlugin. Every call from the page then goes through execute into the subclass's onExecute.
 */
package com.zalrevio.core.base;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the app's Cordova plug-ins: keeps the host activity and hands each call on to
 * onExecute with its callback wrapped.
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {
    /**
     * Null until Cordova calls initialize.
     */
    protected Activity activity;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        activity = cordova.getActivity();
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each call gets a new wrapper, so keep(true) set while answering one call never carries
        // into another. The boolean goes back to Cordova, which treats false as an unknown action.
        return onExecute(action, args, new CallbackWrapper(callbackContext));
    }

    protected abstract boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException;
}
