/*
 * Shows a list of customers with name and a four-square progress bar for WholesalerPoints, fetched
 * from the actionreport/1 endpoint with the session, app-key and country headers. A successful
 * response puts ReportRows into sortedarray, and SetData binds it to the ListView through
 * ActionAdapter. Two header views sort the same array by LastName or WholesalerPoints, using one
 * shared direction flag that flips after each sort, then call SetData again. Tapping a row opens
 * Dashboard with that row's CustomerId. RequestingReport and the progress dialog are set when a
 * request starts and cleared in either callback, which keeps to one request at a time.
 */
package com.Valrenor.Omnilife;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONArray;
import dalteza.JSONObject;
import dalteza.JsonAdapter;

import utilities.Utilities;

public class ARRoadToBronze extends ActivFrag {
    /**
     * Set to true when a request starts and back to false only in a callback; GetReport checks it,
     * so reload taps during a pending request do nothing.
     */
    boolean RequestingReport = false;
    /**
     * Rows now shown. It starts empty, so a sort before the first response does nothing visible;
     * each reassignment is followed by SetData, which keeps item clicks aligned with the rows
     * shown.
     */
    JSONArray sortedarray = new JSONArray();
    /**
     * One direction shared by both columns; a click sorts with the current value and then flips
     * it, so clicking name then period sorts first with true, then with false.
     */
    boolean sortacscending = true;
    /**
     * Kept so ClearDialogs can dismiss it from either callback or onDestroy; null until the first
     * request.
     */
    ProgressDialog DialogLoadingReport = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar_road_to_bronze);

        String name = getIntent().getStringExtra("title");

        SetTitle(name);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        // Uppercases whatever text the header view already holds when the layout is set.
        head_title.setText(head_title.getText().toString().toUpperCase());

        // The first fetch starts before the listeners are attached; its rows are applied later in
        // onSuccess.
        GetReport();

        LinearLayout nameview = (LinearLayout) findViewById(R.id.nameview);
        nameview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sorts with the current direction and marks only the name arrow active; the flip
                // follows, so the next click on either header reverses the order.
                sortedarray = sortJsonArray(sortedarray, sortacscending, "LastName", false);
                changearrow(R.id.namearrow, true, sortacscending);
                changearrow(R.id.periodarrow, false, sortacscending);

                sortacscending = !sortacscending;
                SetData();
            }
        });

        LinearLayout periodview = (LinearLayout) findViewById(R.id.periodview);
        periodview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern keyed on WholesalerPoints, which also drives the check squares in
                // each row.
                sortedarray = sortJsonArray(sortedarray, sortacscending, "WholesalerPoints", true);
                changearrow(R.id.namearrow, false, sortacscending);
                changearrow(R.id.periodarrow, true, sortacscending);

                sortacscending = !sortacscending;
                SetData();
            }
        });

        Button reload = (Button) findViewById(R.id.reload);
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GetReport();
            }
        });

        // this is for Google Analytics
        Tracker t = ((Global) getApplication()).getTracker();
        t.setScreenName("ActionReport-RoadToBronze");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void GetReport() {
        if (!RequestingReport && !isFinishing()) {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("session-id", Omnilife.SessionID);
            client.addHeader("app-key", Global.API_KEY);
            client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));
            // The dialog can be cancelled by the user, but that does not stop the request;
            // RequestingReport stays true until a callback runs.
            DialogLoadingReport = ProgressDialog.show(this, null, null);
            DialogLoadingReport.setCancelable(true);
            RequestingReport = true;
            Log.d("news", Omnilife.GetApiPostUrl() + "actionreport/1");
            // 60 * 1000 = 60000 ms, so the request may take up to 60 seconds.
            client.setTimeout(60 * 1000);
            client.get(Omnilife.GetApiPostUrl() + "actionreport/1", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String rsp) {
                    // Once the activity is destroyed the callback leaves at once without touching
                    // flags, dialogs or views; onDestroy has already dismissed the dialog.
                    if (isDestroyed()) { return; }
                    RequestingReport = false;
                    Log.d("news", rsp);
                    ClearDialogs();

                    JSONObject jRsp = Utilities.GetJson(rsp);
                    // A response without rows keeps sortedarray, as SetData keeps the list that shows it.
                    JSONArray rows = jRsp.has("ReportRows") ? jRsp.getJSONArray("ReportRows") : null;
                    if (rows != null && rows.length() > 0)
                        sortedarray = rows;

                    SetData();
                }

                @Override
                public void onFailure(Throwable throwable, String rsp) {
                    if (isDestroyed()) { return; }
                    RequestingReport = false;
                    ClearDialogs();

                    // The raw response body and the throwable are both passed to error.
                    error(rsp, throwable);
                }
            });
        }
    }

    private void ClearDialogs() {
        if (DialogLoadingReport != null && DialogLoadingReport.isShowing())
            DialogLoadingReport.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog still showing when the activity is destroyed, so it is not left
        // attached to a dead window.
        ClearDialogs();
    }

    /**
     * Builds a fresh adapter and click listener on every call, so each sort or new response
     * redraws the list from position 0.
     */
    private void SetData() {
        if (sortedarray != null && sortedarray.length() > 0) {
            ActionAdapter adapter = new ActionAdapter(ARRoadToBronze.this, R.layout.list_action_road, sortedarray);
            ListView lvReport = (ListView) findViewById(R.id.listview);
            lvReport.setAdapter(adapter);
            lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View currentView, int position, long id) {
                    // Reads the field at click time; since sortedarray and the adapter are
                    // replaced together in SetData, position points at the row that was tapped.
                    JSONObject row = sortedarray.getJSONObject(position);
                    Intent dashboardIntent = new Intent(ARRoadToBronze.this, Dashboard.class);
                    dashboardIntent.putExtra("customerid", row.getString("CustomerId"));
                    startActivity(dashboardIntent);
                }
            });
        }
    }

    public class ActionAdapter extends JsonAdapter {
        /**
         * JSON key for thumbnail URL.
         */
        public static final String KeyThumbnailUrl = "imageurl";

        private int ResourceID = -1;

        /**
         * Internal inflater for efficient view generation.
         */
        private LayoutInflater inflater;

        public ActionAdapter(Context context, int resource, JSONArray items) {
            super(context, resource, items);

            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
            if (resource > 0)
                ResourceID = resource;
        }

        @Override
        public int getCount() {
            // The count follows the array's current length.
            return items.length();
        }

        // ** getView() ** View population **
        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // Every row is inflated anew; the holder is only attached as the row's tag.
            ViewHolder holder = new ViewHolder();

            // Each row is inflated from list_action_road, the same layout SetData passes in.
            convertView = inflater.inflate(R.layout.list_action_road, null);

            holder.ImgThumb = (ImageView) convertView.findViewById(R.id.img);
            holder.Headline = (TextView) convertView.findViewById(R.id.txt_headline);
            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
            JSONObject item = items.getJSONObject(pos);

            if (holder.ImgThumb != null) {
                if (item == null)
                    return null;

                if (item.has("ImageUrl"))
                    loadimage(holder.ImgThumb, item
                            .getString("ImageUrl"));
            }

            holder.name.setText(item
                    .getString("FirstName")
                    + "\n" + item.getString("LastName"));

            // Read as an int because the squares below are chosen by comparing it with fixed
            // thresholds.
            int points = item.getInt("WholesalerPoints");

            ImageView check1 = (ImageView) convertView.findViewById(R.id.check1);
            ImageView check2 = (ImageView) convertView.findViewById(R.id.check2);
            ImageView check3 = (ImageView) convertView.findViewById(R.id.check3);
            ImageView check4 = (ImageView) convertView.findViewById(R.id.check4);

            LinearLayout back = (LinearLayout) convertView.findViewById(R.id.background);
            // The stripe comes from position, not data: positions 0, 2, 4 get the first color and
            // 1, 3, 5 the second, so sorting keeps the stripes alternating.
            if (pos % 2 == 0)
                back.setBackgroundColor(Color.parseColor("#6a2d91"));
            else
                back.setBackgroundColor(Color.parseColor("#3c1757"));

            // Each full 1000 points lights one more square, left to right, up to four: 999 or any
            // negative value leaves all off, 2500 lights check1 and check2, and 4000 or more
            // lights all four. Each branch sets all four images.
            if (points < 1000) {
                check1.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
                check2.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
                check3.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
                check4.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
            } else if (points >= 1000 && points < 2000) {
                check1.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check2.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
                check3.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
                check4.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
            } else if (points >= 2000 && points < 3000) {
                check1.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check2.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check3.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
                check4.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
            } else if (points >= 3000 && points < 4000) {
                check1.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check2.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check3.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check4.setImageDrawable(getResources().getDrawable(R.drawable.pointssquareoff));
            } else if (points >= 4000) {
                check1.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check2.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check3.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
                check4.setImageDrawable(getResources().getDrawable(R.drawable.pointssquare));
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView ImgThumb;
            TextView Headline;
            TextView name;
        }
    }
}
