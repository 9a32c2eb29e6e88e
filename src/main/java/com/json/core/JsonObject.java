/*
 * Stores named JSON members in an OrderedMap keyed by name, and entrySet exposes that map's
 * entries. add stores JsonNull.INSTANCE in place of null, so a stored value is never null. The
 * typed getters cast without checking, and equality and hash code depend only on the member map.
 */
package com.json.core;

import java.util.Map;
import java.util.Set;

/**
 * 扩展并实现了JsonElement.
 */
public final class JsonObject extends JsonElement {
    private final com.json.core.internal.OrderedMap<String, JsonElement> members = new com.json.core.internal.OrderedMap<String, JsonElement>();

    public void add(String property, JsonElement value) {
        members.put(property, value == null ? JsonNull.INSTANCE : value);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return members.entrySet();
    }

    public JsonElement get(String memberName) {
        return members.get(memberName);
    }


    /**
     * A member of another JSON type throws ClassCastException.
     */
    public JsonArray getAsJsonArray(String memberName) {
        return (JsonArray) members.get(memberName);
    }

    public JsonObject getAsJsonObject(String memberName) {
        return (JsonObject) members.get(memberName);
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (o instanceof JsonObject
                && ((JsonObject) o).members.equals(members));
    }

    @Override public int hashCode() {
        return members.hashCode();
    }
}
