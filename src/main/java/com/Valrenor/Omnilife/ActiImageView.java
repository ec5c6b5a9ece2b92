/*
 * Shows a full-size swipeable gallery of images passed as a JSON array string in the "data" extra,
 * starting at the "index" extra (default 0), and reports the screen to analytics.
 */
package com.Valrenor.Omnilife;

import adapters.socialMediaAdapter;

import android.os.Bundle;
import android.view.Menu;
import android.widget.Gallery;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dalteza.JSONArray;
import dalteza.JSONException;

public class ActiImageView extends ActivFrag
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activ_image_view);
		Gallery bigGallery = (Gallery) findViewById(R.id.gallery1);
		String imagedata = getIntent().getStringExtra("data");
		int imgindex = getIntent().getIntExtra("index", 0);
		
		JSONArray imgarray = new JSONArray();
		// If the string fails to parse, imgarray stays the empty array created above, so the
		// gallery is built with no items.
		try 
		{
			imgarray = new JSONArray(imagedata);
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
			
		bigGallery.setAdapter(new socialMediaAdapter(this, R.layout.gallery_big, imgarray, imgarray.length(), 150, false));
		// Selection is applied after the adapter is set, so the gallery opens on the requested
		// image.
		bigGallery.setSelection(imgindex);
		
		Tracker tracker = ((Global)getApplication()).getTracker();
        tracker.setScreenName("InstagramImageDetails");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activ_login_two, menu);
		return true;
	}
}
