// Stand-in for the payment plugin's reply unpacker com.bramelio.plugin.manager.pack.IPPackDataManager: a reply
// is one JSON object; every field becomes a string entry of the map.
package com.bramelio.plugin.manager.pack;

import com.bramelio.plugin.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class IPPackDataManager {
    private static final IPPackDataManager sInstance = new IPPackDataManager();

    public static IPPackDataManager getInstance() {
        return sInstance;
    }

    /** The reply's fields as strings; empty when the reply is not a JSON object. */
    public HashMap<String, String> unpackBramelioResp(String resp) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(resp);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            LogUtils.w("unpack failed: " + e.getMessage());
        }
        return map;
    }
}
