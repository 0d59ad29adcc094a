/*
 * Events are queued per type in a map guarded by its own lock, and onReport later drains one type.
 * It builds the JSON body with toJson on the caller's thread and hands the string to post on a new
 * thread. Builder fixes at most two configs, under keys 0 and 1, and reads the package name from
 * the Context. Neither changes after create. onEvent and onReport may run on different threads,
 * and the lock on mEvents puts each queued event into at most one report.
 */
package com.huawei.hianalytics.process;

import android.content.Context;
import android.util.Log;

import com.huawei.hianalytics.config.AnalyticsConfig;
import com.huawei.hianalytics.event.BaseEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Queues analytics events by type and posts them as JSON to the collect URL of the type's
 * config. Type 0 is operation data (oper config), type 1 maintenance data (maint config).
 */
public class HiAnalyticsInstance {
    private static final String TAG = "HiAnalyticsInstance";
    /**
     * Keys are the decimal string of the type, so type 1 is stored as "1". onEvent and onReport
     * must build the key the same way.
     */
    private final Map<String, List<BaseEvent>> mEvents = new HashMap<>();
    /**
     * Any other type number has no entry, so onReport returns early for it and its events stay
     * queued.
     */
    private final Map<Integer, HiAnalyticsConfig> mConfigs = new HashMap<>();
    private final String mServiceTag;
    private final String mPackageName;

    private static class Event extends BaseEvent {
    }

    private HiAnalyticsInstance(Builder builder, String serviceTag) {
        mConfigs.put(0, builder.operConf);
        mConfigs.put(1, builder.maintConf);
        mServiceTag = serviceTag;
        // Read once, so every report from this instance carries the same package name.
        mPackageName = builder.context.getPackageName();
    }

    public static class Builder {
        private final Context context;
        private HiAnalyticsConfig operConf = null;
        private HiAnalyticsConfig maintConf = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOperConf(HiAnalyticsConfig config) {
            operConf = config;
            return this;
        }

        public Builder setMaintConf(HiAnalyticsConfig config) {
            maintConf = config;
            return this;
        }

        public HiAnalyticsInstance create(String serviceTag) {
            return new HiAnalyticsInstance(this, serviceTag);
        }
    }

    /**
     * The fields are copied when the event is queued, so later changes to the map do not reach
     * it.
     */
    public void onEvent(int type, String eventId, LinkedHashMap<String, String> fields) {
        BaseEvent event = new Event();
        event.setEventType(String.valueOf(type));
        event.setEventId(eventId);
        event.setSource(mServiceTag);
        // Wall-clock milliseconds at queue time, not at send time.
        event.setTimestamp(String.valueOf(System.currentTimeMillis()));
        event.setPayload(new JSONObject(fields).toString());
        synchronized (mEvents) {
            BaseEvent.addToMapList(mEvents, event, String.valueOf(type));
        }
    }

    /**
     * Takes the queued events of the type and posts them on a thread of their own. A type without
     * a config or collect URL keeps its events.
     */
    public void onReport(int type) {
        HiAnalyticsConfig haConfig = mConfigs.get(type);
        if (haConfig == null || haConfig.config.getServerUrl() == null) {
            Log.e(TAG, "onReport: no collect url for type " + type);
            return;
        }
        final List<BaseEvent> events;
        synchronized (mEvents) {
            // Removing under the lock hands the whole list to this call, and events queued after
            // this line wait for the next report.
            events = mEvents.remove(String.valueOf(type));
        }
        if (events == null || events.isEmpty()) {
            return;
        }
        final AnalyticsConfig config = haConfig.config;
        final String body;
        try {
            // Serialized before the thread starts, so the worker only sends a fixed string.
            body = toJson(type, haConfig.enableUUID, events).toString();
        } catch (JSONException e) {
            Log.e(TAG, "onReport: " + e.getMessage());
            return;
        }
        if (config.isDebugMode()) {
            Log.d(TAG, "report " + body);
        }
        // Each report gets its own thread and onReport returns at once; send failures are only
        // logged inside post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(config.getServerUrl(), body);
            }
        }, "HiAnalyticsReport").start();
    }

    private JSONObject toJson(int type, boolean enableUUID, List<BaseEvent> events) throws JSONException {
        JSONObject report = new JSONObject();
        report.put("serviceTag", mServiceTag);
        report.put("packageName", mPackageName);
        report.put("type", type);
        if (enableUUID) {
            // Each report gets a new random UUID rather than a fixed id, so two reports from one
            // instance carry different values.
            report.put("uuid", UUID.randomUUID().toString());
        }
        JSONArray array = new JSONArray();
        for (BaseEvent event : events) {
            JSONObject item = new JSONObject();
            item.put("eventId", event.getEventId());
            item.put("timestamp", event.getTimestamp());
            // The stored payload string is parsed back into an object so it nests as JSON, not as
            // a quoted string. For fields {a=1} the item holds "payload":{"a":"1"}.
            item.put("payload", new JSONObject(event.getPayload()));
            array.put(item);
        }
        report.put("events", array);
        return report;
    }

    private static void post(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both limits are in milliseconds: 5 s to connect and 5 s waiting for data.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the reply. Any HTTP status, error codes included, is only
            // logged and not retried.
            Log.i(TAG, "report sent, code " + connection.getResponseCode());
        } catch (IOException e) {
            Log.e(TAG, "report failed: " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs on success and on failure so the connection is always released.
                connection.disconnect();
            }
        }
    }
}
