/*
 * Caches a video's barrages in 10-second buckets fetched from the server and answers time-window
 * queries from them. Playback drives it: onProgressChanged evicts stale buckets, loads the bucket
 * at the position and prefetches the next, while seek and resetForVideo discard the cache. One
 * loading flag allows a single fetch at a time. Positions here are milliseconds; barrage offsets
 * and the list request use seconds.
 */
package cn.dordetia.android.client.manager;

import android.util.Log;
import android.widget.Toast;

import cn.dordetia.android.client.App;
import cn.dordetia.android.client.api.Barrage;
import cn.dordetia.android.client.api.BarrageListApi;
import cn.dordetia.android.client.api.BarrageSendApi;
import cn.dordetia.android.client.net.ApiClient;
import cn.dordetia.android.client.net.ApiError;
import cn.dordetia.android.client.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;

public class DanmakuManager {
    private static DanmakuManager instance;

    /**
     * Buckets in the order their fetches completed; needsLoad inspects only the last one.
     */
    private List<Segment> segments;
    private boolean loading;
    /** Counts resets and seeks, so an answer asked for before one is dropped. */
    private int generation;
    private long videoId;
    /**
     * Scratch bucket rewritten by computeSegment; after onProgressChanged it may hold the next
     * bucket rather than the one containing the position.
     */
    private Segment currentSegment;
    private DanmakuListener listener;

    public DanmakuManager() {
        segments = new ArrayList<>();
        currentSegment = new Segment();
    }

    public static DanmakuManager getInstance() {
        if (instance == null)
            instance = new DanmakuManager();
        return instance;
    }

    /**
     * Clearing loading lets the first load for the new video start without waiting for the old
     * request's reply.
     */
    public synchronized void resetForVideo(long videoId) {
        segments.clear();
        generation++;
        loading = false;

        this.videoId = videoId;
        Log.v("DanmakuManager111", "mSegList size " + String.valueOf(segments.size()));
    }

    public void setListener(DanmakuListener listener) {
        this.listener = listener;
    }


    /**
     * The barrage is shown through the listener straight away, without waiting for the upload; a
     * failed upload only shows a toast and does not retract it.
     */
    public void sendDanmaku(final int timePoint, final String text) {
        BarrageSendApi.sendBarrage(videoId, timePoint, text, new ResultCallback<Void>() {
            @Override
            public void onError(ApiClient apiClient, ApiError apiError) {
                Toast.makeText(App.getInstance(), "上传弹幕失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ApiClient apiClient, Void response) {

            }
        });

        Log.v("DanmakuManager", String.format("mDanmukuView mlistener is null? %s", listener == null));
        if (listener != null)
            listener.onDanmaku(new Barrage(text, timePoint));
    }

    /**
     * Returns barrages whose offset times 1000 lies in (startTime, endTime]. Example: window 12000
     * to 13000 over buckets 10000–20000 and 20000–30000 scans only the first, keeping a 13 s
     * barrage and dropping a 12 s one.
     */
    public synchronized List<Barrage> getDanmaku(int startTime, int endTime) {
        List<Barrage> result = new ArrayList<>(5);

        Segment firstSegment = null;
        for (Segment segment : segments) {
            if (startTime > segment.startTime && startTime < segment.endTime) {
                firstSegment = segment;

                for (Barrage barrage : segment.danmakus) {
                    if (barrage.playDuration * 1000 > startTime
                            && barrage.playDuration * 1000 <= endTime)
                        result.add(barrage);
                }
            }
            // Later buckets use the same inclusive end, and the bucket already scanned above is
            // skipped so its barrages are not added twice.
            if (endTime > segment.startTime && !(firstSegment == segment)) {
                for (Barrage barrage : segment.danmakus) {
                    if (barrage.playDuration * 1000 > startTime
                            && barrage.playDuration * 1000 <= endTime) {
                        result.add(barrage);
                    }
                }
            }
        }
        Log.v("DanmakuManager", String.format("getDanmaku %d %d %d", startTime, endTime, result.size()));
        for (int i = 0; i < result.size(); i++) {
            Log.v("DanmakuManager111", "getDanmu" + result.get(i).content);
        }
        return result;
    }

    /**
     * Evicts old buckets, loads the bucket holding time, then probes one millisecond past its end;
     * at 15300 the probe is 20001, which prefetches 20000–30000 once 10000–20000 is the last
     * bucket and no load is pending.
     */
    public void onProgressChanged(int time) {
        removeExpired(time);

        computeSegment(time, currentSegment);

        checkAndLoad(time);

        checkAndLoad(currentSegment.endTime + 1);

        Log.v("DanmakuManager", String.format("onProgressChanged %d", time));
    }

    private void loadSegment(final int startTime, final int endTime) {
        // A request made while one is pending is dropped, not queued; the next progress tick
        // retries because needsLoad is still true.
        if (loading)
            return;

        Log.v("DanmakuManager", String.format("beginloading %d %d", startTime, endTime));

        loading = true;
        final int requestGeneration = generation;
        BarrageListApi.getBarrages(videoId, startTime / 1000, endTime / 1000, new ResultCallback<ArrayList<Barrage>>() {
            @Override
            public void onError(ApiClient apiClient, ApiError apiError) {
                // A newer reset or seek has already cleared the flag and may have started its own
                // load, which this stale error must not release.
                if (requestGeneration == generation) {
                    loading = false;
                }
            }

            @Override
            public void onSuccess(ApiClient apiClient, ArrayList<Barrage> response) {
                synchronized (DanmakuManager.this) {
                    // Returning here leaves loading untouched for the same reason as in onError.
                    if (requestGeneration != generation) {
                        return;
                    }
                    segments.add(new Segment(startTime, endTime, response));
                    Log.v("DanmakuManager", String.format("load %d %d", startTime, endTime));
                    for (int i = 0; i < response.size(); i++) {
                        Log.v("DanmakuManager111", "result is" + response.get(i).content);
                    }
                }
                loading = false;
            }
        });
    }

    /**
     * Loads the bucket at the new position at once, since the emptied list always needs a load.
     */
    public synchronized void seek(int time) {
        segments.clear();
        generation++;
        loading = false;
        checkAndLoad(time);
    }

    private void checkAndLoad(int time) {
        if (needsLoad(time)) {
            computeSegment(time, currentSegment);
            loadSegment(currentSegment.startTime, currentSegment.endTime);

            Log.v("DanmakuManager", String.format("checkAndLoad %d %d %d", time, currentSegment.startTime, currentSegment.endTime));
        }
    }

    /**
     * With 10000–20000 as the last bucket, time 20000 needs no load and 20001 does.
     */
    private synchronized boolean needsLoad(int time) {
        if (segments.size() == 0)
            return true;
        return time > segments.get(segments.size() - 1).endTime;
    }

    /**
     * Integer division floors to 10-second buckets sharing edges: 15300 gives 10000–20000, and
     * 20000 itself gives 20000–30000.
     */
    private void computeSegment(int time, Segment segment) {
        int mega = time / (10 * 1000);
        segment.startTime = mega * 10 * 1000;
        segment.endTime = (mega + 1) * 10 * 1000;
    }

    /**
     * Drops buckets ending more than 10 s before time, collected first so the list is not modified
     * while iterated; at 35000, 10000–20000 goes and 20000–30000 stays.
     */
    private synchronized void removeExpired(int time) {
        List<Segment> expired = new ArrayList<>();
        for (Segment segment : segments) {
            if (segment.endTime < time - 10 * 1000)
                expired.add(segment);
        }

        for (Segment segment : expired) {
            segments.remove(segment);
        }
    }

    private static class Segment {
        int startTime;
        int endTime;
        List<Barrage> danmakus;

        public Segment() {

        }

        public Segment(int startTime, int endTime, List<Barrage> danmakus) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.danmakus = danmakus;
        }
    }

    public interface DanmakuListener {
        void onDanmaku(Barrage danmaku);
    }
}
