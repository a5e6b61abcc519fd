/* Stand-in for the image library's entry point (shrunk name a.a.a_2). */
package com.facebook.drawee.a.a;

public final class a_2 {
    private a_2() {
    }

    /** A new controller builder. */
    public static c a() {
        return new c();
    }
}
