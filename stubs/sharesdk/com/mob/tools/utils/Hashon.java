/* Stand-in for MobSDK's tools: map to JSON text. */
package com.mob.tools.utils;

import org.json.JSONObject;

import java.util.HashMap;

public class Hashon {
    public <K, V> String fromHashMap(HashMap<K, V> map) {
        return new JSONObject(map).toString();
    }
}
