/*
 * Stand-in for the image library's controller builder (shrunk name a.a.c): builds the controller
 * for an image request, reusing the old controller when it shows the same image.
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView.Controller;

public class c {
    /** Whether a failed load retries on a tap. */
    public boolean d = true;
    private Uri request;
    private Controller oldController;

    /** Sets the image request. */
    public c a(Uri request) {
        this.request = request;
        return this;
    }

    /** Sets the view's current controller. */
    public c a(Controller oldController) {
        this.oldController = oldController;
        return this;
    }

    /** Builds the controller. */
    public Controller c() {
        if (oldController != null && oldController.uri.equals(request)) {
            return oldController;
        }
        return new Controller(request, d);
    }
}
