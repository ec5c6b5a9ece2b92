/*
 * Shows a shop PDF in a WebView. onCreate turns on JavaScript and UTF-8 text in the WebView, then
 * requests product/pdf/{countryid}/{languageid} using the intent extras set by ActivShopCountries
 * and loads the response's "Url". Back leads to the home screen rather than to the previous one. A
 * static helper checks whether any app can view PDFs, and GetMessage fetches a media item by id.
 */
package com.Valrenor.Omnilife;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import dalteza.JSONObject;

import utilities.Utilities;

public class ActivShopWebview extends ActivFrag
{
	public static final String MIME_TYPE_PDF = "application/pdf";
	 /**
	  * True when at least one activity matches a VIEW intent for the PDF MIME type with the
	  * default-only match flag.
	  */
	 public static boolean canDisplayPdf(Context context) 
	{
	    PackageManager packageManager = context.getPackageManager();
	    Intent testIntent = new Intent(Intent.ACTION_VIEW);
	    testIntent.setType(MIME_TYPE_PDF);
	    if (packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) 
	    {
	        return true;
	    } 
	    else 
	    {
	        return false;
	    }
	}
	private ProgressDialog 	dialogGettingMessage;
	private boolean 		GettingMessage = false;
	WebView 				webview;
    TextView 				tvTitle;
    TextView 				tvDetails;
    TextView 				tvText;
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    Runtime.getRuntime().gc();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back leads to the home screen instead of returning to the country list.
		PushToHome();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_pdf);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("utf-8"); 
		// A plain WebViewClient keeps page navigations inside this WebView rather than handing
		// them to a browser.
		webview.setWebViewClient(new WebViewClient());
		// webview must already be assigned here, since the success handler loads the returned URL
		// into it.
		GetPdfFromIntent(getIntent());
		SetupSlideMenu(this);
		
		final ImageView menubutton = (ImageView) findViewById (R.id.img_arrow);
	    menubutton.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
			    menuToggle(true);
			} 
		});
		
		final TextView head_title = (TextView) findViewById (R.id.head_title);
		head_title.setText(head_title.getText().toString().toUpperCase());
	}
 
	@Override
	public void onStart()
	{
	    super.onStart();
	    Tracker tracker = ((Global) this.getApplication()).getTracker();
	    tracker.setScreenName("Shopping");
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	 
	@Override
	public void onStop()
	{
	    super.onStop();
	    
	}
	
	/**
	 * Asks for the PDF of the intent's "countryid" and "languageid" and loads the "Url" field of
	 * the product/pdf response.
	 */
	public void GetPdfFromIntent(Intent incomingIntent)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.setTimeout(1 * 60 * 1000);
		
	    // A missing extra defaults to 0 in the path.
	    client.get(this, Omnilife.GetApiPostUrl() + "product/pdf/" + incomingIntent.getIntExtra("countryid", 0)
	    		+ "/" + incomingIntent.getIntExtra("languageid", 0),new AsyncHttpResponseHandler()
	    {
			@Override
			public void onSuccess(String rsp)
			{
				Log.w("rsp", rsp);
				JSONObject json = Utilities.GetJson(rsp);
				webview.loadUrl(json.getString("Url"));
			}

			@Override
			public void onFailure(Throwable error, String rsp) 
			{
				Log.d("TAG","Failure");
				ActivShopWebview.this.error(rsp, error);
			}
	    });
	}
	
	/**
	 * Returns early when the GettingMessage flag is set or the activity is finishing; otherwise
	 * GETs media/{ID}, without session or key headers, and passes the body to SetMessage.
	 */
	public void GetMessage(int ID)
	{
		if (GettingMessage==true)
			return;
		
		if (isFinishing())
			return;
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Omnilife.GetApiPostUrl() + "media/" + String.valueOf(ID), new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(String rsp)
			{
				Log.d("success get message", rsp);
				SetMessage(rsp);
			}

			@Override
			public void onFailure(Throwable error, String rsp) 
			{
				Log.d("fail get media","fail: " + rsp);
			}
		});
	}
	
	private void SetMessage(String rsp)
	{
		JSONObject rspJson = Utilities.GetJson(rsp);
		if (Utilities.IsValidHttpResponse(rspJson) == false)
			return;
	}
}
