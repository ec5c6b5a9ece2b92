/*
 * Lists the available action reports from the "actionreport" endpoint and opens the matching
 * report screen when one is tapped. GetReports sends the request under a RequestingReports guard
 * while a cancellable loading dialog is shown. On success, SetReports parses the body as a JSON
 * array and binds it to the list. Each row's numeric Id picks one of five report activities, and
 * its Name is passed as the "title" extra that the chosen screen shows.
 */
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

public class ActivActionReports extends ActivFrag
{
	boolean RequestingReports = false;
	ProgressDialog DialogLoadingReports = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_reports);
		SetupSlideMenu(this);
		
		ImageView menubutton = (ImageView)findViewById(R.id.img_arrow);
		menubutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				menuToggle(true);
			}
		});	
		
		
		GetReports();
		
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
		// Back is routed to PushToHome instead of the default back handling.
		PushToHome();
	}
	
	private void GetReports()
	{
		// Skips the request if one is already in flight or the activity is closing.
		if (RequestingReports || isFinishing()) {
			return;
		}

		// Setup request
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));		
		
		// Show loading box and make request
		DialogLoadingReports = ProgressDialog.show(this, null, null);
		// Cancelling hides the dialog, but RequestingReports stays true until a callback arrives.
		DialogLoadingReports.setCancelable(true);		
		RequestingReports = true;	
		Log.d("news", Omnilife.GetApiPostUrl() + "actionreport");
		client.setTimeout(60000); // Set timeout to 60s
		client.get(Omnilife.GetApiPostUrl() + "actionreport", new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(String rsp)
			{
				// A destroyed activity stops here before touching views or dialogs.
				if (isDestroyed()) { return; }
				RequestingReports = false;
				Log.d("news", rsp);
								
				ClearDialogs();
				SetReports(rsp);	
			}
	
			@Override
			public void onFailure(Throwable throwable, String rsp) 
			{
				if (isDestroyed()) { return; }
				RequestingReports = false;
				ClearDialogs();
				error(rsp, throwable);
			}
		});
	}
	
	private void ClearDialogs()
	{
		if (DialogLoadingReports != null && DialogLoadingReports.isShowing()) {
			DialogLoadingReports.dismiss();		
		}		
	}
	
	private void SetReports(String rsp)
	{
		// A null or empty array binds nothing, so the list keeps what it showed before.
		final JSONArray reports = Utilities.GetJsonArray(rsp);
		if (reports != null && reports.length() > 0)
		{
			ActionReportsListAdapter adapter = new ActionReportsListAdapter(ActivActionReports.this, R.layout.list_item_action_report_list, reports);
			ListView lvReports = (ListView)findViewById(R.id.lv_news);
			lvReports.setAdapter(adapter);
			lvReports.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
				{
					// The listener reads the final reports array from this call, so positions
					// match the adapter bound here.
					JSONObject report = reports.getJSONObject(pos);
					
					int row = report.getInt("Id");
					 
					//switch statement to select view based on id of row
					
					switch (row)
					{
						case 1:
							Intent reportIntent1 = new Intent(ActivActionReports.this, ARRoadToBronze.class);
							reportIntent1.putExtra("title", report.getString("Name"));
							startActivity(reportIntent1);
							break;
						case 2:
							Intent reportIntent2 = new Intent(ActivActionReports.this, ARTopNetworkers.class);
							reportIntent2.putExtra("title", report.getString("Name"));
							startActivity(reportIntent2);
							break;
						case 3:
							Intent reportIntent3 = new Intent(ActivActionReports.this, ARNetworkPurchases.class);
							reportIntent3.putExtra("title", report.getString("Name"));
							startActivity(reportIntent3);
							break;
						case 4:
							Intent reportIntent4 = new Intent(ActivActionReports.this, ARContestBonus.class);
							reportIntent4.putExtra("title", report.getString("Name"));
							startActivity(reportIntent4);
							break;
						case 5:
							Intent reportIntent5 = new Intent(ActivActionReports.this, ARAchievements.class);
							reportIntent5.putExtra("title", report.getString("Name"));
							startActivity(reportIntent5);
							break;
					}
				}
				
			});
		}			
	}
	
}
