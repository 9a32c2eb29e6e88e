package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Stand-in for PersistentCookieJar's in-memory cookie cache: one cookie per name, domain and path;
 * a cookie added later replaces the one with the same name, domain and path.
 */
public class SetCookieCache {
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    public synchronized void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(key(cookie), cookie);
        }
    }

    public synchronized List<Cookie> getAll() {
        return new ArrayList<>(cookies.values());
    }

    public synchronized void removeAll(Collection<Cookie> oldCookies) {
        for (Cookie cookie : oldCookies) {
            if (cookies.get(key(cookie)) == cookie) {
                cookies.remove(key(cookie));
            }
        }
    }

    /** The identity of a cookie: its name, domain and path. */
    public static String key(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + cookie.path();
    }
}
