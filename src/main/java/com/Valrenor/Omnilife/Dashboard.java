/*
 * Screen that lists one customer's rank requirements. onCreate sets the layout, starts the request
 * and records a screen view with the app's shared tracker. GetDashboard sends the session, key and
 * country headers that every API call carries. When the response arrives it hides the progress
 * view and either fills lv_dashboard through RankingAdapter or shows the error alert from
 * ActivFrag.
 */
package com.Valrenor.Omnilife;

import adapters.RankingAdapter;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONArray;

import utilities.Utilities;

/**
 * The rank requirements of the customer in the string extra "customerid" (GET dashboard/<id>).
 */
public class Dashboard extends ActivFrag {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        // Upper-cases whatever title the layout already holds, rather than setting a new one.
        head_title.setText(head_title.getText().toString().toUpperCase());

        GetDashboard(getIntent().getStringExtra("customerid"));

        Tracker t = ((Global) getApplication()).getTracker();
        t.setScreenName("Dashboard");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void GetDashboard(String customerid) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("session-id", Omnilife.SessionID);
        client.addHeader("app-key", Global.API_KEY);
        client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));
        // The timeout is in milliseconds, so a slow server has a full minute before onFailure
        // runs.
        client.setTimeout(60000);
        client.get(Omnilife.GetApiPostUrl() + "dashboard/" + customerid, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String rsp) {
                // The progress view is hidden on both success and failure, so it never stays up
                // once the request ends.
                HideView(R.id.progress);
                JSONArray requirements = Utilities.GetJsonArray(rsp);
                // When GetJsonArray gives null, the list is left empty and no alert is shown.
                if (requirements != null)
                    ((ListView) findViewById(R.id.lv_dashboard)).setAdapter(new RankingAdapter(Dashboard.this, R.layout.list_ranking_item, requirements));
            }

            @Override
            public void onFailure(Throwable throwable, String rsp) {
                HideView(R.id.progress);
                error(rsp, throwable);
            }
        });
    }
}
