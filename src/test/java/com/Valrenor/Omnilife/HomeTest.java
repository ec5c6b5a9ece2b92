/*
 * Robolectric tests of the home activity Omnilife against a stub server started from
 * home-data.json before each test. openHome builds the activity and waits until the timeline has
 * rows, row rebuilds one row view from the adapter, and text reads a TextView's string. The tests
 * cover the four timeline row types and a reload against a changed feed, rows built from
 * incomplete or unknown items, the slide menu and where its entries lead, where each timeline tap
 * leads, and the alert for a failed request.
 */
package com.Valrenor.Omnilife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dalteza.JSONArray;

/**
 * The home timeline, its slide menu and taps, and a failed request's alert.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ApiServer server;
    private Omnilife home;
    /**
     * Set by openHome, which every test but the failed-request one calls first.
     */
    private ListView timeline;

    @Before
    public void start() throws Exception {
        server = ApiServer.on("src/test/resources/home-data.json");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void openHome() throws Exception {
        home = Robolectric.buildActivity(Omnilife.class).setup().get();
        timeline = home.findViewById(R.id.lv_timeline);
        // The feed answer arrives on the main looper, so waitFor idles it until rows appear.
        ApiServer.waitFor(() -> timeline.getCount() > 0);
    }

    private View row(int pos) {
        return timeline.getAdapter().getView(pos, null, timeline);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void timelineShowsRowsByTypeAndReloadShowsTheChangedFeed() throws Exception {
        openHome();
        // home-data.json holds four feed items.
        assertEquals(4, timeline.getCount());
        assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
        // news: headline and subject of the media item
        assertEquals("News", text(row(0), R.id.header_title));
        assertEquals("Spring Catalog", text(row(0), R.id.txt_news_title));
        assertEquals("New products", text(row(0), R.id.texttt));
        // Instagram: one tile per entry with its caption
        ViewGroup tiles = row(1).findViewById(R.id.layout_media_content);
        assertEquals(2, tiles.getChildCount());
        assertEquals("New stage", text(tiles.getChildAt(1), R.id.media_text));
        // group offer: "name" as title, "text" as body where there is no nohtmlbody
        assertEquals("Starter Pack", text(row(2), R.id.txt_news_title));
        assertEquals("Join for a lower price.", text(row(2), R.id.texttt));
        // corporate alert: headline and nohtmlbody
        assertEquals("Corporate Alert", text(row(3), R.id.header_title));
        assertEquals("Office closed", text(row(3), R.id.txt_news_title));
        assertEquals("Orders ship Tuesday.", text(row(3), R.id.texttt));

        // Constructing a second server repoints Global.API_URL, so the reload reaches it; the
        // first keeps running until stop.
        ApiServer changed = new ApiServer("{\"feed\": [{\"Type\": \"NewsItem\", \"TypeId\": 5, \"Title\": \"News\","
                + " \"Payload\": {\"id\": 7, \"headline\": \"Fresh news\", \"subject\": \"Today\"}}]}");
        try {
            home.findViewById(R.id.btn_reload).performClick();
            // Checked right after the click and before any idling, so the answer cannot yet have
            // hidden the bar.
            assertEquals(View.VISIBLE, home.findViewById(R.id.progress).getVisibility());
            // The changed feed has one item.
            ApiServer.waitFor(() -> timeline.getCount() == 1);
            assertEquals("Fresh news", text(row(0), R.id.txt_news_title));
            assertEquals(View.GONE, home.findViewById(R.id.progress).getVisibility());
        } finally {
            changed.stop();
        }
    }

    @Test
    public void itemsWithoutTheirDataOrOfOtherTypesGiveRowsThatShow() throws Exception {
        // The field is reassigned, so the @After stop ends the replacement server.
        server.stop();
        // The items are a news item with no Payload, DML and Instagram items with empty payloads,
        // a TypeId 1 item, and a Corporate item whose Payload is a string that does not parse as
        // an object.
        server = new ApiServer("{\"feed\": [{\"Type\": \"NewsItem\", \"TypeId\": 5, \"Title\": \"Bare news\"},"
                + " {\"Type\": \"DML\", \"TypeId\": 14, \"Title\": \"No tiles\", \"Payload\": {}},"
                + " {\"Type\": \"Instagram\", \"TypeId\": 11, \"Title\": \"No entries\", \"Payload\": {}},"
                + " {\"Type\": \"PlainText\", \"TypeId\": 1, \"Title\": \"Plain\", \"Payload\": {\"text\": \"Hi\"}},"
                + " {\"Type\": \"Corporate\", \"TypeId\": 12, \"Title\": \"Broken\", \"Payload\": \"{broken\"}]}");
        openHome();
        // All five items give a row; none is dropped.
        assertEquals(5, timeline.getCount());
        assertEquals("Bare news", text(row(0), R.id.header_title));
        assertEquals(0, ((ViewGroup) row(1).findViewById(R.id.layout_media_content)).getChildCount());
        assertEquals(0, ((ViewGroup) row(2).findViewById(R.id.layout_media_content)).getChildCount());
        // a type without a layout, or a payload that does not parse, gives an empty row, also in
        // place of a recycled one
        assertNull(row(3).findViewById(R.id.header_title));
        assertNull(timeline.getAdapter().getView(3, row(0), timeline).findViewById(R.id.header_title));
        assertNull(row(4).findViewById(R.id.header_title));
    }

    @Test
    public void arrowOpensSlideMenuAndAnEntryOpensItsScreen() throws Exception {
        openHome();
        ListView menu = home.findViewById(R.id.lv_slide_menu);
        // The menu starts hidden.
        assertEquals(View.GONE, menu.getVisibility());
        home.findViewById(R.id.img_arrow).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Eight entries, with the blank spacer at position 6.
        assertEquals(8, menu.getCount());
        assertEquals("News", text(menu.getAdapter().getView(1, null, menu), R.id.closeto_name));

        // the blank spacer opens nothing and leaves the menu open
        menu.performItemClick(menu.getAdapter().getView(6, null, menu), 6, 6);
        // A null intent means the spacer tap started nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(View.VISIBLE, menu.getVisibility());

        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivNews.class.getName(), news.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP must be set on the news intent.
        assertTrue((news.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Unlike the spacer, a real entry closes the menu.
        assertEquals(View.GONE, menu.getVisibility());

        // Entry 7 opens the language screen.
        menu.performItemClick(menu.getAdapter().getView(7, null, menu), 7, 7);
        assertEquals(ActivLanguage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timelineTapsOpenTheirScreens() throws Exception {
        openHome();
        // The news row's tap passes its media item's id, 101, under "id".
        row(0).performClick();
        Intent media = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivMediaView.class.getName(), media.getComponent().getClassName());
        assertEquals(101, media.getIntExtra("id", -1));

        ((ViewGroup) row(1).findViewById(R.id.layout_media_content)).getChildAt(1).performClick();
        // The tile tap passes its position under "index" and the whole entry array as JSON text
        // under "data".
        Intent image = shadowOf(home).getNextStartedActivity();
        assertEquals(ActiImageView.class.getName(), image.getComponent().getClassName());
        assertEquals(1, image.getIntExtra("index", -1));
        JSONArray entries = new JSONArray(image.getStringExtra("data"));
        assertEquals(2, entries.length());
        assertEquals("New stage", entries.getJSONObject(1).getString("caption"));

        // The offer row passes id 3.
        row(2).performClick();
        Intent offer = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivRGO.class.getName(), offer.getComponent().getClassName());
        assertEquals(3, offer.getIntExtra("id", -1));

        // the alert's payload has no thumburl, so the feed item's is passed
        row(3).performClick();
        Intent alert = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivMessageView.class.getName(), alert.getComponent().getClassName());
        // The expected URL is built from server.url, since the port changes on every run.
        assertEquals(server.url + "images/purple.png", alert.getStringExtra("thumburl"));
        assertEquals("Office closed", alert.getStringExtra("text"));
        assertEquals("Orders ship Tuesday.", alert.getStringExtra("details"));
    }

    @Test
    public void failedRequestShowsTheServersMessage() throws Exception {
        // 9999 is a customer the stub answers with an error.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Dashboard.class).putExtra("customerid", "9999");
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class, intent).setup().get();
        // The alert appears only once the failed answer is handled on the main looper.
        ApiServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(alert).getTitle().toString());
        // trim drops whitespace around the server's message.
        assertEquals("Unknown customer: 9999", shadowOf(alert).getMessage().toString().trim());
        // The failure path hides the progress bar as well.
        assertEquals(View.GONE, dashboard.findViewById(R.id.progress).getVisibility());
    }
}
