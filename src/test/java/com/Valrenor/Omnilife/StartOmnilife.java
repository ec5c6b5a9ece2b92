/*
 * Launches the activity the test calls home against an ApiServer loaded from stubs/seed.json,
 * waits until its timeline list has rows, and prints the screen's texts by walking the view tree
 * depth-first. The server is stopped in a finally block, so a failed wait or build still releases
 * it.
 */
package com.Valrenor.Omnilife;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (run.sh): opens Omnilife under Robolectric against the API stand-in server on its
 * seed data and prints each visible text of the screen in order, list rows included.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOmnilife {
    @Test
    public void show() throws Exception {
        ApiServer server = ApiServer.on("stubs/seed.json");
        try {
            final Omnilife home = Robolectric.buildActivity(Omnilife.class).setup().get();
            ApiServer.waitFor(() -> ((ListView) home.findViewById(R.id.lv_timeline)).getCount() > 0);
            System.out.println("---- Omnilife ----");
            print(home.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Hidden views are skipped along with their whole subtrees, and a TextView holding only
     * whitespace prints nothing. A ListView's rows are built from its adapter rather than read
     * from its children, so rows that were never laid out are still printed, in adapter order.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getCount(); i++)
                print(list.getAdapter().getView(i, null, list));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
