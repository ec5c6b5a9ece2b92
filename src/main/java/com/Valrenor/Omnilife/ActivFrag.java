/*
 * Base activity that the app's screens extend for shared behaviour. Its small helpers look up a
 * view by id to set its text or visibility. error turns a failed request into an alert.
 * sortJsonArray orders report rows, and changearrow marks the sorted column's direction. localized
 * picks strings in the language held in Omnilife.Lang. SetupSlideMenu fills lv_slide_menu from
 * MENU_NAMES and, on a tap, opens the screen at the same index of MENU_SCREENS; menuToggle shows
 * or hides that list.
 */
package com.Valrenor.Omnilife;

import adapters.SlideMenuAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import dalteza.JSONArray;
import dalteza.JSONObject;

/**
 * The base of every screen: view helpers, the alerts, sorting of report rows and the slide menu.
 */
public class ActivFrag extends FragmentActivity {
    /**
     * The slide menu's entries and the screens they open; the blank spacer stays second to last,
     * as SlideMenuAdapter expects.
     */
    private static final String[] MENU_NAMES = {"Home", "News", "Media Library", "Events", "Action Reports", "Shop", " ", "Language"};
    /**
     * Parallel to MENU_NAMES: a tapped row's position indexes this array directly, so both arrays
     * must keep the same length and order. The null slot matches the blank spacer, and a tap on it
     * does nothing.
     */
    private static final Class<?>[] MENU_SCREENS = {Omnilife.class, ActivNews.class, ActivMediaLibrary.class, ActivEvents.class,
            ActivActionReports.class, ActivShopCountries.class, null, ActivLanguage.class};

    /**
     * The id must name a TextView in the current layout; the cast fails for any other view.
     */
    public void Set(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    public void SetTitle(String text) {
        Set(R.id.head_title, text);
    }

    public void ShowView(int id) {
        findViewById(id).setVisibility(View.VISIBLE);
    }

    public void HideView(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    /**
     * Back to the home screen, closing the screens above it.
     */
    public void PushToHome() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses a home screen already in the task and closes every screen
        // above it. finish() also ends this screen when it was not among them.
        Intent home = new Intent(this, Omnilife.class);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
        finish();
    }

    /**
     * Shows the server's text, or the throwable's message where the server sent none.
     */
    public void error(String rsp, Throwable throwable) {
        // An empty or null response body falls back to the throwable's message. When both are
        // missing, the alert shows the null message as given.
        String msg = rsp;
        if ((msg == null || msg.length() == 0) && throwable != null)
            msg = throwable.getMessage();
        Omnilife.alertOk(msg, "Error", this);
    }

    /**
     * Returns a new array ordered by key, as numbers or as text. Rows without the key come first.
     */
    public JSONArray sortJsonArray(JSONArray array, final boolean ascending, final String key, final boolean numeric) {
        // getString gives null both for a missing key and for JSON null, so either kind of row
        // goes to missing. Rows keep their input order within missing.
        List<JSONObject> missing = new ArrayList<JSONObject>();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject row = array.getJSONObject(i);
            if (row.getString(key) == null)
                missing.add(row);
            else
                rows.add(row);
        }
        // With numeric, "9" sorts before "10", whereas the text compare would put "10" first. With
        // numeric set, a value that is not a number throws NumberFormatException out of the sort.
        Collections.sort(rows, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                int order = numeric
                        ? Double.compare(Double.parseDouble(a.getString(key)), Double.parseDouble(b.getString(key)))
                        : a.getString(key).compareToIgnoreCase(b.getString(key));
                // Negating the order gives descending. The rows without the key still come first,
                // because they never enter the sort.
                return ascending ? order : -order;
            }
        });
        JSONArray sorted = new JSONArray();
        for (JSONObject row : missing)
            sorted.put(row);
        for (JSONObject row : rows)
            sorted.put(row);
        return sorted;
    }

    /**
     * The active column's arrow points up or down; an inactive column's arrow hides.
     */
    public void changearrow(int id, boolean active, boolean ascending) {
        ImageView arrow = (ImageView) findViewById(id);
        if (active) {
            // Example: active with ascending false shows arrowrankdown.
            arrow.setImageResource(ascending ? R.drawable.arrowrankup : R.drawable.arrowrankdown);
            arrow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrow's space in the layout, so the column header does not shift
            // when the sort column changes.
            arrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The string in the language that Omnilife.Lang names.
     */
    public String localized(int id) {
        // Any value other than "us_es" uses the device's own locale.
        if (!"us_es".equals(Omnilife.Lang))
            return getString(id);
        // A copy of the current configuration with only the locale changed, so that the other
        // resource qualifiers still apply.
        Configuration spanish = new Configuration(getResources().getConfiguration());
        spanish.setLocale(new Locale("es"));
        return createConfigurationContext(spanish).getString(id);
    }

    public void SetupSlideMenu(final Activity activity) {
        JSONArray entries = new JSONArray();
        for (String name : MENU_NAMES) {
            JSONObject entry = new JSONObject();
            entry.put("name", name);
            // Every entry gets img 0; SlideMenuAdapter decides what that shows.
            entry.put("img", 0);
            entries.put(entry);
        }
        ListView menu = (ListView) activity.findViewById(R.id.lv_slide_menu);
        menu.setAdapter(new SlideMenuAdapter(activity, R.layout.list_menu_section, entries));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (MENU_SCREENS[position] == null)
                    return;
                // Hides the slide menu on this screen before the next screen starts.
                menuToggle(false);
                Intent screen = new Intent(activity, MENU_SCREENS[position]);
                // A screen already in the task is brought forward and the screens above it closed,
                // so repeated menu taps do not pile up copies.
                screen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(screen);
            }
        });
    }

    public void menuToggle(boolean show) {
        // GONE removes the list from layout, so the content beneath takes its space.
        findViewById(R.id.lv_slide_menu).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
