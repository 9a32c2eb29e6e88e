/*
 * Persists the homepage resolution flags as one object under the key VideoResolution, behind a
 * private constructor and a holder-based instance.
 */
package cn.dordetia.android.client.manager;

import cn.dordetia.android.client.JsonStore;
import cn.dordetia.android.client.SharedPreferenceStore;
import cn.dordetia.android.client.api.HomepageData;

public class VideoResolutionManager {
    private SharedPreferenceStore store;

    private VideoResolutionManager() {
        store = SharedPreferenceStore.getStore("VideoResolution");
    }

    /**
     * The cast assumes getStore returned a JsonStore; otherwise it throws ClassCastException.
     */
    public void setResolution(HomepageData.VideoResolution resolution) {
        ((JsonStore) store).put("VideoResolution", resolution);
    }

    public HomepageData.VideoResolution getResolution() {
        return ((JsonStore) store).get("VideoResolution", HomepageData.VideoResolution.class);
    }

    public static VideoResolutionManager getInstance() {
        //获取Singleton实例
        return InstanceHolder.instance;
    }

    /**
     * Built on the first getInstance call, when this holder initialises; the JVM runs that
     * initialisation once.
     */
    private static class InstanceHolder {
        private static VideoResolutionManager instance = new VideoResolutionManager();
    }
}
