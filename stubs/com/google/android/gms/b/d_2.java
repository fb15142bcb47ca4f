// Stand-in for Google Analytics v4's HitBuilders.EventBuilder (not served; called as
// com.google.android.gms.b.d_2): a = setCategory, b = setAction, c = setLabel, a() = build.
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class d_2 {
    private final Map<String, String> hit = new HashMap<String, String>();

    public d_2() {
        hit.put("&t", "event");
    }

    public d_2 a(String category) {
        hit.put("&ec", category);
        return this;
    }

    public d_2 b(String action) {
        hit.put("&ea", action);
        return this;
    }

    public d_2 c(String label) {
        hit.put("&el", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }
}
