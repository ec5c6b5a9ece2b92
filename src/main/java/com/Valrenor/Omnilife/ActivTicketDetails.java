/*
 * Shows one event's details from a JSON string passed in the "data" intent extra, lets the user
 * pick a ticket quantity, and hands both on to ActivTicketTotals. onCreate fills the text views,
 * wires the quantity panel and the purchase button, builds a fixed ten-item quantity gallery, and
 * starts the featured-image gallery. The quantity is kept as the zero-based selecteditem, which
 * the gallery listeners update and the adapter reads to shade the chosen cell. A Handler-driven
 * Runnable advances the image gallery every few seconds while there is more than one image, a
 * touch pushes the next step back, and onDestroy cancels it.
 */
package com.Valrenor.Omnilife;

import adapters.ticketsadaptergallery;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import dalteza.JSONArray;
import dalteza.JSONObject;

import utilities.Utilities;

public class ActivTicketDetails extends ActivFrag {
	private boolean RequestingMedia = false;
	private ProgressDialog DialogLoadMedia = null;
	/**
	 * Zero-based index of the chosen quantity cell, so the quantity is selecteditem + 1 and 0
	 * means one ticket. GalleryImageAdapter.getView reads it, and the purchase button sends it to
	 * ActivTicketTotals.
	 */
	public int selecteditem=0;	
	private LayoutInflater inflater = null;
	JSONObject data;
	JSONArray images;
	private Button purchasebutton;
	private boolean IsFeaturedAnimating = false;
	/**
	 * Number of featured images, set in SetupFeaturedMediaList; updateImage treats gallerysize - 1
	 * as the last position before wrapping.
	 */
	public int gallerysize=0;
    /**
     * Delay in milliseconds between automatic gallery steps, and also the pause applied after a
     * touch.
     */
    private int mInterval = 5000;
    private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activ_ticket_details);		
		inflater = LayoutInflater.from(this);
		mHandler = new Handler();
		// The raw extra stays on the intent and the purchase button forwards it unchanged, so the
		// next screen parses the same event JSON.
		String datastring = this.getIntent().getStringExtra("data");
		data = Utilities.GetJson(datastring);
		Set(R.id.head_title, getString(R.string.EVENT_DETAILS));
		TextView head_title=(TextView)findViewById(R.id.head_title);
		// Upper-cases whatever text Set has just placed in the header.
		head_title.setText(head_title.getText().toString().toUpperCase());
		Set(R.id.event_location, getString(R.string.LOCATION));
		Set(R.id.description_title,getString(R.string.DESCRIPTION));
		
		Set(R.id.description, data.getString("Description"));
		Set(R.id.country, data.getString("Location"));
		Set(R.id.address, data.getString("Address"));
		Set(R.id.venue, data.getString("Venue"));
		Set(R.id.time, data.getJSONObject("StartDate").getString("Formatted"));
		TextView qty=(TextView)findViewById(R.id.qtylabel);
		qty.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The quantity picker is a separate layout shown over the details; cancel and
				// purchase both hide it again.
				ShowView(R.id.qtylayout);
			}
		});
		Button cancel=(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					HideView(R.id.qtylayout);
				}
			});
		Button purchase=(Button)findViewById(R.id.purchase);
		purchase.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Hides the picker and keeps the current selection; updatetotal has an empty
					// body here, so nothing is recomputed on this screen.
					updatetotal();
					HideView(R.id.qtylayout);
				}
			});
		
		purchasebutton=(Button)findViewById(R.id.purchasebutton);	
		purchasebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent totals = new Intent(ActivTicketDetails.this, ActivTicketTotals.class);
					totals.putExtra("data", getIntent().getStringExtra("data"));
					// The receiving screen turns this zero-based index into the quantity, so 2
					// becomes 3 tickets.
					totals.putExtra("selecteditem", selecteditem);
					startActivity(totals);
				}
			});
		// Only the first ticket's formatted price is shown. With no tickets the button is blanked
		// and disabled, as there is nothing to buy.
		// If the first ticket yields a null PriceFormatted, the button keeps its layout text.
		JSONArray tickets = data.getJSONArray("Tickets");
		if (tickets!=null && tickets.length()>0)
		{
			JSONObject ticket=tickets.getJSONObject(0);
			String priceText = ticket.getString("PriceFormatted");
			if (priceText!=null)
			{
				purchasebutton.setText(priceText);
			}
		}
		else
		{
			purchasebutton.setText("");
			purchasebutton.setEnabled(false);
		}
		
		final Gallery gallery = (Gallery) findViewById(R.id.gallery1);    
		gallery.setSpacing(1);
        // The adapter always reports ten cells, giving quantities 1 to 10.
        final GalleryImageAdapter gaadapter=new GalleryImageAdapter(this);
        gallery.setAdapter(gaadapter);
        
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selecteditem=position;
				// Redraws the cells so that getView repaints the highlight on the new position.
				gaadapter.notifyDataSetChanged();	
            }
        });
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            		Log.v("Changed----->",""+pos);
            		// Both scrolling and tapping set the quantity, so the highlighted cell and the
            		// value passed on stay the same.
            		selecteditem=pos;
            		gaadapter.notifyDataSetChanged();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	// Starts the gallery on the first cell, matching selecteditem's initial 0 (one ticket).
	gallery.setSelection(0);
	
		// images must be assigned before SetupFeaturedMediaList, which reads its length for the
		// adapter and for gallerysize.
		images=data.getJSONArray("ImageUrls");
			SetupFeaturedMediaList();        
	        updatetotal();
	}
	
	public void updatetotal(){}
	
	@Override
	public void onResume() {
		super.onResume();		
	}

	@Override
	public void onStart() {
		super.onStart();
		
        // Get tracker.
        Tracker t = ((Global) getApplication()).getTracker();
        // Set screen name.
        t.setScreenName("EventDetails");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending step so the Handler does not call updateImage after the activity is
		// gone.
		mHandler.removeCallbacks(mStatusChecker);
	}
	private void StartTimer()
	{
	}
	
	// Advances the featured gallery and schedules the next step.
	Runnable mStatusChecker = new Runnable() {
	    @Override 
	    public void run() {
	          updateImage();
	          // Reposts itself, so once started the loop keeps running until its callbacks are
	          // removed.
	          mHandler.postDelayed(mStatusChecker, mInterval);
	    }
	};

	void startRepeatingTask() {
	    // Calls run directly, so the first advance happens at once on the calling thread and the
	    // later ones every mInterval.
	    mStatusChecker.run(); 
	}
	
	
	
	/**
	 * Moves the featured gallery one item to the right, or back to the start from the last item.
	 * With three images, position 2 equals gallerysize - 1 and the selection returns to 0.
	 * Otherwise a synthetic right-arrow key press lets the gallery scroll with its own animation.
	 */
	protected void updateImage() {
		
		Gallery gallery = (Gallery)findViewById(R.id.gallery1x);   
		 
	if ((gallery.getSelectedItemPosition()) == gallerysize-1){
		 gallery.setSelection(0);
	}
	else{
		
		gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));	
	}    
	        
	}
	
	
	private void SetupFeaturedMediaList()
	{
		Gallery mainGallery=(Gallery)findViewById(R.id.gallery1x);
		
		// Any touch cancels the pending step and schedules a new one a full interval later, so the
		// gallery does not jump while the user is swiping. Returning false leaves the touch to the
		// gallery's own handling.
		mainGallery.setOnTouchListener(new View.OnTouchListener() {
    		  @Override
    		  public boolean onTouch(View v, MotionEvent event) {
    			 mHandler.removeCallbacks(mStatusChecker);
    			 mHandler.postDelayed(mStatusChecker, mInterval);
    			  return false;
    		 }
    		});
		mainGallery.setAdapter(new ticketsadaptergallery (this,R.layout.gallery_tickets,images,images.length(),150,false));
		gallerysize=images.length();
		// Auto-advance runs only with two or more images; with zero or one there is nothing to
		// rotate to.
		if (gallerysize>1){
			startRepeatingTask();
		}
		mainGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long ID) {
            }
        });

	}	
	/**
	 * Builds a full-width header TextView with 10 px padding, size 20 text, and grey colours taken
	 * from resources.
	 */
	private TextView GetContentHeader(String Title)
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
		TextView tvSectionHeader = new TextView(this);		
        tvSectionHeader.setLayoutParams(params);
        tvSectionHeader.setPadding(10, 10, 10, 10);
        tvSectionHeader.setTextSize(20);
        tvSectionHeader.setBackgroundColor(getResources().getColor(R.color.greyE));
        tvSectionHeader.setTextColor(getResources().getColor(R.color.darkestgray));
        tvSectionHeader.setText(Title);
        
    	
		return tvSectionHeader;
	}	

	
	/**
	 * Fixed ten-cell quantity strip for the gallery1 Gallery; each item and id is just its
	 * position.
	 */
	public class GalleryImageAdapter extends BaseAdapter {
        private Context mContext;
        public GalleryImageAdapter(Context c) {
            mContext = c;
        }
        @Override
        public int getCount() {
            return 10;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            TextView title;
        }      
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {            
            // A fresh view is inflated on every call instead of reusing convertView, so each cell
            // is built from scratch.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_qty, null);
            ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txtcount);
                RelativeLayout back=(RelativeLayout) convertView.findViewById(R.id.back);

                // Cell labels are one-based, so position 0 shows "1".
                holder.title.setText((position+1)+"");
                convertView.setTag(holder);            
		           // The selected cell gets the darker grey (0x80) and the rest get the lighter
		           // grey (0xAA).
		           if (selecteditem==position){
		            	back.setBackgroundColor(Color.rgb(0x80, 0x80, 0x80));
		            }
		            else{
		            	back.setBackgroundColor(Color.rgb(0xAA, 0xAA, 0xAA));
		            }		         
            return convertView;
        }
         
    }	
	
}
