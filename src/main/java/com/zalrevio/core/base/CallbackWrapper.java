/*
 * Plug-ins answer the page through this class. success, error, paramsError and defError build a
 * payload, and send turns it into a Cordova PluginResult of the matching type. send marks the
 * result with the current keep flag and posts it on the wrapped CallbackContext. All error
 * payloads share one JSON shape, built by errorJSON.
 */
package com.zalrevio.core.base;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends plug-in results to the page. keep(true) leaves the page's callback open after each
 * result until keep(false).
 */
public class CallbackWrapper {
    /**
     * Values sent as errCode: ERROR by error and defError, PARAMS_ERROR by paramsError.
     */
    public static final int ERROR = -1;
    public static final int PARAMS_ERROR = -2;

    private final CallbackContext callbackContext;
    /**
     * False by default, so each result closes the page's callback unless keep(true) was called
     * first.
     */
    private boolean keepCallback;

    public CallbackWrapper(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    /**
     * Returns this so calls can chain, e.g. callback.keep(true).success(code, data).
     */
    public CallbackWrapper keep(boolean keepCallback) {
        this.keepCallback = keepCallback;
        return this;
    }

    /**
     * One value is sent as itself, several as one array in the given order.
     */
    public void success(Object... values) {
        // With no arguments the length is 0 and an empty JSONArray is sent. success((Object) null)
        // sends an OK result with no payload.
        if (values.length == 1) {
            send(PluginResult.Status.OK, values[0]);
        } else {
            JSONArray array = new JSONArray();
            for (Object value : values) {
                array.put(value);
            }
            send(PluginResult.Status.OK, array);
        }
    }

    public void error(String msg) {
        send(PluginResult.Status.ERROR, errorJSON(ERROR, msg));
    }

    public void paramsError(String msg) {
        send(PluginResult.Status.ERROR, errorJSON(PARAMS_ERROR, msg));
    }

    public void defError(Throwable e) {
        // A throwable with no message still gives errMsg text, taken from its toString.
        send(PluginResult.Status.ERROR, errorJSON(ERROR, e.getMessage() != null ? e.getMessage() : e.toString()));
    }

    /**
     * Builds {"errCode": code, "errMsg": msg}. With a null msg, org.json drops the errMsg key
     * instead of storing null.
     */
    public static JSONObject errorJSON(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("errCode", code);
            json.put("errMsg", msg);
        } catch (JSONException e) {
            // JSONException is checked, and wrapping it lets errorJSON be called without a throws
            // clause.
            throw new IllegalStateException(e);
        }
        return json;
    }

    /**
     * Integer is tested before Number, so ints stay ints while any other Number goes as a float: a
     * Long 123456789 arrives as 123456792. Strings and any other object are sent as their toString
     * text, and null as a result with no payload.
     */
    private void send(PluginResult.Status status, Object value) {
        PluginResult result;
        if (value instanceof JSONObject) {
            result = new PluginResult(status, (JSONObject) value);
        } else if (value instanceof JSONArray) {
            result = new PluginResult(status, (JSONArray) value);
        } else if (value instanceof Integer) {
            result = new PluginResult(status, (Integer) value);
        } else if (value instanceof Number) {
            result = new PluginResult(status, ((Number) value).floatValue());
        } else if (value instanceof Boolean) {
            result = new PluginResult(status, (Boolean) value);
        } else if (value == null) {
            result = new PluginResult(status);
        } else {
            result = new PluginResult(status, value.toString());
        }
        // Every result, success or error, carries the current keep flag.
        result.setKeepCallback(keepCallback);
        callbackContext.sendPluginResult(result);
    }
}
