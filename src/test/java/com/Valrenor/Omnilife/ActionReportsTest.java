/*
 * Robolectric tests of the action report list, the five report screens and Dashboard, against a
 * stub API server started from reports-data.json before each test and stopped after. Each report
 * test opens its screen with open, which waits for the expected row count. It then clicks column
 * headers and checks the order with names and the arrow icon with assertArrow. opensDashboard
 * checks that tapping a row starts Dashboard with that row's customer id. Rows are rebuilt from
 * the adapter with getView and a null convert view, so each check reads the adapter's current
 * state.
 */
package com.Valrenor.Omnilife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The action reports list, the five report screens and Dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionReportsTest {
    /**
     * A fresh process per test; its constructor points Global.API_URL at it, so every activity
     * built in the test talks to it.
     */
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.on("src/test/resources/reports-data.json");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void listOpensTheScreenItsIdNames() throws Exception {
        ActivActionReports a = Robolectric.buildActivity(ActivActionReports.class).setup().get();
        ListView list = a.findViewById(R.id.lv_news);
        // The list fills from an HTTP answer delivered on the main looper, so waitFor idles the
        // looper until all five entries are there.
        ApiServer.waitFor(() -> list.getCount() == 5);
        assertEquals("Buys", text(list, 2, R.id.txt_title));
        // screens and titles are matched to list positions 0 to 4 by index.
        Class<?>[] screens = {ARRoadToBronze.class, ARTopNetworkers.class, ARNetworkPurchases.class,
                ARContestBonus.class, ARAchievements.class};
        String[] titles = {"Road", "Top", "Buys", "Prizes", "Levels"};
        for (int i = 0; i < 5; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // getNextStartedActivity consumes the recorded intent, so each pass reads only the one
            // its own click started.
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            assertEquals(titles[i], started.getStringExtra("title"));
        }
    }

    @Test
    public void roadToBronzeSortsByPointsAndLightsASquarePerThousand() throws Exception {
        Activity a = open(ARRoadToBronze.class, 3);
        assertEquals("ROAD", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
        assertEquals("Ortega,Chen,Okafor", names(a));
        // Numbers, not text: as text "999" would sort last.
        a.findViewById(R.id.periodview).performClick();
        // The first click sorts ascending with the up arrow; the rows now hold 999, 1000 and 4000
        // points, the order the lit counts below follow.
        assertEquals("Okafor,Ortega,Chen", names(a));
        assertArrow(a, R.id.periodarrow, R.drawable.arrowrankup);
        ListView list = a.findViewById(R.id.listview);
        int[] lit = {0, 1, 4}; // 999, 1000, 4000 points
        // Each row has four check views; 999 points lights none, 1000 lights one, and 4000 lights
        // all four.
        for (int row = 0; row < 3; row++) {
            View view = list.getAdapter().getView(row, null, list);
            int on = 0;
            for (int id : new int[] {R.id.check1, R.id.check2, R.id.check3, R.id.check4})
                if (res((ImageView) view.findViewById(id)) == R.drawable.pointssquare)
                    on++;
            assertEquals(lit[row], on);
        }
        // A second click on the same column reverses the order and flips the arrow.
        a.findViewById(R.id.periodview).performClick();
        assertEquals("Chen,Ortega,Okafor", names(a));
        assertArrow(a, R.id.periodarrow, R.drawable.arrowrankdown);
        // Another column: its arrow shows, the first one hides.
        a.findViewById(R.id.nameview).performClick();
        // Name ascending by last name gives Chen, Okafor, Ortega.
        assertEquals("Chen,Okafor,Ortega", names(a));
        assertArrow(a, R.id.namearrow, R.drawable.arrowrankup);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.periodarrow).getVisibility());
        // Row 0 is now Chen, whose customer id is 2002.
        opensDashboard(a, 0, "2002");
    }

    @Test
    public void topNetworkersSortsByNameAndShowsStandings() throws Exception {
        Activity a = open(ARTopNetworkers.class, 2);
        ListView list = a.findViewById(R.id.listview);
        // Row 0 is read before any sort, so these are the values in the answer's first entry.
        assertEquals("1", text(list, 0, R.id.currentrank));
        assertEquals("2", text(list, 0, R.id.prevrank));
        assertEquals("+ 2", text(list, 0, R.id.newrecruits));
        // Standing 1 after 2 went up, 2 after 1 went down.
        assertEquals(R.drawable.arrowrankup, res(list, 0, R.id.currentrankarrow));
        assertEquals(R.drawable.arrowrankdown, res(list, 1, R.id.currentrankarrow));
        a.findViewById(R.id.nameview).performClick();
        assertEquals("Chen,Okafor", names(a));
        assertArrow(a, R.id.namearrow, R.drawable.arrowrankup);
        a.findViewById(R.id.nameview).performClick();
        assertEquals("Okafor,Chen", names(a));
        assertArrow(a, R.id.namearrow, R.drawable.arrowrankdown);
        opensDashboard(a, 1, "2002");
    }

    @Test
    public void networkPurchasesSortsByAmount() throws Exception {
        Activity a = open(ARNetworkPurchases.class, 2);
        ListView list = a.findViewById(R.id.listview);
        assertEquals("$120.00", text(list, 0, R.id.amount).trim());
        assertEquals("+ 12 days without purchase", text(list, 0, R.id.days));
        a.findViewById(R.id.amountview).performClick();
        assertEquals("Ortega,Okafor", names(a));
        assertArrow(a, R.id.amountarrow, R.drawable.arrowrankup);
        a.findViewById(R.id.amountview).performClick();
        assertEquals("Okafor,Ortega", names(a));
        assertArrow(a, R.id.amountarrow, R.drawable.arrowrankdown);
        opensDashboard(a, 1, "2001");
    }

    @Test
    public void contestBonusSortsByBonusNameWithContestsFirst() throws Exception {
        Activity a = open(ARContestBonus.class, 3);
        ListView list = a.findViewById(R.id.listview);
        assertEquals("Team Bonus", text(list, 0, R.id.contestname).trim());
        assertEquals("Spring Sprint", text(list, 1, R.id.contestname).trim());
        // "3\\12" is Java text for a single backslash, so the value text must hold 3\12.
        assertEquals(true, text(list, 1, R.id.contestvalue).contains("3\\12"));
        // The contest row has no BonusName: it comes first either way.
        a.findViewById(R.id.contestview).performClick();
        // Between the two clicks only Chen and Ortega trade places.
        assertEquals("Okafor,Chen,Ortega", names(a));
        assertArrow(a, R.id.contestarrow, R.drawable.arrowrankup);
        a.findViewById(R.id.contestview).performClick();
        assertEquals("Okafor,Ortega,Chen", names(a));
        assertArrow(a, R.id.contestarrow, R.drawable.arrowrankdown);
        opensDashboard(a, 2, "2002");
    }

    @Test
    public void achievementsSortsByPeriod() throws Exception {
        Activity a = open(ARAchievements.class, 2);
        ListView list = a.findViewById(R.id.listview);
        assertEquals("Silver", text(list, 0, R.id.rank));
        assertEquals("25%", text(list, 0, R.id.percent));
        // The period shows a month and a year split by a space and a newline.
        assertEquals("MAR \n2026", text(list, 0, R.id.period));
        a.findViewById(R.id.periodview).performClick();
        assertEquals("Chen,Ortega", names(a));
        assertArrow(a, R.id.periodarrow, R.drawable.arrowrankup);
        a.findViewById(R.id.periodview).performClick();
        assertEquals("Ortega,Chen", names(a));
        assertArrow(a, R.id.periodarrow, R.drawable.arrowrankdown);
        opensDashboard(a, 1, "2002");
    }

    @Test
    public void reloadWithoutRowsKeepsTheShownRowsWorking() throws Exception {
        ARAchievements a = (ARAchievements) open(ARAchievements.class, 2);
        // Building a second server repoints Global.API_URL, so the reload reaches a report 5 with
        // no rows; the first server keeps running and is stopped in stop.
        ApiServer empty = new ApiServer("{\"reports\": {\"5\": {}}}");
        try {
            a.findViewById(R.id.reload).performClick();
            // RequestingReport going false marks the empty answer as handled.
            ApiServer.waitFor(() -> !a.RequestingReport);
            // The rows from the first load are still sorted; after one click row 1 is Ortega,
            // whose id is 2001.
            a.findViewById(R.id.periodview).performClick();
            assertEquals("Chen,Ortega", names(a));
            opensDashboard(a, 1, "2001");
        } finally {
            empty.stop();
        }
    }

    @Test
    public void leavingAReportWhileItLoadsClosesItsDialogAndDropsTheAnswer() throws Exception {
        // The intent is built by hand so it carries a title, as open gives the other screens.
        ARTopNetworkers loading = server.destroyWhileLoading(Robolectric.buildActivity(ARTopNetworkers.class,
                new Intent(RuntimeEnvironment.getApplication(), ARTopNetworkers.class).putExtra("title", "Top")));
        // No adapter means the answer that arrived after destroy was never applied to the list.
        assertNull(((ListView) loading.findViewById(R.id.listview)).getAdapter());
    }

    @Test
    public void dashboardShowsRequirementsWithTheirIcons() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("customerid", "2001");
        Dashboard a = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        ListView list = a.findViewById(R.id.lv_dashboard);
        // The customer 2001 answer holds two requirement rows.
        ApiServer.waitFor(() -> list.getCount() == 2);
        assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
        assertEquals("Personal points", text(list, 0, R.id.txt_requirements));
        assertEquals("100", text(list, 0, R.id.txt_required));
        assertEquals("120", text(list, 0, R.id.txt_actual));
        // Row 0 has 120 actual against 100 required and shows the qualified icon.
        assertEquals(R.drawable.icon_qualified, res(list, 0, R.id.img_pass));
        assertEquals("Active legs", text(list, 1, R.id.txt_requirements));
        assertEquals(R.drawable.icon_unqualified, res(list, 1, R.id.img_pass));
    }

    private static Activity open(Class<? extends Activity> screen, int rows) throws Exception {
        // Every screen gets the title "Road"; the Road to Bronze test sees it in its header as
        // "ROAD".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "Road");
        Activity a = Robolectric.buildActivity(screen, intent).setup().get();
        ListView list = a.findViewById(R.id.listview);
        ApiServer.waitFor(() -> list.getCount() == rows);
        return a;
    }

    /** The rows' last names, in the order shown. */
    private static String names(Activity a) {
        ListView list = a.findViewById(R.id.listview);
        StringBuilder sb = new StringBuilder();
        // The name view holds two lines, and the second line is taken as the last name.
        for (int i = 0; i < list.getCount(); i++)
            sb.append(i > 0 ? "," : "").append(text(list, i, R.id.name).split("\n")[1]);
        return sb.toString();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    private static int res(ListView list, int row, int id) {
        return res((ImageView) list.getAdapter().getView(row, null, list).findViewById(id));
    }

    private static int res(ImageView view) {
        // getCreatedFromResId gives the drawable's resource id, so icons are compared as
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void assertArrow(Activity a, int id, int drawable) {
        ImageView arrow = a.findViewById(id);
        // Visibility is checked first, so a hidden arrow fails even when its drawable matches.
        assertEquals(View.VISIBLE, arrow.getVisibility());
        assertEquals(drawable, res(arrow));
    }

    private static void opensDashboard(Activity a, int row, String customerId) {
        ListView list = a.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertEquals(customerId, started.getStringExtra("customerid"));
    }
}
