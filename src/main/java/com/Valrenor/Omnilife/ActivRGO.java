/*
 * Shows one group offer loaded by the intent's "id": a header image, a one-row list built by
 * rgoadapter, a countdown to the offer's "Expires" time and a gallery for picking a quantity from
 * 1 to 10. The buy button opens the quantity panel, and its purchase button posts the offer id
 * with the chosen quantity, shows the server's message and closes the screen on OK. The gallery
 * listeners write selecteditem, and both the gallery adapter and purchase read it. GetRGO sets now
 * and expires, and every timer tick advances them through UpdateCountdown.
 */
package com.Valrenor.Omnilife;

import adapters.rgoadapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import dalteza.JSONArray;
import dalteza.JSONObject;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import utilities.FragTimer;
import utilities.ParallaxScollListView;
import utilities.Utilities;

public class ActivRGO extends ActivFrag
{
	/**
	 * Header image inside the list header; the list scrolls it with a parallax effect, and GetRGO
	 * loads the offer's "ImageUrl" into it.
	 */
	private ImageView mImageView;
	private ParallaxScollListView	mListView;
	public rgoadapter adapter;
	public TextView timerEt;
	/**
	 * A new timer is created after each successful GetRGO and stopped on reload, when the
	 * countdown reaches zero, and in onDestroy.
	 */
	private FragTimer timer;
	/**
	 * Milliseconds on the countdown's own clock: seeded from the device time when the offer loads,
	 * then advanced by 1000 per tick rather than read again.
	 */
	public long now;
	/**
	 * Offer expiry in milliseconds; 0 until the offer has loaded.
	 */
	private long expires = 0;
	 /**
	  * Zero-based gallery index; the quantity sent is this plus one.
	  */
	 public int selecteditem = 0;

	/**
	 * Fixed set of quantity tiles labelled from 1 upward; each tile's background shows whether it
	 * is the outer class's selecteditem.
	 */
	public class GalleryImageAdapter extends BaseAdapter 
	{
		private Context mContext;

		public GalleryImageAdapter(Context c) 
		{ 
			mContext = c;
		}

		public int getCount() 
		{
			// Ten positions, so labels run from 1 to 10 (position 9 shows "10").
			return 10;
		}

		public Object getItem(int position) 
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}
		
		private class ViewHolder {
	        TextView title;
	    }

		/**
		 * convertView is ignored and a new row is inflated on every call, so each redraw after
		 * notifyDataSetChanged recomputes the highlight from selecteditem.
		 */
		public View getView(final int index, View convertView, ViewGroup viewGroup) 
		{
			final LayoutInflater inflater 	= LayoutInflater.from(mContext);
			View rowView 					= inflater.inflate(R.layout.gallery_qty, null);
			final ViewHolder viewHolder 	= new ViewHolder();
			
			viewHolder.title = (TextView) rowView.findViewById(R.id.txtcount);
		    
		    final RelativeLayout back = (RelativeLayout) rowView.findViewById(R.id.back);
		    viewHolder.title.setText(""+(index+1));
		    
		    rowView.setTag(viewHolder);

		    // Highlight the selected quantity
		    if(selecteditem == index)
			{
		    	// One color for the selected tile, another for every other tile.
		    	back.setBackgroundColor(0xFF808080);
			}
			else
			{
				back.setBackgroundColor(0xFFaaaaaa);

			}

		    return rowView;
		}

	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rgo);

		mListView 			= (ParallaxScollListView) findViewById(R.id.layout_listview);
	    
		// The header is inflated without a parent and added before any adapter is set, which older
		// ListView versions require.
		View header 		= LayoutInflater.from(this).inflate(R.layout.listview_header, null);
	    this.mImageView 	= (ImageView) header.findViewById(R.id.layout_header_image);
	    this.timerEt 		= (TextView) findViewById(R.id.timerr);
	    
		mListView.setParallaxImageView(mImageView);
	    mListView.addHeaderView(header);
	    
	    // clear dummy data
	    JSONArray data = new JSONArray();
	    
	    // Empty array so the list has an adapter while the request runs; GetRGO's success handler
	    // replaces it.
	    adapter = new rgoadapter(this, R.layout.list_menu_section, data);
	    mListView.setAdapter(adapter);
	    
	    // -1 when the intent carries no "id" extra.
	    int ID 				= getIntent().getIntExtra("id", -1);
	    
	    GetRGO(ID);

	    
	    // load gallery
	    final Gallery gallery 				= (Gallery)findViewById(R.id.gallery1);
		gallery.setSpacing(1);
		
		final GalleryImageAdapter gaadapter = new GalleryImageAdapter(ActivRGO.this);
		gallery.setAdapter(gaadapter);
		
		gallery.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    	{
				selecteditem = position;
				gaadapter.notifyDataSetChanged();
	    	}
		});

		// Selection changes as the gallery scrolls, so the highlighted quantity follows both taps
		// and scrolling.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView parent, View view, int pos,long id) 
			{
				Log.v("Changed----->", ""+pos);
				selecteditem = pos;
				gaadapter.notifyDataSetChanged();
			}
			public void onNothingSelected(AdapterView parent) {}
		});
		// Starts on the first tile, which is quantity 1.
		gallery.setSelection(0);
		
		Button cancel	= (Button) findViewById (R.id.cancel);
		cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Hides the panel without resetting the chosen quantity.
				HideView(R.id.qtylayout);
			}
		});
		
		Button purchase	= (Button) findViewById (R.id.purchase);
		purchase.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ShowView(R.id.progress);
				purchase();
			}
		});
		
		Button buy_btn = (Button) findViewById(R.id.buy_btn);
		buy_btn.setEnabled(true);
		buy_btn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ShowView(R.id.qtylayout);
			} 
		});
	}
	
	/**
	 * Posts a JSON body to rgo/purchase; the quantity is the string of selecteditem plus one, e.g.
	 * index 2 sends "3". The offer id is read again from the intent rather than stored.
	 */
	protected void purchase()
	{
		JSONObject parameters		= new JSONObject();
		
		ShowView(R.id.progress);

		int ID 						= getIntent().getIntExtra("id", -1);
		parameters.put("GroupOfferID", ""+ID);
		parameters.put("Quantity", ""+(selecteditem+1));
		parameters.put("ShippingMethod", "");
		parameters.put("CompanyId", 6);
		parameters.put("language", Omnilife.CurrentUser.LanguageType);
		parameters.put("country", Omnilife.CurrentUser.CountryCode);

    	Log.d("Save Parameters:" , parameters.toString() );

    	StringEntity se = null;

	    try
		{
	    	se = new StringEntity(parameters.toString());
		}
	    catch (UnsupportedEncodingException e)
	    {
	    	e.printStackTrace();
    	}
        se.setContentType( new BasicHeader("Content-Type", "application/json"));

		AsyncHttpClient client 	= new AsyncHttpClient();
		client.addHeader("app-key", Global.API_KEY);
		// One minute, in milliseconds.
		client.setTimeout(1 * 60 * 1000);
		client.addHeader("session-id", Omnilife.SessionID);
		// These headers use CountryType and LanguageType, while the body uses CountryCode and
		// GetRGO's headers use CountryCode and LanguageCode.
		client.addHeader("country", ""+Omnilife.CurrentUser.CountryType);
		client.addHeader("language", ""+Omnilife.CurrentUser.LanguageType);
		
	    client.post(this, Omnilife.GetApiPostUrl() + "rgo/purchase", se, "application/json", new AsyncHttpResponseHandler() 
	    {
			@Override
			public void onSuccess(String rsp) {
				Log.w("rsp:", rsp);
				JSONObject obj = Utilities.GetJson(rsp);
				
				HideView(R.id.progress);
				
				// The response's "Msg" is shown, and the activity finishes once the user taps OK.
				Omnilife.alertOk(obj.getString("Msg"), "Success", ActivRGO.this, new Omnilife.alertOkListener()
				{
					@Override
					public void OnOk() 
					{
						finish();
					} 
				});
			}

			@Override
			public void onFailure(Throwable error, String rsp) 
			{
				Log.d("Failure","rsp: " + rsp);
				
				HideView(R.id.progress);
				
				// The raw response body is shown as the alert text.
				Omnilife.alertOk(rsp, "RSP!!", ActivRGO.this);
			}
	    });
	}
	
	/**
	 * Advances now by one second and shows the time left as bold HTML: days, then zero-padded
	 * hours:minutes:seconds. For 90061000 ms left: 90061 s, 1501 min, 25 h, 1 day; the remainders
	 * are 1 s, 1 min and 1 h, giving "1 Day 01:01:01".
	 */
	void UpdateCountdown()
	{
		now 		+= 1000;
		
		long ticks	= this.expires - this.now;

		// A past expiry is clamped to zero, so the display reads 0 Days 00:00:00 and the timer
		// stops below.
		if (ticks<=0)
			ticks 	= 0;
    	
		int seconds = (int)(ticks/1000);
		int minutes = seconds/60;
		int hours 	= minutes/60;
		int days 	= hours/24;
    	
    	seconds 	= seconds%60;
    	minutes 	= minutes%60;
    	hours 		= hours%24;

		String secondsd = "<b>" + (seconds< 10 ? "0" : "") + String.valueOf(seconds) + "</b>";
		String minutesd = "<b>" + (minutes< 10 ? "0" : "") + String.valueOf(minutes) + "</b>";
		String hoursd 	= "<b>" + (hours < 10 ? "0" : "") + String.valueOf(hours)   + "</b>";
		String daysd	= "<b>" + String.valueOf(days)  + "</b> Days";
		
		// Singular only when exactly one day is left.
		if(days == 1)
			daysd = "<b>" + String.valueOf(days)  + "</b> Day";
		
		hoursd 			= hoursd + ":";
		minutesd 		= minutesd + ":";
		secondsd 		= secondsd + " ";
    	
    	String finaldatestring = daysd + " " + hoursd + minutesd +	secondsd;
    	// Removes the space left after the seconds.
    	finaldatestring = finaldatestring.trim();
    	
		timerEt.setText(Html.fromHtml(finaldatestring));
			
		if (ticks==0)
		{
			timer.Stop();
		}
	}
	
	/**
	 * Stops any earlier timer so only one ticks, then GETs rgo/groupoffer/{ID} and, on success,
	 * rebuilds the list, loads the image and starts a new countdown.
	 */
	public void GetRGO(int ID)
	{
		// Remove previous timer
		if (timer != null)
		{
			timer.Stop();
			timer = null;
		}

		AsyncHttpClient client	= new AsyncHttpClient();
		client.addHeader("app-key", Global.API_KEY);
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("country", Omnilife.CurrentUser.CountryCode);
		client.addHeader("language", Omnilife.CurrentUser.LanguageCode);
		String path = "rgo/groupoffer/";


		client.setTimeout(1 * 60 * 1000);

		client.get(Omnilife.GetApiPostUrl() + path + String.valueOf(ID), new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(String rsp)
			{
				JSONObject o	= Utilities.GetJson(rsp);
				Log.d("success get rgo", rsp);
				JSONArray data 	= new JSONArray();
				// The single offer object is wrapped in a one-element array so rgoadapter shows it
				// as one row.
				data.put(o);
				
				adapter = new rgoadapter(ActivRGO.this, R.layout.list_menu_section, data);
			    mListView.setAdapter(adapter);
			    
			    Utilities.LoadImage(ActivRGO.this, mImageView, o.getString("ImageUrl"));
			    
		          // "Expires" is parsed with no time zone in the pattern, so the default zone
		          // applies.
		          DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		          Date exp 	= new Date();
		          Date nowt = new Date();
		          try 
		          {
		        	  exp 	= f.parse(o.getString("Expires"));
		        	  Utilities.Log("expire date: " + exp.toString());
		      	  } 
		          catch (ParseException e1) 
		          {
		        	 // If the date can't be parsed, expiry becomes the current time, so the first
		        	 // tick finds no time left and stops the timer.
		        	 exp = new Date();
		      		e1.printStackTrace();
		          }
		          
   				// The starting time comes from the device clock, not from the server.
   				now 	= nowt.getTime();
				expires = exp.getTime();
				
				 // Ticks every 1000 ms; the tick count passed in is not used, since
				 // UpdateCountdown keeps its own clock.
				 timer = new FragTimer(1000, new FragTimer.FragTimerListener()
				 {
					@Override
					public void OnTick(long ticks) 
					{
						UpdateCountdown();
					}
	
					@Override
					public void OnComplete() 
					{
						
					}
				});
				
				timer.start();
			}

			@Override
			public void onFailure(Throwable error, String rsp) 
			{
				Log.d("fail get media","fail: " + rsp);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus)
		{
			// Runs only when the window gains focus, after the views have been laid out.
			mListView.setViewsBounds(2.0);
		}
	}
	 
	@Override
	public void onStart()
	{
	    super.onStart();
	    // Sends a screen view, named by the full class name, on every start.
	    Tracker tracker = ((Global)this.getApplication()).getTracker();
	    tracker.setScreenName(this.getClass().getName());
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	 
	@Override
	public void onStop()
	{
	    super.onStop();
	    
	}

	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    // Stops the countdown so no ticks arrive after the activity is destroyed.
	    if (timer != null)
	    	timer.Stop();
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.activ_login_two, menu);
	    return true;
	}
}
