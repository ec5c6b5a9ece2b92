/*
 * Drives the events and tickets screens against an ApiServer loaded from tickets-data.json. The
 * tests cover the event and ticket tabs, ticket details, quantity choice, totals and purchase,
 * sharing a ticket by customer key, and the image galleries stopping on teardown. clickRow waits
 * for a list to reach a row count, clicks a row and returns the Intent that was started; open then
 * builds the next screen from that Intent, so each test follows the path a user takes. Purchases
 * and shares change the server's data within a test, so the ticket quantities read afterwards
 * reflect them.
 */
package com.Valrenor.Omnilife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import dalteza.JSONObject;

/**
 * Events, ticket details, order totals and the ticket QR screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsTest {
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.on("src/test/resources/tickets-data.json");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * setup takes the activity through create, start and resume, so views and pending requests
     * exist when it returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the list to hold count rows and clicks row pos; returns the intent it started. */
    private static Intent clickRow(Activity activity, int listId, int count, int pos) throws Exception {
        // The returned Intent is null if the click started nothing.
        click(waitRows(activity, listId, count), pos);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ListView waitRows(Activity activity, int listId, int count) throws Exception {
        final ListView list = activity.findViewById(listId);
        // The count must match exactly, so a list that is still empty or holds some other number
        // of rows keeps the wait going.
        ApiServer.waitFor(() -> list.getCount() == count);
        return list;
    }

    /**
     * Builds the row through the adapter, detached from the list, with the same bindings the list
     * would give it.
     */
    private static View row(Activity activity, int listId, int pos) {
        ListView list = activity.findViewById(listId);
        return list.getAdapter().getView(pos, null, list);
    }

    private static ActivEvents myTickets() {
        // The "frompurchase" extra opens the screen as "My Tickets", with the events list hidden
        // and the tickets list shown.
        return open(ActivEvents.class, new Intent().putExtra("frompurchase", true));
    }

    /** The details screen of event pos, as the events list opens it. */
    private ActivTicketDetails details(int pos) throws Exception {
        ActivEvents events = open(ActivEvents.class, new Intent());
        // The events list holds two rows, and pos picks which event's details are opened.
        return open(ActivTicketDetails.class, clickRow(events, R.id.listView1, 2, pos));
    }

    private static void click(AdapterView<?> view, int pos) {
        // Passes pos as both position and id, so whichever one the listener reads selects the same
        // row.
        view.performItemClick(view.getAdapter().getView(pos, null, view), pos, pos);
    }

    private static void waitAlert(String message) throws Exception {
        ApiServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The message is checked with contains, because the dialog text may surround the expected
        // phrase.
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains(message));
    }

    @Test
    public void eventsAndTicketsTabs() throws Exception {
        ActivEvents events = open(ActivEvents.class, new Intent());
        Intent details = clickRow(events, R.id.listView1, 2, 1);
        assertEquals("Launch", text(row(events, R.id.listView1, 1), R.id.description_title));
        assertEquals(ActivTicketDetails.class.getName(), details.getComponent().getClassName());
        // The started screen receives the whole event as JSON text in the "data" extra.
        assertEquals("Launch", new JSONObject(details.getStringExtra("data")).getString("Name"));

        // tab2 hides listView1 and loads the owned tickets into listView2.
        events.findViewById(R.id.tab2).performClick();
        assertEquals(View.GONE, events.findViewById(R.id.listView1).getVisibility());
        Intent qr = clickRow(events, R.id.listView2, 2, 0);
        // The quantity is shown as the count followed by "X".
        assertEquals("2X", text(row(events, R.id.listView2, 0), R.id.qty));
        assertEquals(ActivTicketQR.class.getName(), qr.getComponent().getClassName());
        assertEquals("Summit", new JSONObject(qr.getStringExtra("data")).getString("Name"));

        ActivEvents mine = myTickets();
        assertEquals("My Tickets", text(mine.getWindow().getDecorView(), R.id.head_title));
        assertEquals(View.GONE, mine.findViewById(R.id.listView1).getVisibility());
        waitRows(mine, R.id.listView2, 2);
        assertEquals("1X", text(row(mine, R.id.listView2, 1), R.id.qty));
    }

    @Test
    public void aLateAnswerForTheOtherTabLeavesTheShownRowsTheirItems() throws Exception {
        // A second server holds one event named "Late" and no tickets; pausing it holds back its
        // answer.
        ApiServer slow = new ApiServer("{\"events\": [{\"Id\": 9, \"Name\": \"Late\", \"Venue\": \"\", \"Address\": \"\","
                + " \"StartDate\": {\"Formatted\": \"\"}, \"MainImageUrl\": \"\"}], \"tickets\": []}");
        try {
            slow.pause(true);
            ActivEvents events = open(ActivEvents.class, new Intent());
            // Changing Global.API_URL after the events screen is open sends the ticket tab's
            // request to the main server, while the events request stays waiting on the paused
            // one.
            Global.API_URL = server.url;
            events.findViewById(R.id.tab2).performClick();
            waitRows(events, R.id.listView2, 2);
            slow.pause(false);
            // Once resumed, the held-back answer fills the events list with its single event.
            waitRows(events, R.id.listView1, 1);
            Intent qr = clickRow(events, R.id.listView2, 2, 0);
            // The tickets row still opens "Summit", so the late events answer did not replace the
            // items behind the shown ticket rows.
            assertEquals("Summit", new JSONObject(qr.getStringExtra("data")).getString("Name"));
        } finally {
            slow.stop();
        }
    }

    @Test
    public void leavingTheTicketScreensStopsTheirGalleries() throws Exception {
        ActivEvents events = open(ActivEvents.class, new Intent());
        ActivityController<ActivTicketDetails> details = Robolectric.buildActivity(ActivTicketDetails.class,
                clickRow(events, R.id.listView1, 2, 1)).setup();
        assertGalleryStops(details, details.get().mStatusChecker);
        ActivityController<ActivTicketQR> qr = Robolectric.buildActivity(ActivTicketQR.class,
                clickRow(myTickets(), R.id.listView2, 2, 1)).setup();
        assertGalleryStops(qr, qr.get().mStatusChecker);
    }

    /** The next step of the gallery of two images waits on the screen's handler until it is destroyed. */
    private static void assertGalleryStops(ActivityController<? extends Activity> screen, Runnable step) throws Exception {
        // mHandler is private, so it is read by reflection to see which steps are still posted.
        Field field = screen.get().getClass().getDeclaredField("mHandler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(screen.get());
        // The gallery step is posted while the screen is alive and is gone after destroy.
        assertTrue(handler.hasCallbacks(step));
        screen.pause().stop().destroy();
        assertFalse(handler.hasCallbacks(step));
    }

    @Test
    public void detailsPassTheChosenQuantity() throws Exception {
        ActivTicketDetails details = details(0);
        View screen = details.getWindow().getDecorView();
        assertEquals("Three days of training", text(screen, R.id.description));
        assertEquals("United States", text(screen, R.id.country));
        assertEquals("650 Griffin St", text(screen, R.id.address));
        assertEquals("Dallas Hall", text(screen, R.id.venue));
        assertEquals("Thu, Mar 14, 2030", text(screen, R.id.time));
        assertEquals("$25.00", text(screen, R.id.purchasebutton));

        // Gallery position 2 is passed on as "selecteditem" 2, and the totals screen shows a
        // quantity of 3, so the quantity is the position plus one.
        click(details.findViewById(R.id.gallery1), 2);
        details.findViewById(R.id.purchasebutton).performClick();
        Intent totals = shadowOf(details).getNextStartedActivity();
        assertEquals(ActivTicketTotals.class.getName(), totals.getComponent().getClassName());
        assertEquals(2, totals.getIntExtra("selecteditem", -1));
        assertEquals("Summit", new JSONObject(totals.getStringExtra("data")).getString("Name"));

        // An event without tickets blanks the price, and there is nothing to buy.
        View blank = details(1).findViewById(R.id.purchasebutton);
        assertEquals("", ((TextView) blank).getText().toString());
        assertFalse(blank.isEnabled());
    }

    @Test
    public void totalsAndPurchase() throws Exception {
        ActivTicketDetails details = details(0);
        click(details.findViewById(R.id.gallery1), 2);
        details.findViewById(R.id.purchasebutton).performClick();
        ActivTicketTotals totals = open(ActivTicketTotals.class, shadowOf(details).getNextStartedActivity());
        final View screen = totals.getWindow().getDecorView();
        assertEquals("$25", text(screen, R.id.pricevalue));
        assertEquals("3", text(screen, R.id.qtyvalue));
        // The total is price times quantity: $25 times 3 gives $75.
        assertEquals("$75", text(screen, R.id.totalvalue));
        // The card number arrives from a later request, so it is polled.
        ApiServer.waitFor(() -> text(screen, R.id.cardnum).equals("4321"));

        totals.findViewById(R.id.purchasebutton).performClick();
        // peekNextStartedActivity does not consume the Intent, so the following
        // getNextStartedActivity still returns it.
        ApiServer.waitFor(() -> shadowOf(totals).peekNextStartedActivity() != null);
        Intent after = shadowOf(totals).getNextStartedActivity();
        assertEquals(ActivEvents.class.getName(), after.getComponent().getClassName());
        ActivEvents mine = open(ActivEvents.class, after);
        waitRows(mine, R.id.listView2, 2);
        // The first ticket row goes from 2X to 5X after buying 3 more.
        assertEquals("5X", text(row(mine, R.id.listView2, 0), R.id.qty));
    }

    @Test
    public void refusedPurchaseShowsTheError() throws Exception {
        // A totals screen opened with an item code the server does not know has its purchase
        // refused; the error is shown in an alert, nothing is started and the progress view is
        // hidden again.
        Intent stale = new Intent().putExtra("data", "{\"Tickets\":[{\"ItemCode\":\"GONE\",\"Price\":5}]}");
        ActivTicketTotals totals = open(ActivTicketTotals.class, stale);
        totals.findViewById(R.id.purchasebutton).performClick();
        waitAlert("Unknown ItemCode: GONE");
        assertNull(shadowOf(totals).getNextStartedActivity());
        assertEquals(View.GONE, totals.findViewById(R.id.progress).getVisibility());
    }

    private ActivTicketQR firstTicketQR() throws Exception {
        ActivEvents mine = myTickets();
        return open(ActivTicketQR.class, clickRow(mine, R.id.listView2, 2, 0));
    }

    private static void share(ActivTicketQR qr, String key) {
        qr.findViewById(R.id.sharebutton).performClick();
        // The share button opens a dialog holding the key field and the send button.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.customerkey)).setText(key);
        dialog.findViewById(R.id.sendbutton).performClick();
    }

    @Test
    public void shareATicket() throws Exception {
        ActivTicketQR qr = firstTicketQR();
        assertEquals("Summit", text(qr.getWindow().getDecorView(), R.id.description_title));
        assertEquals("Three days of training", text(qr.getWindow().getDecorView(), R.id.description));
        // image_count holds one child per gallery image, two here.
        assertEquals(2, ((LinearLayout) qr.findViewById(R.id.image_count)).getChildCount());
        share(qr, "C-77");
        ApiServer.waitFor(() -> shadowOf(qr).peekNextStartedActivity() != null);
        ActivEvents mine = open(ActivEvents.class, shadowOf(qr).getNextStartedActivity());
        waitRows(mine, R.id.listView2, 2);
        // After one ticket is shared, the first row drops from 2X to 1X.
        assertEquals("1X", text(row(mine, R.id.listView2, 0), R.id.qty));
    }

    @Test
    public void shareWithoutKeyShowsTheError() throws Exception {
        ActivTicketQR qr = firstTicketQR();
        // An empty key is refused with an alert, and no screen is started.
        share(qr, "");
        waitAlert("Please enter the customer key");
        assertNull(shadowOf(qr).getNextStartedActivity());
    }
}
