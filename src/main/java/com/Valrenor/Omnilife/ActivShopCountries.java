/*
 * Lists the shop countries returned by the CountryTypes request and opens ActivShopWebview for the
 * chosen country and language. onCreate shows the progress view, wires the slide menu and starts
 * the request. On success the array is stored in countries and setData binds it to the list; on
 * failure the progress view is hidden and the error is reported. A tapped country with fewer than
 * two languages opens the shop at once; otherwise a dialog asks for the language first.
 */
package com.Valrenor.Omnilife;

import adapters.countryAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import dalteza.JSONArray;
import dalteza.JSONObject;

import utilities.Utilities;

public class ActivShopCountries extends ActivFrag
{
	/**
	 * Empty until the response arrives; the list adapter and the click handler both read this
	 * array, so list positions index it directly.
	 */
	public JSONArray countries;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_shop_countries);
		
		final TextView head_title 	= (TextView) findViewById (R.id.head_title);
		// The layout's title text is upper-cased at runtime.
		head_title.setText(head_title.getText().toString().toUpperCase());

		countries					= new JSONArray();
		
		ShowView(R.id.progress);
		
		final ImageView menubutton 	= (ImageView) findViewById (R.id.img_arrow);
	    menubutton.setOnClickListener(new OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
			    menuToggle(true);
			} 
		});
		
	    SetupSlideMenu(this);
		getCountries();
	    
	    Tracker tracker = ((Global)this.getApplication()).getTracker();
	    tracker.setScreenName(this.getClass().getSimpleName());
	    tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
    public void onResume()
	{
        super.onResume();
        // Login info is refreshed on every resume, including the first.
        Omnilife.getlogininfo(this);
    }
	
	private void getCountries()
	{
		AsyncHttpClient client 	= new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.setTimeout(1 * 60 * 1000);
		
	    client.get(this, Omnilife.GetApiPostUrl() + "CountryTypes",new AsyncHttpResponseHandler()
	    {
			@Override
			public void onSuccess(String rsp)
			{
				// setData also hides the progress view, as a failure does.
				countries			= Utilities.GetJsonArray(rsp);
				setData();
				Log.d("TAG", rsp);
			}

			@Override
			public void onFailure(Throwable error, String rsp) 
			{
				Log.d("TAG","Failure");
				HideView(R.id.progress);
				// The base class's error handler receives both the response body and the
				// exception.
				ActivShopCountries.this.error(rsp, error);
			}
	    });
	}
	
	protected void setData()
	{
		HideView(R.id.progress);
		
		final ListView lv 			= (ListView)findViewById(R.id.listView1);
		countryAdapter adapter 		= new countryAdapter(this, R.layout.list_country_item, countries);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> av, View v, int position, long id)
			{
				// Each entry is read as an object holding a "Country" object and a "Languages"
				// array.
				final JSONObject item 	= countries.getJSONObject(position);
				final JSONObject country	= item.getJSONObject("Country");
				final JSONArray langs 		= item.getJSONArray("Languages");
				
				// Single language: open the shop directly
				if(langs.length() < 2) 
				{
					Intent intentShop = new Intent(ActivShopCountries.this, ActivShopWebview.class);
					// CLEAR_TOP: if the shop is already in the task, the activities above it are
					// cleared.
					intentShop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentShop.putExtra("countryid", country.getInt("id"));
					intentShop.putExtra("languageid", langs.getJSONObject(0).getInt("id"));
					startActivity(intentShop);
					return;
				}
				
				List<String> langnames = new ArrayList<String>();
				for (int i = 0; i < langs.length(); i++) 
				{
					langnames.add(langs.getJSONObject(i).getString("Name"));
				}

				// Names keep the order of langs, so the dialog's index "which" selects the
				// matching language object.
				final CharSequence[] charSequenceItems = langnames.toArray(new CharSequence[langnames.size()]);

				    AlertDialog.Builder builder = new AlertDialog.Builder(ActivShopCountries.this);

				    builder.setTitle("Please select a language");

				    builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {

				        	Intent intentShop = new Intent(ActivShopCountries.this, ActivShopWebview.class);
								intentShop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intentShop.putExtra("countryid", country.getInt("id"));
								intentShop.putExtra("languageid", langs.getJSONObject(which).getInt("id"));
								startActivity(intentShop);
				        }
				    });

				    builder.create().show();
			}
		});
	}
}
