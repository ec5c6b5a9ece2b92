/*
 * Shows a list of news feed items and opens the tapped one in ActivMediaView. The feed is
 * requested on every onResume, with RequestingNews keeping requests from overlapping and a
 * progress dialog shown meanwhile. SetNews then binds the FeedItems array to the list through
 * NewsAdapter, and the click handler reads the same array by position to get the item's id.
 * ClearDialogs closes the dialog on success, on failure and on destroy.
 */
package com.Valrenor.Omnilife;

import adapters.NewsAdapter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONArray;
import dalteza.JSONObject;

import utilities.Utilities;

public class ActivNews extends ActivFrag {
    /**
     * Feed number appended to the feed URL to request the news feed.
     */
    private static final int NEWS_TEMPLATE_ID = 5;
    boolean RequestingNews = false;
    ProgressDialog DialogLoadingNews = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activ_news);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText( head_title.getText().toString().toUpperCase() );
        SetupSlideMenu(this);

        ImageView menubutton = (ImageView) findViewById(R.id.img_arrow);
        menubutton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menuToggle(true);
                    }
                }
        );

        Tracker t = ((Global) getApplication()).getTracker();
        t.setScreenName("NewsList");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still up if the activity is destroyed mid-request.
        ClearDialogs();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the list each time the screen returns to
        // the foreground; each success sets a new adapter.
        GetNews();
    }

    public void onBackPressed() {
        PushToHome();
    }

    private void GetNews() {
        if (!RequestingNews && !isFinishing()) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("session-id", Omnilife.SessionID);
            client.addHeader("app-key", Global.API_KEY);
            // The country value is sent as its string form alongside the session and key headers.
            client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));
            DialogLoadingNews = ProgressDialog.show(this, null, null);
            DialogLoadingNews.setCancelable(true);
            RequestingNews = true;
            Log.d("news", Omnilife.GetApiPostUrl() + "feed/" + String.valueOf(NEWS_TEMPLATE_ID));
            client.setTimeout(60000);
            client.get(Omnilife.GetApiPostUrl() + "feed/" + String.valueOf(NEWS_TEMPLATE_ID), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {
                    // Callbacks after destroy return early. Otherwise the flag is cleared first so
                    // a later onResume can fetch again.
                    if (isDestroyed()) { return; }
                    RequestingNews = false;
                    Log.d("news", content);
                    ClearDialogs();
                    SetNews(content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    if (isDestroyed()) { return; }
                    RequestingNews = false;
                    ClearDialogs();
                    ActivNews.this.error(content, error);
                }
            });
        }
    }

    private void ClearDialogs() {
        // Checking isShowing lets this run from both callbacks and from onDestroy without
        // dismissing a dialog that is already closed.
        if (DialogLoadingNews != null && DialogLoadingNews.isShowing())
            DialogLoadingNews.dismiss();
    }

    private void SetNews(String rsp) {
        final JSONObject jRsp = Utilities.GetJson(rsp);
        final JSONArray newsItems;

        // A response without FeedItems, or with an empty array, leaves the list showing whatever
        // it had before.
        if (jRsp.has("FeedItems"))
        {
            newsItems = jRsp.getJSONArray("FeedItems");
        } else{
            newsItems = null;
        }

        if (newsItems != null && newsItems.length() > 0) {
            NewsAdapter adapter = new NewsAdapter(this, R.layout.list_item_news, newsItems);
            ListView lvNews = (ListView) findViewById(R.id.lv_news);

            lvNews.setAdapter(adapter);

            lvNews.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {

                            // position indexes the same newsItems array bound to the adapter. The
                            // item's Payload is a JSON string parsed here for its id, and when the
                            // parse gives null, nothing opens.
                            JSONObject payload = Utilities.GetJson(newsItems.getJSONObject(position).getString("Payload"));
                            if (payload != null) {
                                Intent viewMediaIntent = new Intent(ActivNews.this, ActivMediaView.class);
                                viewMediaIntent.putExtra("source", "home");
                                viewMediaIntent.putExtra("frommedialibrary", false);
                                viewMediaIntent.putExtra("sourceActivity", ActivNews.class.getSimpleName());
                                viewMediaIntent.putExtra("id", payload.getInt("id"));
                                ActivNews.this.startActivity(viewMediaIntent);
                            }
                        }
                    }
            );
        }
    }
}
