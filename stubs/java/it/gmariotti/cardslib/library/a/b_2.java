/*
 * Stand-in for the cards library's card (shrunk name a.b_2), which no registry here serves: the
 * card's context and shadow, and the content that CardViewNative shows.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class b_2 {
    private final Context context;
    private boolean shadow = true;

    public b_2(Context context) {
        this.context = context;
    }

    /** The card's context. */
    public Context m() {
        return context;
    }

    /** Shows or hides the card's shadow. */
    public void a(boolean shadow) {
        this.shadow = shadow;
    }

    public boolean hasShadow() {
        return shadow;
    }

    /** Builds the card's content for the given view. */
    public abstract View render(ViewGroup parent);
}
