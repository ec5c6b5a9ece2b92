/*
 * Shows a ranked list of networkers fetched from the "actionreport/2" endpoint and lets the user
 * re-order it by tapping column headers. GetReport stores the response rows in the shared
 * sortedarray field, and SetData binds the ListView to whatever that field holds. Each header
 * click replaces sortedarray with the result of sortJsonArray and calls SetData again. A single
 * sortacscending flag is shared by all four headers and flips after every click. Tapping a row
 * opens Dashboard with that row's CustomerId, and ActionAdapter builds each row view.
 */
package com.Valrenor.Omnilife;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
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

public class ARTopNetworkers extends ActivFrag
{
	/**
	 * Blocks overlapping requests: it is set just before the request is sent and cleared in both
	 * callbacks.
	 */
	boolean RequestingReport = false;
	/**
	 * Starts empty, so a header click before the first response has an array to pass, and SetData
	 * then binds nothing because the length is 0.
	 */
	JSONArray sortedarray = new JSONArray();
	
	/**
	 * One direction flag for every column. For example, with the flag true, a click on any header
	 * sorts with true and sets it to false. The next click on a different header then sorts with
	 * false.
	 */
	boolean sortacscending = true;
	
	ProgressDialog DialogLoadingReport = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_top_networkers);
		// Filled by ActivActionReports from the tapped report's Name.
		String name = getIntent().getStringExtra("title");
		SetTitle(name);
		// The response arrives asynchronously, so SetData runs only after the listeners below are
		// in place.
		GetReport();
		
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText(head_title.getText().toString().toUpperCase());
		
		LinearLayout topview = (LinearLayout)findViewById(R.id.topview);
		topview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The last argument is true for the numeric columns (standings and recruits) and
				// false for LastName.
				sortedarray = sortJsonArray(sortedarray, sortacscending, "StandingThisPeriod", true);
				// Only the clicked column's arrow gets true. Arrows are drawn with the direction
				// just used, before the flag flips.
				changearrow(R.id.toparrow, true, sortacscending);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.recruitarrow, false, sortacscending);
				changearrow(R.id.rankarrow, false, sortacscending);
				sortacscending = !sortacscending;
				SetData();
			}
		});
		
		LinearLayout nameview = (LinearLayout)findViewById(R.id.nameview);
		nameview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				sortedarray = sortJsonArray(sortedarray, sortacscending, "LastName", false);
				changearrow(R.id.toparrow, false, sortacscending);
				changearrow(R.id.namearrow, true, sortacscending);
				changearrow(R.id.recruitarrow, false, sortacscending);
				changearrow(R.id.rankarrow, false, sortacscending);
				sortacscending = !sortacscending;
				SetData();
			}
			
		});
		
		LinearLayout recruitsview = (LinearLayout)findViewById(R.id.recruitsview);
		recruitsview.setOnClickListener(new View.OnClickListener()
		{
	
			@Override
			public void onClick(View v) 
			{
				sortedarray = sortJsonArray(sortedarray, sortacscending, "NewRecruitsThisPeriod", true);
				changearrow(R.id.toparrow, false, sortacscending);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.recruitarrow, true, sortacscending);
				changearrow(R.id.rankarrow, false, sortacscending);
				sortacscending = !sortacscending;
				SetData();
			}
			
		});
		
		Button reload = (Button)findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// While a request is in flight, GetReport returns at once, so repeated taps do not
				// start a second request.
				GetReport();
			}
		});
		
		LinearLayout rankview = (LinearLayout)findViewById(R.id.rankview);
		rankview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// This column sorts by last period's standing, which is the value each row shows
				// in prevrank.
				sortedarray = sortJsonArray(sortedarray, sortacscending, "StandingLastPeriod", true);
				changearrow(R.id.toparrow, false, sortacscending);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.recruitarrow, false, sortacscending);
				changearrow(R.id.rankarrow, true, sortacscending);
				sortacscending = !sortacscending;
				SetData();
			}
		});
		
		Tracker tracker = ((Global)getApplication()).getTracker();
        tracker.setScreenName("ActionReport-BestSponsors");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	private void GetReport()
	{
		// Skips the request while the activity is closing, so no dialog is shown on a window that
		// is going away.
		if (RequestingReport || isFinishing()) {
			return;
		}

		// Setup request
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.addHeader("app-country", String.valueOf(Omnilife.CountryEnum));		
		
		// Show loading box and make request
		DialogLoadingReport = ProgressDialog.show(this, null, null);
		// Cancelling only hides the dialog. RequestingReport stays set until a callback arrives, so
		// reload stays blocked until then.
		DialogLoadingReport.setCancelable(true);		
		RequestingReport = true;	
		Log.d("news", Omnilife.GetApiPostUrl() + "actionreport" + "/" + "2");
		client.setTimeout(60000); // Set timeout to 60s
		client.get(Omnilife.GetApiPostUrl() + "actionreport" + "/" + "2", new AsyncHttpResponseHandler() 
		{
			@Override
			public void onSuccess(String rsp)
			{
				if (isDestroyed()) { return; }
				RequestingReport = false;
				Log.d("news", rsp);
				JSONObject jRsp = Utilities.GetJson(rsp);
				// A response without rows keeps sortedarray, as SetData keeps the list that shows it.
				JSONArray rows = jRsp.has("ReportRows") ? jRsp.getJSONArray("ReportRows") : null;
				if (rows != null && rows.length() > 0)
					sortedarray = rows;
				// The dialog is dismissed before the list is rebuilt.
				ClearDialogs();
				SetData();
			}
	
			@Override
			public void onFailure(Throwable throwable, String rsp) 
			{
				if (isDestroyed()) { return; }
				RequestingReport = false;
				ClearDialogs();
				// The list is left as it was before the failed request.
				error(rsp, throwable);
			}
		});
	}
	
	/**
	 * Checks for null and for isShowing, so it can be called from callbacks and from onDestroy in
	 * any order.
	 */
	private void ClearDialogs()
	{
		if (DialogLoadingReport != null && DialogLoadingReport.isShowing()) {
			DialogLoadingReport.dismiss();		
		}		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismisses a dialog that is still showing so it does not outlive the activity's window.
		ClearDialogs();
	}
	
	private void SetData()
	{
		// A null or empty array leaves the current adapter and list untouched.
		if (sortedarray != null && sortedarray.length() > 0)
		{
			// A new adapter is created on every call. The click handler reads the sortedarray
			// field, which is the same array given to this adapter, so row positions match after
			// each sort.
			ActionAdapter adapter = new ActionAdapter(ARTopNetworkers.this, R.layout.list_action_road, sortedarray);
			ListView lvReport = (ListView)findViewById(R.id.listview);
			lvReport.setAdapter(adapter);
			lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					JSONObject row = sortedarray.getJSONObject(position);
					Intent dashboardIntent = new Intent(ARTopNetworkers.this, Dashboard.class);
					dashboardIntent.putExtra("customerid", row.getString("CustomerId"));
					startActivity(dashboardIntent);
				}
			});
		}			
	}

	
	public class ActionAdapter extends JsonAdapter
	{
	
			public static final String KeyThumbnailUrl = "imageurl";
	
			private int ResourceID = -1;		
			private LayoutInflater inflater;
			
			public ActionAdapter(Context context, int resource, JSONArray items) 
			{
				super(context, resource, items);
				inflater = LayoutInflater.from(context);
				// A resource of zero or below keeps ResourceID at -1.
				if (resource > 0) {
					ResourceID = resource;
				}
			}
	
			@Override
			public int getCount() 
			{
				return items.length();
			}
				
			@Override
			public View getView(final int pos, View convertView, ViewGroup parent) 
			{
				// A fresh row is inflated on every call, and convertView is never reused.
				ViewHolder holder = new ViewHolder();
				
				View view = inflater.inflate(R.layout.list_ar_topnetworkers_item, null);
				holder.ImgThumb = (ImageView)view.findViewById(R.id.img);
				holder.Headline = (TextView)view.findViewById(R.id.txt_headline);
				holder.name = (TextView)view.findViewById(R.id.name);
				
				view.setTag(holder);
				JSONObject item = items.getJSONObject(pos);
				
				if (holder.ImgThumb != null) 
				{
					if (item == null)
					{
						return null;
					}
					if (item.has("ImageUrl")) {
						loadimage(holder.ImgThumb, item.getString("ImageUrl"));
					}
				}
				
				// First and last name are shown on two lines.
				holder.name.setText(item.getString("FirstName") + "\n" + item.getString("LastName"));
				
				TextView currentrank = (TextView)view.findViewById(R.id.currentrank);
				currentrank.setText(item.getString("StandingThisPeriod"));
				
				// A lower or equal standing this period counts as up. For example, 3 now and 5
				// before shows the up arrow, and 5 now and 3 before shows the down arrow.
				int thisperiod = item.getInt("StandingThisPeriod");
				int lastperiod = item.getInt("StandingLastPeriod");
				ImageView currentrankarrow = (ImageView)view.findViewById(R.id.currentrankarrow);
				if (thisperiod <= lastperiod)
				{
					//up
					currentrankarrow.setImageResource(R.drawable.arrowrankup);
				}
				else
				{
					//down
					currentrankarrow.setImageResource(R.drawable.arrowrankdown);
				}
				
				TextView newrecruits = (TextView)view.findViewById(R.id.newrecruits);
				// The recruit count follows a plus sign, and each is coloured with HTML font tags.
				String text = "<font color=#75c7d6>+</font> <font color=#ffffff>" + item.getString("NewRecruitsThisPeriod") + "</font>";
				newrecruits.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
				
				TextView prevrank = (TextView)view.findViewById(R.id.prevrank);
				prevrank.setText(item.getString("StandingLastPeriod"));
				
				LinearLayout back = (LinearLayout) view.findViewById(R.id.background);
				// Stripes follow the row position, not the data, so after a sort rows 0, 2, 4
				// still get the first colour.
				if (pos % 2 == 0)
				{	
					//set colour
					back.setBackgroundColor(Color.parseColor("#6a2d91"));
				}
				else
				{
					back.setBackgroundColor(Color.parseColor("#3c1757"));
				}
				
				return view;
			}
			
			private class ViewHolder {
				ImageView ImgThumb;
				TextView Headline;
				TextView name;
			}
	}
	
}
