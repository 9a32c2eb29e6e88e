/*
 * Lazily created instance that opens the videoHistory preference store; the history list is
 * static, so it belongs to the class and is shared by every instance rather than held per object.
 */
package cn.dordetia.android.client.manager;

import cn.dordetia.android.client.SharedPreferenceStore;
import cn.dordetia.android.client.model.HistoryItem;

import java.util.ArrayList;
import java.util.List;

public class VideoHistoryManager {
    private static VideoHistoryManager instance;
    private SharedPreferenceStore store;
    private static List<HistoryItem> history = new ArrayList<>();

    public VideoHistoryManager() {
        store = SharedPreferenceStore.getStore("videoHistory");
    }

    public static VideoHistoryManager getInstance() {
        if (instance == null)
            instance = new VideoHistoryManager();
        return instance;
    }

}
