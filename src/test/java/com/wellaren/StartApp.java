package com.wellaren;

import com.up.power.exfpbklinoilt_kwa.R;
import com.wellaren.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, as README shows it: launches MainActivity with the shipped app config (the forum
 * server stand-in must run at its ForumUrl), lets the load finish and prints both cards.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Screen.settle();
        for (int card : new int[] {R.id.card_account, R.id.card_forum}) {
            System.out.println(String.join("\n  ", Screen.card(activity, card)));
        }
    }
}
