// Stand-in for Google Analytics v4's HitBuilders.ItemBuilder (not served; called as
// com.google.android.gms.b.f).
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class f {
    private final Map<String, String> hit = new HashMap<String, String>();

    public f() {
        hit.put("&t", "item");
    }

    /** set(key, value) */
    public f a(String key, String value) {
        hit.put(key, value);
        return this;
    }

    /** build() */
    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
