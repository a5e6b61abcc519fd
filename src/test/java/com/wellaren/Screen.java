package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.up.power.exfpbklinoilt_kwa.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Does the device's part under Robolectric: lets background work finish, reads and taps cards. */
public final class Screen {
    private Screen() {
    }

    /** Lets the started BackgroundTasks run and the main thread take their results. */
    public static void settle() throws InterruptedException {
        for (int round = 0; round < 2; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(20, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** A card's title, then its row labels. */
    public static List<String> card(Activity activity, int cardId) {
        ViewGroup list = (ViewGroup) ((ViewGroup) activity.findViewById(cardId)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        texts.add(((TextView) list.findViewById(R.id.card_header_title)).getText().toString());
        for (int i = 1; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return texts;
    }

    /** Taps the row with this label. */
    public static void tap(Activity activity, int cardId, String label) {
        int row = card(activity, cardId).indexOf(label);
        assertTrue("No row " + label, row > 0);
        ((ViewGroup) ((ViewGroup) activity.findViewById(cardId)).getChildAt(0)).getChildAt(row).performClick();
    }
}
