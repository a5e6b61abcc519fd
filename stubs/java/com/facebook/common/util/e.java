/* Stand-in for the image library's Uri helper (shrunk name util.e). */
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The res:/// Uri of a resource id. */
    public static Uri a(int resId) {
        return Uri.parse("res:///" + resId);
    }
}
