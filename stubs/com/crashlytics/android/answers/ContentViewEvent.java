/*
 * Stand-in for the Answers content-view event (not served by any registry): it keeps the
 * attributes it is given so that Answers can log them.
 */
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContentViewEvent {
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public ContentViewEvent putContentName(String name) {
        return putCustomAttribute("contentName", name);
    }

    public ContentViewEvent putContentType(String type) {
        return putCustomAttribute("contentType", type);
    }

    public ContentViewEvent putContentId(String id) {
        return putCustomAttribute("contentId", id);
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
