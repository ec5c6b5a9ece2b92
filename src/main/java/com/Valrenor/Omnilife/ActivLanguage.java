/*
 * Lets the user pick English or Spanish. A check image marks the language held in Omnilife.Lang,
 * and tapping an option shows progress and sends the matching LanguageType number to the
 * profile/updatelanguage endpoint. On success, Lang is updated, the activity restarts itself from
 * its own intent with animations off, and savelogininfo is called. On failure, the progress is
 * hidden and error reports the response. Back leaves for the Omnilife home activity with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.Valrenor.Omnilife;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import objects.LanguageType;

public class ActivLanguage extends ActivFrag {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activ_language);

        TextView english = (TextView) findViewById(R.id.english);
        TextView spanish = (TextView) findViewById(R.id.de);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(head_title.getText().toString().toUpperCase());

        // Only the exact value "en" selects the English mark; any other Lang, including null,
        // marks the second option.
        if ("en".equals(Omnilife.Lang)) {
            findViewById(R.id.img_english).setVisibility(View.VISIBLE);
            findViewById(R.id.img_de).setVisibility(View.GONE);
        } else {
            findViewById(R.id.img_english).setVisibility(View.GONE);
            findViewById(R.id.img_de).setVisibility(View.VISIBLE);
        }

        english.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown before the request and hidden in both callbacks.
                ShowView(R.id.progress);
                updateLanguage("en");
            }
        });

        spanish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShowView(R.id.progress);
                updateLanguage("us_es");
            }
        });

        // The screen view is sent from onCreate, so it fires again each time a language change
        // restarts the activity.
        Tracker tracker = ((Global) getApplication()).getTracker();
        tracker.setScreenName("EditAppLanguageSettings");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void updateLanguage(final String language) {

        // Maps the code to the LanguageType number the endpoint expects: "us_es" is ES (1) and
        // "en" is EN (0). Any other code falls through as EN. For example, "us_es" requests
        // .../profile/updatelanguage/1.
        int langenum = LanguageType.EN;

        if (language.equalsIgnoreCase("us_es")) {
            langenum = LanguageType.ES;
        } else if (language.equalsIgnoreCase("en")) {
            langenum = LanguageType.EN;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("session-id", Omnilife.SessionID);
        client.addHeader("app-key", Global.API_KEY);

        // Timeout of 60000 ms, that is 60 seconds, for this request.
        client.setTimeout(60000);

        // The activity is passed as the request context, which the library can use to cancel
        // requests by context.
        client.get(this, Omnilife.GetApiPostUrl() + "profile/updatelanguage/" + langenum, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String rsp) {
                Log.d("feed", rsp);
                HideView(R.id.progress);

                // Restart this activity without animation so the new language is applied
                if (language.equalsIgnoreCase("us_es")) {

                    // Lang and the check images are updated before the restart; the new instance
                    // reads Lang in onCreate to choose its mark.
                    Omnilife.Lang = "us_es";
                    findViewById(R.id.img_english).setVisibility(View.GONE);
                    findViewById(R.id.img_de).setVisibility(View.VISIBLE);

                    // Reusing getIntent keeps the original extras. The no-animation flag and the
                    // overridePendingTransition(0, 0) calls around finish suppress both the exit
                    // and the enter transitions.
                    Intent intent = getIntent();
                    overridePendingTransition(0, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();

                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    // Runs after Lang is assigned, so it is called with the new value already in
                    // place.
                    Omnilife.savelogininfo(ActivLanguage.this);

                } else if (language.equalsIgnoreCase("en")) {

                    Omnilife.Lang = "en";
                    findViewById(R.id.img_english).setVisibility(View.VISIBLE);
                    findViewById(R.id.img_de).setVisibility(View.GONE);

                    Intent intent = getIntent();
                    overridePendingTransition(0, 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    finish();

                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    Omnilife.savelogininfo(ActivLanguage.this);

                }

            }

            @Override
            public void onFailure(Throwable t, String rsp) {
                HideView(R.id.progress);

                // Both the response text and the throwable go to the inherited error method.
                error(rsp, t);
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first. RestartHomeActivity then starts Omnilife with
        // CLEAR_TOP, which removes activities above an existing Omnilife instance in the task.
        super.onBackPressed();
        RestartHomeActivity();
    }

    private void RestartHomeActivity() {
        Intent intent = new Intent(this, Omnilife.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.finish();
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }

}
