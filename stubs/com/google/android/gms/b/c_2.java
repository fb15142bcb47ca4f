// Stand-in for Google Analytics v4's HitBuilders.ScreenViewBuilder (not served; called as
// com.google.android.gms.b.c_2).
package com.google.android.gms.b;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    /** build() */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "screenview");
        return hit;
    }
}
