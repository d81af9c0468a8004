// Stand-in for the APICloud app engine (the host that loads this module): one call from a page, its JSON
// parameters and the way back to its callback.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {
    public interface Callback {
        void call(JSONObject ret, boolean delete);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Callback callback) {
        this.params = params;
        this.callback = callback;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    /**
     * Keeps the callback whatever delete says; in APICloud, true removes it after this call.
     */
    public void success(JSONObject ret, boolean delete) {
        callback.call(ret, delete);
    }
}
