package com.Valrenor.Omnilife;

import adapters.ActionReportsListAdapter;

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

/**
 * List of action reports. Tapping a row opens the screen chosen by that row's Id.
 */
public class ActivActionReports extends ActivFrag
{
	private static final int NEWS_TEMPLATE_ID = 5;
	boolean RequestingNews = false;
	ProgressDialog DialogLoadingNews = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_reports);
		SetupSlideMenu(this);
		
		ImageView fbbutton = (ImageView)findViewById(R.id.img_arrow);
		fbbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				menuToggle(true);
			}
		});	
		
		
		GetNews();
		
		Tracker tracker = ((Global)getApplication()).getTracker();
        tracker.setScreenName("ActionReportsList");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        
        TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText(head_title.getText().toString().toUpperCase());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ClearDialogs();
		// This is only a request, and the runtime may skip the collection.
		Runtime.getRuntime().gc();	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onBackPressed()
	{
		// Back always goes through PushToHome instead of the default finish.
		PushToHome();
	}
	
	private void GetNews()
	{
		// No dialog or request is started once the activity is finishing, and a second request is
		// refused while one is in flight.
		if (RequestingNews || isFinishing()) {
			return;
		}

		// Setup request
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));		
		
		// Show loading box and make request
		DialogLoadingNews = ProgressDialog.show(this, null, null);
		// Cancelling hides the dialog, but RequestingNews stays true until a callback arrives.
		DialogLoadingNews.setCancelable(true);		
		RequestingNews = true;	
		Log.d("news", Omnilife.GetApiPostUrl() + "actionreport");
		client.setTimeout(60000); // Set timeout to 60s
		client.get(Omnilife.GetApiPostUrl() + "actionreport", new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(String rsp)
			{
				if (isDestroyed()) { return; }
				RequestingNews = false;
				Log.d("news", rsp);
								
				ClearDialogs();
				SetNews(rsp);	
			}
	
			@Override
			public void onFailure(Throwable throwable, String rsp) 
			{
				if (isDestroyed()) { return; }
				RequestingNews = false;
				ClearDialogs();
				error(rsp, throwable);
			}
		});
	}
	
	private void ClearDialogs()
	{
		if (DialogLoadingNews != null && DialogLoadingNews.isShowing()) {
			DialogLoadingNews.dismiss();		
		}		
	}
	
	private void SetNews(String rsp)
	{
		final JSONArray newsItems = Utilities.GetJsonArray(rsp);
		// A null or empty array shows nothing and leaves the list as it was.
		if (newsItems != null && newsItems.length() > 0)
		{
			ActionReportsListAdapter adapter = new ActionReportsListAdapter(ActivActionReports.this, R.layout.list_item_action_report_list, newsItems);
			ListView lvNews = (ListView)findViewById(R.id.lv_news);
			lvNews.setAdapter(adapter);
			lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
				{
					JSONObject newsItem = newsItems.getJSONObject(pos);
					
					int row = newsItem.getInt("Id");
					 
					//switch statement to select view based on id of row
					
					switch (row)
					{
						case 1:
							Intent newsIntent1 = new Intent(ActivActionReports.this, ARRoadToBronze.class);
							newsIntent1.putExtra("title", newsItem.getString("Name"));
							startActivity(newsIntent1);
							break;
						// ARTopNetworkers requests report 2 itself, so this case and that URL must
						// stay in step.
						case 2:
							Intent newsIntent2 = new Intent(ActivActionReports.this, ARTopNetworkers.class);
							newsIntent2.putExtra("title", newsItem.getString("Name"));
							startActivity(newsIntent2);
							break;
						case 3:
							Intent newsIntent3 = new Intent(ActivActionReports.this, ARNetworkPurchases.class);
							newsIntent3.putExtra("title", newsItem.getString("Name"));
							startActivity(newsIntent3);
							break;
						case 4:
							Intent newsIntent4 = new Intent(ActivActionReports.this, ARContestBonus.class);
							newsIntent4.putExtra("title", newsItem.getString("Name"));
							startActivity(newsIntent4);
							break;
						case 5:
							Intent newsIntent5 = new Intent(ActivActionReports.this, ARAchievements.class);
							newsIntent5.putExtra("title", newsItem.getString("Name"));
							startActivity(newsIntent5);
							break;
					}
				}
				
			});
		}			
	}
	
}
