/*
 * Shows one media item in an image, a title, a text and a details view. onCreate fills them from
 * the launching intent's thumburl, text and details extras, and closes the screen when there are
 * no extras. GetMessage can instead fetch media/{ID}, after which SetMessage fills all four views,
 * including the text view that the intent path leaves unset.
 */
package com.Valrenor.Omnilife;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONObject;

import utilities.Utilities;

public class ActivMessageView extends ActivFrag {
    TextView tvTitle;
    TextView tvText;
    TextView tvDetails;
    private boolean GettingMessage = false;
    private ProgressDialog dialogGettingMessage;
    ImageView imgNews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activ_message_view);

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText(head_title.getText().toString().toUpperCase());

        imgNews = (ImageView) findViewById(R.id.img_featured_media);

        tvTitle = (TextView) findViewById(R.id.txt_featured_media_title);
        tvText = (TextView) findViewById(R.id.txt_featured_media_text);
        tvDetails = (TextView) findViewById(R.id.txt_featured_media_details);

        GetMessageFromIntent(getIntent());
        
        Tracker t = ((Global)getApplication()).getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public void GetMessageFromIntent(Intent incomingIntent) {
        // With no intent or no extras there is nothing to show, so the activity finishes and the
        // views are left untouched.
        if (incomingIntent == null || incomingIntent.getExtras() == null) {
            finish();
            return;
        }

        Utilities.LoadImage(this, imgNews, incomingIntent.getStringExtra("thumburl"));
        tvTitle.setText(incomingIntent.getStringExtra("text"));
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText( head_title.getText().toString().toUpperCase() );
        tvDetails.setText(incomingIntent.getStringExtra("details"));
    }


    public void GetMessage(int ID) {
        // No request is started once the activity is finishing.
        if (!GettingMessage && !isFinishing()) {
            AsyncHttpClient client = new AsyncHttpClient();

            client.setTimeout(60000);

            client.get(Omnilife.GetApiPostUrl() + "media/" + String.valueOf(ID), new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String content) {

                    Log.d("success get message", content);
                    // The body goes to SetMessage, which checks it before use; a failure is only
                    // logged and leaves the views as they are.
                    ActivMessageView.this.SetMessage(content);
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    Log.d("fail get media", "fail: " + content);
                }
            });
        }
    }

    private void SetMessage(String rsp) {
        JSONObject obj = Utilities.GetJson(rsp);
        // A response that IsValidHttpResponse rejects leaves every view unchanged.
        if (!Utilities.IsValidHttpResponse(obj))
            return;
        Utilities.LoadImage(this, imgNews, obj.getString("thumburl"));
        tvTitle.setText(obj.getString("headline"));
        tvText.setText(obj.getString("subject"));
        tvDetails.setText(obj.getString("nohtmlbody"));
    }


} // end class
