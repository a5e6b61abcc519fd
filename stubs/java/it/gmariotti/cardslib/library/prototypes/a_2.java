/*
 * Stand-in for the cards library's card with a list (shrunk name prototypes.a_2), which no
 * registry here serves: A() builds the header, the setup and the rows; the card shows the header
 * and one row layout per row, and a tap on a row goes to that row's listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A row of the list. */
    public interface c {
    }

    /** A row's tap listener. */
    public interface d {
        void a(c item);
    }

    /** A row with a tap listener. */
    public static class a_3 implements c {
        private d listener;

        /** A row of the given card. */
        public a_3(b_2 parentCard) {
        }

        public void a(d listener) {
            this.listener = listener;
        }
    }

    private i header;
    private List<c> rows;

    public a_2(Context context) {
        super(context);
    }

    /** The header. */
    protected abstract i a();

    /** The card's setup. */
    protected abstract void b();

    /** The rows. */
    protected abstract List<c> c();

    /** Fills a row's inflated layout. */
    public abstract View a(c item, View view);

    /** The row layout. */
    public abstract int d();

    /** Builds the card. */
    public void A() {
        header = a();
        b();
        rows = c();
    }

    @Override
    public View render(ViewGroup parent) {
        LinearLayout list = new LinearLayout(m());
        list.setOrientation(LinearLayout.VERTICAL);
        list.addView(header.render(list));
        for (final c row : rows) {
            View view = a(row, LayoutInflater.from(m()).inflate(d(), list, false));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (row instanceof a_3 && ((a_3) row).listener != null) {
                        ((a_3) row).listener.a(row);
                    }
                }
            });
            list.addView(view);
        }
        return list;
    }
}
