/*
 * Stand-in for the cards library's card view, which no registry here serves: shows one card,
 * with a shadow (elevation) when the card has one.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import it.gmariotti.cardslib.library.a.b_2;

public class CardViewNative extends FrameLayout {
    private b_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public b_2 getCard() {
        return card;
    }

    public void setCard(b_2 card) {
        this.card = card;
        removeAllViews();
        addView(card.render(this));
        setElevation(card.hasShadow() ? 2 * getResources().getDisplayMetrics().density : 0);
    }

    /** Replaces the shown card. */
    public void a(b_2 card) {
        setCard(card);
    }
}
