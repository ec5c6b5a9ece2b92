/*
 * Launcher activity, which also holds the app's shared state in statics: the session id, country,
 * language, current user and cached media lists. onCreate restores the session, language and
 * country from preferences before building the slide menu and home timeline. savelogininfo writes
 * the same three values back. GetApiPostUrl and alertOk are helpers that the other screens use for
 * requests and dialogs.
 */
package com.Valrenor.Omnilife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dalteza.JSONArray;

import fragments.TimelineFragment;

import objects.User;

public class Omnilife extends ActivFrag {
    /**
     * Sent as the session-id header on API requests; it starts empty until restored from
     * preferences or set after a login.
     */
    public static String SessionID = "";
    /**
     * The numeric country that requests send in the app-country header.
     */
    public static int CountryEnum = 1;
    /**
     * "en" or "us_es".
     */
    public static String Lang = "en";
    /**
     * Keeps the User defaults until GET profile/ replaces it.
     */
    public static User CurrentUser = new User();
    public static JSONArray FeaturedMedia = null;
    public static JSONArray ContentSectionList = null;

    private static final String PREFS_LOGIN = "logininfo";

    /**
     * The launcher: the home timeline under the slide menu.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout and menu are built, so that they see the stored language and
        // session.
        getlogininfo(this);
        setContentView(R.layout.activity_omnilife);
        SetupSlideMenu(this);
        // After re-creation the fragment manager restores the timeline by itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.timeline_container, new TimelineFragment()).commit();

        Tracker t = ((Global) getApplication()).getTracker();
        t.setScreenName("Home");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public interface alertOkListener {
        void OnOk();
    }

    /**
     * The API's base address, always ending in "/".
     */
    public static String GetApiPostUrl() {
        // Example: a configured "api" gives "api/", and "api/" stays as it is, so callers can
        // append paths such as "dashboard/".
        return Global.API_URL.endsWith("/") ? Global.API_URL : Global.API_URL + "/";
    }

    public static void getlogininfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE);
        // Each default is the field's current value, so a key missing from the preferences leaves
        // that field unchanged.
        SessionID = prefs.getString("SessionID", SessionID);
        Lang = prefs.getString("Lang", Lang);
        CountryEnum = prefs.getInt("CountryEnum", CountryEnum);
    }

    public static void savelogininfo(Context context) {
        context.getSharedPreferences(PREFS_LOGIN, Context.MODE_PRIVATE).edit()
                .putString("SessionID", SessionID)
                .putString("Lang", Lang)
                .putInt("CountryEnum", CountryEnum)
                .apply();
    }

    public static void alertOk(String msg, String title, Context context) {
        alertOk(msg, title, context, null);
    }

    public static void alertOk(String msg, String title, Context context, final alertOkListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The plain alertOk passes null, so OK then only closes the dialog.
                        if (listener != null)
                            listener.OnOk();
                    }
                })
                .show();
    }
}
