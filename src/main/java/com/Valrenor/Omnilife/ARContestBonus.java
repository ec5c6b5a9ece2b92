/*
 * Shows the contests-and-bonuses action report as a sortable list and opens a person's dashboard
 * on tap. It works like the achievement report, with the same request flag, progress dialog,
 * shared sortedarray and direction flag, but reads ContestsAndBonuses from report 4 and has only
 * two sort columns. onCreate starts GetReport and wires the name and contest headers. Each header
 * re-sorts sortedarray and rebuilds the list through SetData. Each row shows either bonus or
 * contest details, depending on its IsBonus flag.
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

public class ARContestBonus extends ActivFrag 
{
	/**
	 * True from sending a request until a callback clears it; GetReport is a no-op meanwhile.
	 */
	boolean RequestingReport = false;
	JSONArray sortedarray = new JSONArray();
	/**
	 * Shared by both sort columns and flipped after each sort, so the next click on either column
	 * uses the opposite direction.
	 */
	boolean sortacscending = true;
	ProgressDialog DialogLoadingReport = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ar_contest);
		
		String name = getIntent().getStringExtra("title");
		
		SetTitle(name);
		
		TextView head_title = (TextView)findViewById(R.id.head_title);
		head_title.setText(head_title.getText().toString().toUpperCase());

		GetReport();
		
		//=============listeners for sort options=====================
		LinearLayout nameview = (LinearLayout)findViewById(R.id.nameview);
		nameview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sorts by LastName, marks the name arrow active and the contest arrow inactive
				// with the direction used, then flips the flag.
				sortedarray = sortJsonArray(sortedarray, sortacscending,"LastName", false);
				changearrow(R.id.namearrow, true, sortacscending);
				changearrow(R.id.contestarrow, false, sortacscending);
				sortacscending = !(sortacscending);
				SetData();
				
			}
		});
		LinearLayout contestview = (LinearLayout)findViewById(R.id.contestview);
		contestview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sorts on BonusName for every row, including contest rows, which display
				// ContestName instead.
				sortedarray = sortJsonArray(sortedarray, sortacscending,"BonusName", false);
				changearrow(R.id.namearrow, false, sortacscending);
				changearrow(R.id.contestarrow, true, sortacscending);
				sortacscending = !(sortacscending);
				SetData();
			}
		});
		Button reload = (Button)findViewById(R.id.reload);
		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GetReport();
			}
		});
		
		Tracker tracker = ((Global) getApplication()).getTracker();
		tracker.setScreenName("ActionReport-ContestBonus");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	}
	
	//=================API REQUEST CODE-----------------------------
	
	/**
	 * Makes http request to get the contests and bonuses
	 */
	private void GetReport()
	{
		if(!RequestingReport)
		{
			if (isFinishing()) { return; }
			
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("session-id",  Omnilife.SessionID);
			client.addHeader("app-key", Global.API_KEY);
			client.addHeader("app-country",  String.valueOf(Omnilife.CountryEnum));
			
			DialogLoadingReport = ProgressDialog.show(this, null, null);
			// Cancelling hides the dialog only; RequestingReport stays set until a callback runs.
			DialogLoadingReport.setCancelable(true);
			
			RequestingReport = true;
			// The report number 4 is written into both the logged path and the request path.
			Log.d("news",Omnilife.GetApiPostUrl() + "actionreport/4");
			client.setTimeout(60000);
			client.get(Omnilife.GetApiPostUrl() + "actionreport/4", new AsyncHttpResponseHandler()
			{
				@Override
				public void onSuccess(String rsp)
				{
					if (isDestroyed()) { return; }
					// Cleared before parsing, so a reload stays possible even if parsing fails.
					RequestingReport = false;
					Log.d("news",rsp);
					ClearDialogs();
					
					JSONObject jRsp = Utilities.GetJson(rsp);
					// A response without rows keeps sortedarray, as SetData keeps the list that shows it.
					JSONArray rows = jRsp.has("ContestsAndBonuses") ? jRsp.getJSONArray("ContestsAndBonuses") : null;
					// The rows are kept only when the key holds at least one row; then SetData
					// rebuilds the list from sortedarray.
					if (rows != null && rows.length() > 0)
						sortedarray = rows;
					SetData();
				}
				@Override
				public void onFailure(Throwable throwable, String rsp)
				{
					if (isDestroyed()) { return; }
					RequestingReport = false;
					ClearDialogs();
					
					// Passes the response body and the throwable to error.
					error(rsp, throwable);
				}
			});
		}
	}
	
	private void ClearDialogs() 
	{
		// Safe to call before any request or after the dialog was closed, because of the null and
		// isShowing checks.
		if (DialogLoadingReport!= null && DialogLoadingReport.isShowing())
		{ DialogLoadingReport.dismiss(); }
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ClearDialogs();
	}
	
	//===================set and populate report list--------------------
	private void SetData() 
	{
		// An empty or null array leaves the current list and listener as they are.
		if (sortedarray!=null && sortedarray.length() > 0 )
		{
			ActionAdapter adapter = new ActionAdapter(this, R.layout.list_action_road, sortedarray);
			ListView lvReport = (ListView) this.findViewById(R.id.listview);
			lvReport.setAdapter(adapter);
			
			lvReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					
					// Reads sortedarray at click time, so the index follows the latest sort.
					JSONObject row =  sortedarray.getJSONObject(position);
					Intent dashboardIntent = new Intent(ARContestBonus.this,Dashboard.class);
					dashboardIntent.putExtra("customerid", row.getString("CustomerId"));
					startActivity(dashboardIntent);
				}
			});
		}
	}
	
	//================Report ADAPTER CLASS----------------------------
	public class ActionAdapter extends JsonAdapter
	{
		private LayoutInflater inflater;
				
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
			return items.length();
		}
		
		@Override
		public View getView(final int pos, View convertView, ViewGroup parent)
		{
			ViewHolder holder = new ViewHolder();

			// A fresh list_ar_contests row is inflated for every position; convertView is not
			// reused.
			View row = inflater.inflate(R.layout.list_ar_contests, null);
			holder.ImgThumb		= (ImageView) row.findViewById(R.id.img);
			holder.Headline			= (TextView) row.findViewById(R.id.txt_headline);
			holder.name		= (TextView) row.findViewById(R.id.name);
			row.setTag(holder);
			JSONObject item = items.getJSONObject(pos);
			
			//===============get image details------------------------
			if (holder.ImgThumb != null)
			{
				if (item == null)
				{ return null; }
				
				// Loads the image only when ImageUrl is present.
				if (item.has("ImageUrl"))
				{
					String ImgUrl = item.getString("ImageUrl");
					loadimage(holder.ImgThumb, ImgUrl);
				}
			}
			
			holder.name.setText(item.getString("FirstName")+"\n"
								+item.getString("LastName"));
			
			//===============style list items------------------------
			LinearLayout back = (LinearLayout)row.findViewById(R.id.background);
			// Even positions get #6a2d91 and odd positions get #3c1757.
			if ((pos%2)==0)
			{ back.setBackgroundColor(Color.parseColor("#6a2d91")); }
			else
			{ back.setBackgroundColor(Color.parseColor("#3c1757")); }
			
			// IsBonus chooses which fields fill the contest name and value views.
			boolean isbonus = item.getBoolean("IsBonus");
			
			//===============contest value-----------------------------
			TextView name = (TextView)row.findViewById(R.id.contestname);
			TextView value = (TextView)row.findViewById(R.id.contestvalue);
			String nametxt = "";
			String valuetxt = "";
			if(isbonus)
			{
				nametxt = " <font color=#ffffff>" + item.getString("BonusName")
							+"</font>";
				// Bonus rows show the prize in the accent color, followed by the localized won
				// text.
				valuetxt = "<font color=#75c7d6>" + item.getString("Prize")
						+"</font> <font color=#ffffff>" + localized(R.string.CONTEST_BONUS_WON_TEXT)
						+"</font>";
			}
			else
			{
				nametxt = " <font color=#ffffff>" + item.getString("ContestName")
							+"</font>";
				// The "\\" literal is one backslash, so LastActivePeriod 3 and TotalContestPeriods
				// 6 show as 3\6. The line after that shows IsQualified read as a string.
				valuetxt = "<font color=#ffffff>" + localized(R.string.CONTEST_BONUS_ACTIVE_TEXT)
						+"</font><br /><font color=#75c7d6>" + item.getString("LastActivePeriod")
						+"\\" + item.getString("TotalContestPeriods")
						+"</font><br />"
						+ "<font color=#ffffff>" + item.getString("IsQualified")
						+"</font>";
			}
			// Both strings go through Html.fromHtml, so the font and br tags become colored spans
			// and line breaks.
			name.setText(Html.fromHtml(nametxt), TextView.BufferType.SPANNABLE);
			value.setText(Html.fromHtml(valuetxt), TextView.BufferType.SPANNABLE);
			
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
