/*
 * Covers the shop country list with its web view, the language screen and the group-offer screen
 * ActivRGO, all run against an ApiServer loaded from tickets-data.json. assertShop checks the
 * Intent that a choice started, then launches the web view and waits for the PDF it loads. choose
 * clicks a language option and waits for its check mark; offer, tick and buy drive the offer's
 * countdown and its purchase. tick advances the main Looper by one second and turns the timer text
 * into seconds. The server keeps changes made within a test, so a purchase shows up when the same
 * offer is opened again.
 */
package com.Valrenor.Omnilife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import adapters.rgoadapter;
import dalteza.JSONArray;
import dalteza.JSONObject;

/**
 * Shop countries and web view, the language setting and the group offer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopLanguageOfferTest {
    /**
     * Matches the timer text "N Day(s) HH:MM:SS"; "Days?" takes both the singular and the plural,
     * and the two-digit groups require zero-padded fields.
     */
    private static final Pattern TIMER = Pattern.compile("(\\d+) Days? (\\d\\d):(\\d\\d):(\\d\\d)");
    private ApiServer server;

    @Before
    public void start() throws Exception {
        server = ApiServer.on("src/test/resources/tickets-data.json");
        // Lang is a static field that outlives a test, so it is reset here; otherwise a language
        // chosen in one test would change the texts of the next.
        Omnilife.Lang = "en";
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Polls until an alert exists, then returns the newest one for the caller to read or click.
     */
    private static AlertDialog waitAlert() throws Exception {
        ApiServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The choice opens the web view, which loads the PDF of that country and language. */
    private void assertShop(Intent intent, int country, int language, String pdf) throws Exception {
        assertEquals(ActivShopWebview.class.getName(), intent.getComponent().getClassName());
        assertEquals(country, intent.getIntExtra("countryid", -1));
        assertEquals(language, intent.getIntExtra("languageid", -1));
        ActivShopWebview shop = Robolectric.buildActivity(ActivShopWebview.class, intent).setup().get();
        // The web view loads after the activity is set up, so the URL it last loaded is polled
        // until it equals the server URL followed by the PDF name.
        ApiServer.waitFor(() -> (server.url + pdf).equals(shadowOf(shop.webview).getLastLoadedUrl()));
    }

    @Test
    public void countriesOpenTheShop() throws Exception {
        ActivShopCountries shop = Robolectric.buildActivity(ActivShopCountries.class).setup().get();
        final ListView list = shop.findViewById(R.id.listView1);
        ApiServer.waitFor(() -> list.getCount() == 2);
        View mexico = list.getAdapter().getView(1, null, list);
        assertEquals("Mexico", text(mexico, R.id.name_country));

        // Mexico opens the shop directly, with no language dialog, and the shop uses country 2,
        // language 1 and mx-es.pdf.
        list.performItemClick(mexico, 1, 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertShop(shadowOf(shop).getNextStartedActivity(), 2, 1, "mx-es.pdf");

        // Row 0 starts nothing at first; it raises a language choice instead, and item 1 leads to
        // language 1 and us-es.pdf.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNull(shadowOf(shop).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Español", shadowOf(ask).getItems()[1].toString());
        shadowOf(ask).clickOnItem(1);
        assertShop(shadowOf(shop).getNextStartedActivity(), 1, 1, "us-es.pdf");
    }

    private int serverLanguage() throws Exception {
        // Reads the profile straight from the server over HTTP, so the check sees what the
        // language screen posted rather than what the app itself holds.
        try (InputStream in = new URL(server.url + "profile/").openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The profile answer is an array, and LanguageType of its first object is the stored
            // choice: 1 after "de", 0 after "english".
            return new JSONArray(body).getJSONObject(0).getInt("LanguageType");
        }
    }

    private static ActivLanguage choose(int option, final int checked) throws Exception {
        final ActivLanguage screen = Robolectric.buildActivity(ActivLanguage.class).setup().get();
        screen.findViewById(option).performClick();
        // The check mark appears only after the server answers, so its visibility is polled.
        ApiServer.waitFor(() -> screen.findViewById(checked).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void languageChoice() throws Exception {
        ActivLanguage screen = choose(R.id.de, R.id.img_de);
        assertEquals(View.GONE, screen.findViewById(R.id.img_english).getVisibility());
        assertEquals(1, serverLanguage());
        assertTrue(screen.isFinishing());
        // The screen starts a new ActivLanguage and finishes itself, so the chosen language is
        // applied to a fresh screen.
        assertEquals(ActivLanguage.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Lang is first set to the other value so that getlogininfo has to change it; with
        // LanguageType 1 on the server it becomes "us_es", and with 0 it becomes "en".
        Omnilife.Lang = "en";
        Omnilife.getlogininfo(RuntimeEnvironment.getApplication());
        assertEquals("us_es", Omnilife.Lang);

        screen = choose(R.id.english, R.id.img_english);
        assertEquals(View.GONE, screen.findViewById(R.id.img_de).getVisibility());
        assertEquals(0, serverLanguage());
        Omnilife.Lang = "us_es";
        Omnilife.getlogininfo(RuntimeEnvironment.getApplication());
        assertEquals("en", Omnilife.Lang);
    }

    private static ActivRGO offer(int id) throws Exception {
        final ActivRGO rgo = Robolectric.buildActivity(ActivRGO.class, new Intent().putExtra("id", id)).setup().get();
        // The offer loads after a request, and a single row means the answer has been bound.
        ApiServer.waitFor(() -> rgo.adapter.getCount() == 1);
        return rgo;
    }

    private static String participants(ActivRGO rgo) {
        // Row 0 is built fresh from the adapter, so it shows the participant count of the latest
        // load.
        return text(rgo.adapter.getView(0, null, rgo.findViewById(R.id.layout_listview)), R.id.participants);
    }

    /** The timer's text in seconds after the clock has moved one more second. */
    private static long tick(ActivRGO rgo) {
        // One second of looper time runs the countdown's one-second step once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Matcher m = TIMER.matcher(rgo.timerEt.getText().toString());
        assertTrue(rgo.timerEt.getText().toString(), m.matches());
        // Converts days, hours, minutes and seconds to seconds; for example, "1 Days 02:03:04"
        // gives ((1*24+2)*60+3)*60+4 = 93784.
        return ((Long.parseLong(m.group(1)) * 24 + Long.parseLong(m.group(2))) * 60
                + Long.parseLong(m.group(3))) * 60 + Long.parseLong(m.group(4));
    }

    private static void buy(ActivRGO rgo, int pos) {
        rgo.findViewById(R.id.buy_btn).performClick();
        Gallery quantity = rgo.findViewById(R.id.gallery1);
        // Gallery position pos orders pos+1 units: position 1 places "2 order(s)" and raises the
        // participants from 14 to 16.
        quantity.performItemClick(quantity.getAdapter().getView(pos, null, quantity), pos, pos);
        rgo.findViewById(R.id.purchase).performClick();
    }

    @Test
    public void groupOfferCountdownAndPurchase() throws Exception {
        ActivRGO rgo = offer(3);
        View row = rgo.adapter.getView(0, null, rgo.findViewById(R.id.layout_listview));
        assertEquals("Starter Pack", text(row, R.id.description_title));
        assertEquals("14", text(row, R.id.participants));
        assertEquals("(20% off)", text(row, R.id.nextpricedet));
        // a row the list hands back for another offer shows that offer
        JSONArray two = new JSONArray().put(rgo.adapter.getItem(0)).put(new JSONObject(rgo.adapter.getItem(0).toString()).put("Name", "Other Pack"));
        assertEquals("Other Pack", text(new rgoadapter(rgo, 0, two).getView(1, row, rgo.findViewById(R.id.layout_listview)), R.id.description_title));

        // The expiry is parsed as a local date-time in the default time zone, the same way the
        // timer's remaining time is compared here.
        long expires = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse("2060-06-30T18:00:00").getTime();
        long first = tick(rgo);
        // The first reading must lie within 60 seconds of the expiry minus the current time, which
        // allows for the gap between the screen's clock reading and the test's.
        assertTrue(Math.abs(first - (expires - new Date().getTime()) / 1000) < 60);
        // Each further looper second lowers the remaining time by exactly one.
        assertEquals(first - 1, tick(rgo));

        buy(rgo, 1);
        AlertDialog done = waitAlert();
        assertTrue(shadowOf(done).getMessage().toString().contains("2 order(s) placed for Starter Pack"));
        // The positive button ends the screen; reopening offer 3 shows 14 + 2 = 16 participants.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ApiServer.waitFor(rgo::isFinishing);
        assertEquals("16", participants(offer(3)));
    }

    @Test
    public void leavingTheOfferStopsItsCountdown() throws Exception {
        ActivityController<ActivRGO> screen = Robolectric.buildActivity(ActivRGO.class, new Intent().putExtra("id", 3)).setup();
        ActivRGO rgo = screen.get();
        ApiServer.waitFor(() -> rgo.adapter.getCount() == 1);
        long left = tick(rgo);
        screen.pause().stop().destroy();
        // After destroy, one more second leaves the timer text unchanged, so the countdown step no
        // longer runs.
        assertEquals(left, tick(rgo));
    }

    @Test
    public void expiredOfferStopsAtZeroAndRefusesPurchase() throws Exception {
        ActivRGO rgo = offer(4);
        // An offer that has already expired stays at zero, shown with padded fields rather than
        // counting below zero.
        assertEquals(0, tick(rgo));
        assertEquals("0 Days 00:00:00", rgo.timerEt.getText().toString());
        buy(rgo, 0);
        assertTrue(shadowOf(waitAlert()).getMessage().toString().contains("This group offer has expired"));
        // The refused purchase leaves the participant count at 3.
        assertEquals("3", participants(offer(4)));
    }
}
