/*
 * Shows one action report as a list of people that can be sorted and reloaded, and opens a
 * person's dashboard when a row is tapped. onCreate sets the title, starts GetReport and wires
 * four header views. Each header re-sorts the shared sortedarray field and rebuilds the list
 * through SetData. GetReport uses RequestingReport to keep requests from overlapping, and on
 * success swaps in the response's ReportRows before calling SetData. Every SetData call builds a
 * fresh ActionAdapter over sortedarray, and a tap reads the same array by position to launch
 * Dashboard.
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

public class ARAchievements extends ActivFrag 
{
	/**
	 * Report number added to the actionreport path, so the request path ends in "actionreport/5".
	 */
	private static final int REPORT_ID = 5;
	
	/**
	 * Set when a request is sent and cleared by either callback; while it is set, GetReport does
	 * nothing, so onCreate and the reload button cannot start a second request.
	 */
	boolean RequestingReport = false;
	/**
	 * Rows now shown; the sort handlers, SetData and the row click listener all read this field,
	 * so a list position is an index into it. It starts empty, so a sort click before data arrives
	 * works on an empty array.
	 */
	JSONArray sortedarray = new JSONArray();
	/**
	 * One direction flag shared by all four columns, flipped after every sort: a name click sorts
	 * with true and leaves false, so a following discount click sorts with false.
	 */
	boolean sortacscending = true;
	ProgressDialog DialogLoadingReport = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_achievements);
		
		String name = getIntent().getStringExtra("title");
		
		SetTitle(name);
		
		TextView head_title = (TextView)findViewById(R.id.head_title);
		// Upper-cases whatever text the layout put in the header.
		head_title.setText(head_title.getText().toString().toUpperCase());

		// The response comes back later through a callback, so sortedarray stays empty until then.
		GetReport();
		
		//=============listeners for sort options====================
		
		LinearLayout nameview = (LinearLayout)findViewById(R.id.nameview);
		nameview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The last argument is false for this column and true for the discount, rank and
				// period columns.
				sortedarray = sortJsonArray(sortedarray, sortacscending,"LastName", false);
				// The arrows are set with the direction just used, before the flag flips, so they
				// match the order now shown.
				changearrow(R.id.namearrow, true, sortacscending);
				changearrow(R.id.discountarrow, false, sortacscending);
				changearrow(R.id.levelarrow, false, sortacscending);
				changearrow(R.id.periodarrow, false, sortacscending);
				sortacscending = !(sortacscending);
				// SetData does nothing when the array is empty, so a click before any rows load
				// changes only the arrows and the flag.
				SetData();
				
			}
		});
		
		LinearLayout discountview = (LinearLayout)findViewById(R.id.discountview);
		discountview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				sortedarray = sortJsonArray(sortedarray, sortacscending,"CurrentDiscountPercent", true);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.discountarrow, true, sortacscending);
				changearrow(R.id.levelarrow, false, sortacscending);
				changearrow(R.id.periodarrow, false, sortacscending);
				sortacscending = !(sortacscending);
				SetData();
			}
		});
		
		LinearLayout levelview = (LinearLayout)findViewById(R.id.levelview);
		levelview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sorts on RankId, while each row displays the Rank field.
				sortedarray = sortJsonArray(sortedarray, sortacscending,"RankId", true);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.discountarrow, false, sortacscending);
				changearrow(R.id.levelarrow, true, sortacscending);
				changearrow(R.id.periodarrow, false, sortacscending);
				sortacscending = !(sortacscending);
				SetData();
			}
		});
		
		LinearLayout periodview = (LinearLayout)findViewById(R.id.periodview);
		periodview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sorts on Period, while each row displays PeriodShort1 and PeriodShort2.
				sortedarray = sortJsonArray(sortedarray, sortacscending,"Period", true);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.discountarrow, false, sortacscending);
				changearrow(R.id.levelarrow, false, sortacscending);
				changearrow(R.id.periodarrow, true, sortacscending);
				sortacscending = !(sortacscending);
				SetData();
			}
		});
		
		Button reload = (Button)findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while an earlier request is still running.
				GetReport();
			}
		});
		
		// Sends one screen-view hit through Global's tracker each time the activity is created.
		Tracker tracker = ((Global) getApplication()).getTracker();
		tracker.setScreenName("ActionReport-AchievementLevel");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	}
	
	//=================API REQUEST CODE==========================================
	
	/**
	 * Makes http request to get the action report rows
	 */
	private void GetReport()
	{
		if(!RequestingReport)
		{
			// Starts no request and shows no dialog for an activity that is closing.
			if (isFinishing()) { return; }
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("session-id",  Omnilife.SessionID);
			client.addHeader("app-key", Global.API_KEY);
			client.addHeader("app-country",  String.valueOf(Omnilife.CountryEnum));
			
			// Kept in a field so ClearDialogs can dismiss it from either callback or from
			// onDestroy.
			DialogLoadingReport = ProgressDialog.show(this, null, null);
			// Cancelling the dialog does not cancel the request. RequestingReport stays true until
			// one of the callbacks runs.
			DialogLoadingReport.setCancelable(true);
			
			RequestingReport = true;
			Log.d("news",Omnilife.GetApiPostUrl() + "actionreport/"+REPORT_ID);
			// 60000 milliseconds, so the request waits up to 60 seconds.
			client.setTimeout(60000);
			client.get(Omnilife.GetApiPostUrl() + "actionreport/"+REPORT_ID, new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String rsp)
				{
					// Returns before touching the dialog or views once the activity has been
					// destroyed.
					if (isDestroyed()) { return; }
					// Both callbacks clear the flag before parsing so that a later reload is
					// allowed even if parsing below fails.
					RequestingReport = false;
					Log.d("news",rsp);
					ClearDialogs();
					
					JSONObject jRsp = Utilities.GetJson(rsp);
					// A response without rows keeps sortedarray, as SetData keeps the list that shows it.
					JSONArray rows = jRsp.has("ReportRows") ? jRsp.getJSONArray("ReportRows") : null;
					if (rows != null && rows.length() > 0)
						sortedarray = rows;
					// Runs even when no rows came back; the column arrows and sortacscending are
					// not reset, although new rows arrive in server order.
					SetData();
				}
				@Override
				public void onFailure(Throwable throwable, String rsp)
				{
					if (isDestroyed()) { return; }
					RequestingReport = false;
					ClearDialogs();
					
					// The response body and the throwable are both passed to error.
					error(rsp, throwable);
				}
			});
		}
	}
	
	private void ClearDialogs() 
	{
		// The null check covers onDestroy before any request was made; isShowing skips the dismiss
		// when a callback or the user has already closed the dialog.
		if (DialogLoadingReport!= null && DialogLoadingReport.isShowing())
		{ DialogLoadingReport.dismiss(); }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dismisses a dialog still showing when the activity goes away during a request.
		ClearDialogs();
	}
	
	//====================set and populate report list=====================
	private void SetData() 
	{
		// With no rows, the ListView keeps its current adapter and click listener.
		if (sortedarray!=null && sortedarray.length() > 0 )
		{
			// A new adapter over the same array on each call; list_action_road is passed as the
			// resource, while getView inflates list_ar_achievements itself.
			ActionAdapter adapter = new ActionAdapter(this, R.layout.list_action_road, sortedarray);
			ListView lvReport = (ListView) this.findViewById(R.id.listview);
			lvReport.setAdapter(adapter);
			
			lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					
					// The position indexes sortedarray directly, which holds because the adapter
					// wraps that same array.
					JSONObject row =  sortedarray.getJSONObject(position);
					Intent dashboardIntent = new Intent(ARAchievements.this,Dashboard.class);
					dashboardIntent.putExtra("customerid", row.getString("CustomerId"));
					startActivity(dashboardIntent);
				}
			});
		}
	}
	
	//====================Report ADAPTER CLASS=====================
	public class ActionAdapter extends JsonAdapter
	{
		private LayoutInflater inflater;
				
		/**
		 * Keeps the resource id only when it is positive, otherwise -1.
		 */
		private int ResourceID = -1;
		
		public final static String KeyThumbnailUrl		= "imageurl";

		public ActionAdapter(Context ctx,int resourceId, JSONArray data)
		{
			super(ctx, resourceId, data);
			inflater = LayoutInflater.from(ctx);
			
			if (resourceId > 0)
			{ ResourceID = resourceId; }
		}
		
		@Override
		public int getCount()
		{
			// The row count is the length of items.
			return items.length();
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent)
		{
			// convertView is ignored, so the holder is only tagged on the new row and never read
			// back.
			ViewHolder holder = new ViewHolder();

			//A new view is inflated for each row
			View row = inflater.inflate(R.layout.list_ar_achievements, null);
			holder.ImgThumb		= (ImageView) row.findViewById(R.id.img);
			holder.Headline			= (TextView) row.findViewById(R.id.txt_headline);
			holder.name		= (TextView) row.findViewById(R.id.name);
			row.setTag(holder);
			JSONObject item = items.getJSONObject(pos);
			
			//===========get image details===========================
			if (holder.ImgThumb != null)
			{
				if (item == null)
				{ return null; }
				
				// The image is loaded only when the row has an ImageUrl key; otherwise the view
				// keeps its layout default.
				if (item.has("ImageUrl"))
				{
					String ImgUrl = item.getString("ImageUrl");
					loadimage(holder.ImgThumb, ImgUrl);
				}
			}

			// First name and last name are shown on two lines.
			holder.name.setText(item.getString("FirstName")+"\n"
								+item.getString("LastName"));
			
			//=================style list items======================
			LinearLayout back = (LinearLayout)row.findViewById(R.id.background);
			// Backgrounds alternate by position: 0, 2, 4 get #6a2d91 and 1, 3, 5 get #3c1757.
			if ((pos%2)==0)
			{ back.setBackgroundColor(Color.parseColor("#6a2d91")); }
			else
			{ back.setBackgroundColor(Color.parseColor("#3c1757")); }
			
			//=================percent=================================
			TextView percent = (TextView)row.findViewById(R.id.percent);
			// The value is shown in white, followed by a percent sign in the accent color, so "15"
			// shows as 15%.
			String percentst = "<font color=#ffffff>" + item.getString("CurrentDiscountPercent")
							+"</font><font color=#75c7d6>%</font>";
			// Html.fromHtml turns the font tags into colored spans.
			percent.setText(Html.fromHtml(percentst), TextView.BufferType.SPANNABLE);
			
			//=================rank=================================
			TextView rank = (TextView)row.findViewById(R.id.rank);
			rank.setText(item.getString("Rank"));
			
			//=================period=================================
			TextView period = (TextView)row.findViewById(R.id.period);
			// The two period parts are placed on two lines by the br tag.
			String periodst = "<font color=#ffffff>" + item.getString("PeriodShort1")
							+"</font> <br /><font color=#75c7d6>" + item.getString("PeriodShort2")
							+"</font>";
			period.setText(Html.fromHtml(periodst), TextView.BufferType.SPANNABLE);
			
			return row;
		}
		
		
		
		private class ViewHolder
		{
			ImageView ImgThumb;
			TextView Headline;
			TextView name;
		}
	}
	
}
