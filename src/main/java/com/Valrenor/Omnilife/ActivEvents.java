/*
 * Shows two tabs on one screen: a list of events from the /event endpoint and the customer's
 * tickets from /customerticket, each in its own ListView with one shared progress view. Both tabs
 * share the dataarray field. A tab switch resets it to an empty array and binds it so the list
 * clears, then starts the fetch, whose success handler replaces dataarray and binds it again. The
 * frompurchase extra picks which tab is shown first. Tapping a row passes that row's JSON as a
 * string to either the event details screen or the ticket QR screen.
 */
package com.Valrenor.Omnilife;

import adapters.eventsadapter;
import adapters.ticketsadapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import dalteza.JSONArray;
import dalteza.JSONObject;

import utilities.Utilities;

public class ActivEvents extends ActivFrag {
    /**
     * Holds the rows of whichever list was last bound. It is set to a fresh empty array before
     * each fetch and then replaced by the parsed response, which is null when GetJsonArray returns
     * null.
     */
    public JSONArray dataarray;
    public JSONArray requiredproducts;
    public JSONObject selecteditem;
    public JSONObject requiredresponse;
    public int selecteditemqty;
    public View popup;
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private boolean popupvisible = false;


    @Override
    public void onBackPressed() {
        // Back is handed to PushToHome instead of the default Activity behavior.
        PushToHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This only requests a collection; the runtime may run it later or not at all.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activ_ticketing);
        ImageView menubutton= (ImageView) findViewById(R.id.img_arrow);
        menubutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuToggle(true);
            }
        });
        SetupSlideMenu(this);
        dataarray = new JSONArray();
        Set(R.id.head_title, getString(R.string.events));

        selecteditem = new JSONObject();

        // The title is set from the string resource, then read back and uppercased, so the shown
        // text is always in capitals.
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(head_title.getText().toString().toUpperCase());

        // Defaults to false, so a launch without the extra opens the events tab.
        boolean frompurchase = getIntent().getBooleanExtra("frompurchase", false);
        if(frompurchase){
            Set(R.id.head_title, "My Tickets");
            ImageView img1 = (ImageView) findViewById(R.id.img1);
            TextView txt1 = (TextView) findViewById(R.id.txt1);
            ImageView img2 = (ImageView) findViewById(R.id.img2);
            TextView txt2 = (TextView) findViewById(R.id.txt2);

            // Swaps the tab icons and colors to mark the tickets tab as selected, the same styling
            // the tab2 click applies.
            img1.setImageDrawable(getResources().getDrawable(R.drawable.shopgray2));
            img2.setImageDrawable(getResources().getDrawable(R.drawable.cartblue2));

            txt1.setTextColor(Color.parseColor("#929292"));
            txt2.setTextColor(Color.parseColor("#3c7898"));

            // The list is cleared with an empty array before the request so old rows are not shown
            // while tickets load; getTickets then swaps list visibility and shows progress.
            dataarray= new JSONArray();
            setTickets();
            getTickets();

        } else{

            getEvents();
        }

        // Tab listeners are attached in both branches, so the user can switch tabs whichever tab
        // was shown first.
        setClicks();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onStart() {
        super.onStart();
        // A screen view is sent on every start, including returns from the details and QR screens,
        // not only on creation.
        Tracker t = ((Global) getApplication()).getTracker();
        t.setScreenName("EventsList");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void getEvents() {

        // Only one of the two lists is visible at a time, and the progress view stays up until
        // either callback hides it.
        HideView(R.id.listView2);
        ShowView(R.id.listView1);
        ShowView(R.id.progress);
        AsyncHttpClient client = new AsyncHttpClient();
        // Both headers are read from static fields at call time, so the session id must already be
        // set when this runs.
        client.addHeader("session-id", Omnilife.SessionID);
        client.addHeader("app-key", Global.API_KEY);
        client.get(Omnilife.GetApiPostUrl() + "/event", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String rsp) {

                Log.w("rsp", rsp);

                HideView(R.id.progress);
                // On success the shared array is replaced. If parsing yields null, setEvents is
                // skipped and the list keeps its previous adapter.
                dataarray = Utilities.GetJsonArray(rsp);
                if (dataarray != null)
                    setEvents();
            }

            @Override
            public void onFailure(Throwable throwable, String rsp) {
                Log.d("TAG", "Failure");
                HideView(R.id.progress);
                // The raw response text is used as the alert message.
                Omnilife.alertOk(rsp, "Error", ActivEvents.this);
            }
        });

    }

    protected void setEvents() {

        ListView lv = (ListView) findViewById(R.id.listView1);
        // Each call builds a new adapter and installs a new click listener in place of the
        // previous ones, so binding again never stacks listeners.
        eventsadapter adapter = new eventsadapter(ActivEvents.this, R.layout.list_event_item, dataarray);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent theintent = new Intent(ActivEvents.this, ActivTicketDetails.class);
                // The row's own item, which a late answer for the other tab cannot replace, is
                // handed over as a JSON string under "data" for the next screen to parse.
                theintent.putExtra("data", adapter.getItem(position).toString());
                startActivity(theintent);
            }
        });
    }


    public void getTickets() {

        // Mirrors getEvents for the tickets list: it hides listView1 and shows listView2 with
        // progress before the request.
        HideView(R.id.listView1);
        ShowView(R.id.listView2);
        ShowView(R.id.progress);
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("session-id", Omnilife.SessionID);
        client.addHeader("app-key", Global.API_KEY);
        client.get(Omnilife.GetApiPostUrl() + "/customerticket", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String rsp) {

                Log.w("tickets", rsp);
                HideView(R.id.progress);
                // Both tabs write this same field, so whichever request answers last sets
                // dataarray. On a null parse, setTickets is skipped.
                dataarray = Utilities.GetJsonArray(rsp);
                if (dataarray != null)
                    setTickets();
            }

            @Override
            public void onFailure(Throwable throwable, String rsp) {
                Log.d("TAG", "Failure");
                HideView(R.id.progress);
                Omnilife.alertOk(rsp, "Error", ActivEvents.this);
            }
        });

    }

    protected void setTickets() {

        ListView lv = (ListView) findViewById(R.id.listView2);
        // Bound to the ticket row layout; rows here open the QR screen rather than the details
        // screen.
        ticketsadapter adapter = new ticketsadapter(ActivEvents.this, R.layout.list_ticket_item, dataarray);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent theintent = new Intent(ActivEvents.this, ActivTicketQR.class);
                // Passes the tapped row's JSON as a string under "data", the same key the events
                // list uses.
                theintent.putExtra("data", adapter.getItem(position).toString());
                startActivity(theintent);
            }
        });
    }


    private void setClicks(){
        // The views are final so both anonymous tab listeners can capture them, and each tab click
        // restyles all four.
        final ImageView img1 = (ImageView) findViewById(R.id.img1);
        final TextView txt1 = (TextView) findViewById(R.id.txt1);
        final ImageView img2 = (ImageView) findViewById(R.id.img2);
        final TextView txt2 = (TextView) findViewById(R.id.txt2);

        LinearLayout tab1 = (LinearLayout) findViewById(R.id.tab1);
        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set(R.id.head_title, "Events");

                TextView head_title = (TextView) findViewById(R.id.head_title);
                head_title.setText(head_title.getText().toString().toUpperCase());

                img1.setImageDrawable(getResources().getDrawable(R.drawable.shopblue2));
                img2.setImageDrawable(getResources().getDrawable(R.drawable.cartgray2));

                // #3c7898 marks the selected tab and #929292 the other; the tab2 click applies the
                // same pair reversed.
                txt1.setTextColor(Color.parseColor("#3c7898"));
                txt2.setTextColor(Color.parseColor("#929292"));

                // Clearing and binding before getEvents empties the list at once, and the response
                // then fills it.
                dataarray= new JSONArray();
                setEvents();

                getEvents();
            }
        });

        LinearLayout tab2 = (LinearLayout) findViewById(R.id.tab2);
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Set(R.id.head_title, "My Tickets");

                TextView head_title = (TextView) findViewById(R.id.head_title);
                head_title.setText(head_title.getText().toString().toUpperCase());

                img1.setImageDrawable(getResources().getDrawable(R.drawable.shopgray2));
                img2.setImageDrawable(getResources().getDrawable(R.drawable.cartblue2));

                txt1.setTextColor(Color.parseColor("#929292"));
                txt2.setTextColor(Color.parseColor("#3c7898"));

                // Same clear-then-fetch order as the events tab, applied to the tickets list.
                dataarray= new JSONArray();
                setTickets();

                getTickets();
            }
        });
    }

    private void getData() {

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("session-id", Omnilife.SessionID);
        client.addHeader("app-key", Global.API_KEY);

        client.get(Omnilife.GetApiPostUrl() + "/events", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String rsp) {
                dataarray = Utilities.GetJsonArray(rsp);
                if (dataarray != null)
                    setData();
            }

            @Override
            public void onFailure(Throwable throwable, String rsp) {
                Log.d("TAG", "Failure");
            }
        });

    }

    protected void setData() {


    }

}
