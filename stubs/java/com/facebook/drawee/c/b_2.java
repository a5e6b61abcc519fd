/* Stand-in for the image library's controller builder base (shrunk name c.b_2). */
package com.facebook.drawee.c;

public abstract class b_2 {
    /** Whether a failed load retries on a tap. */
    public boolean d = true;
}
