/*
 * Stand-in for the cards library's card header (shrunk name a.i), which no registry here serves:
 * a layout and a title; subclasses fill the inflated layout in a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i {
    private final Context context;
    private final int layoutId;
    /** The title. */
    protected String A;

    public i(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Sets the title. */
    public void a(String title) {
        A = title;
    }

    /** Fills the inflated header layout. */
    public void a(View view) {
    }

    public View render(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        a(view);
        return view;
    }
}
