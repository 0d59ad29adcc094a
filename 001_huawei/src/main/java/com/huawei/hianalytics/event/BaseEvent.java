/*
 * Abstract base for event records that keeps identifiers, timing and payload as strings, plus a
 * duration. A static helper groups events into per-key lists, and copyTo moves the string fields
 * onto another event.
 */
package com.huawei.hianalytics.event;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseEvent {
    protected String timestamp;
    protected String eventType;
    protected String eventName;
    protected String source;
    protected String eventId;
    protected String sessionId;
    protected String deviceId;
    protected String payload;
    /**
     * Starts at zero. There is no setter here and copyTo does not carry it over.
     */
    protected long duration = 0;

    /**
     * Appends the event to the list under mapKey, creating a new list when the key is absent or
     * maps to null. For example, two calls with key "a" on an empty map leave "a" mapped to a
     * two-element list. The same event added twice appears twice.
     */
    public static void addToMapList(Map<String, List<BaseEvent>> map, BaseEvent event, String mapKey) {
        List<BaseEvent> eventList = map.get(mapKey);
        if (null == eventList) {
            eventList = new ArrayList<>();
        }
        eventList.add(event);
        // For an existing list this put stores the same object again; it matters only when a new
        // list was just created.
        map.put(mapKey, eventList);
    }

    /**
     * Copies the eight string fields through the target's setters, so subclass overrides of those
     * setters run. The duration is not copied, and a null target does nothing.
     */
    public void copyTo(BaseEvent target) {
        if (target != null) {
            target.setEventId(getEventId());
            target.setEventName(getEventName());
            target.setSource(getSource());
            target.setTimestamp(getTimestamp());
            target.setEventType(getEventType());
            target.setSessionId(getSessionId());
            target.setPayload(getPayload());
            target.setDeviceId(getDeviceId());
        }
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getSource() {
        return source;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventId() {
        return eventId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getEventType() {
        return eventType;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getDuration() {
        return duration;
    }

    public String getPayload() {
        return payload;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
