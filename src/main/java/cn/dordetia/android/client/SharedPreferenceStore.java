/*
 * Backs JsonStore with Android SharedPreferences. getStore caches one instance per name in a
 * static map, so each name maps to one preferences file called sp_data_ plus the name. All writes
 * go through a single editor and use apply, which updates memory at once and writes the file in
 * the background.
 */
package cn.dordetia.android.client;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class SharedPreferenceStore extends JsonStore {
    private static Map<String, SharedPreferenceStore> stores = new HashMap<>();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public static SharedPreferenceStore getStore(String name) {
        // Created lazily on the first request; later calls with the same name return the cached
        // instance.
        if (!stores.containsKey(name)) {
            stores.put(name, new SharedPreferenceStore(name));
        }

        return stores.get(name);
    }

    SharedPreferenceStore(String name) {
        super(name);
    }

    @Override
    protected void init() {
        preferences = App.getInstance().getSharedPreferences("sp_data_" + name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    protected String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    protected void persist(String key, String value) {
        editor.putString(key, value).apply();
    }

    @Override
    public void onRemove(String key) {
        editor.remove(key).apply();
    }

    @Override
    public void clear() {
        editor.clear().apply();
    }
}
