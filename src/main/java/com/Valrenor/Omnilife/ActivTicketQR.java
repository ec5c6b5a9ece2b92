/*
 * Shows a ticket the user already holds, built from the event JSON in the "data" intent extra, and
 * lets them share it with another customer through the web API. onCreate fills the event text,
 * keeps the AllMyTickets array, draws one dot per ticket in the image_count layout, sets up the
 * featured-image gallery, and logs a screen view. The image gallery auto-advances through a
 * Handler loop that mStatusChecker, updateImage and the touch listener share, and onDestroy
 * cancels it. The share button opens a dialog whose send action posts the entered customer key and
 * the Id of the ticket at ticketindex, then returns to ActivEvents on success.
 */
package com.Valrenor.Omnilife;

import adapters.ticketsadaptergallery;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import dalteza.JSONArray;
import dalteza.JSONObject;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import utilities.Utilities;

public class ActivTicketQR extends ActivFrag {
	private boolean RequestingMedia = false;
	private ProgressDialog DialogLoadMedia = null;
	public int selecteditem=0;	
	private LayoutInflater inflater = null;
	JSONObject data;
	JSONArray images;
	/**
	 * Tickets the user owns, taken from AllMyTickets; shareticket reads the Id of the entry at
	 * ticketindex.
	 */
	JSONArray tickets;
	private boolean IsFeaturedAnimating = false;
	public int gallerysize=0;
    /**
     * Number of dots, equal to the ticket count.
     */
    private int mDotsCount;
    private  LinearLayout mDotsLayout;
    /**
     * One dot per ticket, made in onCreate.
     */
    TextView[] mDotsText;	
    /**
     * Index into tickets of the ticket that shareticket sends; it starts at 0, the first ticket.
     */
    int ticketindex=0;
    private int mInterval = 5000;
    private Handler mHandler;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_ticket_qr);		
		TextView head_title=(TextView)findViewById(R.id.head_title);
		head_title.setText(head_title.getText().toString().toUpperCase());
		inflater = LayoutInflater.from(this);
		mHandler = new Handler();
  
		String datastring = this.getIntent().getStringExtra("data");
		data = Utilities.GetJson(datastring);
		// Logs the whole parsed event JSON at warning level.
		Log.w("data",data.toString());
		Set(R.id.description_title, data.getString("Name"));
		Set(R.id.address, data.getString("Address"));
		Set(R.id.venue, data.getString("Venue"));
		Set(R.id.description, data.getString("Description"));
		Set(R.id.time, data.getJSONObject("StartDate").getString("Formatted"));
		images=data.getJSONArray("ImageUrls");
		// Both arrays are assigned before SetupFeaturedMediaList and shareticket, which read them.
		tickets=data.getJSONArray("AllMyTickets");
		mDotsLayout = (LinearLayout)findViewById(R.id.image_count);
		if (mDotsLayout.getChildCount()>0){
			// Clears any views already in the layout so that the dots added below are its only
			// children, one per ticket.
			mDotsLayout.removeAllViews();
		}
		mDotsCount =tickets.length();

		// One dot per ticket; the first one is highlighted
		mDotsText = new TextView[mDotsCount];
        for (int i = 0; i <mDotsCount; i++) {
            mDotsText[i] = new TextView(this);
            mDotsText[i].setText(".");
            mDotsText[i].setTextSize(45);
            mDotsText[i].setTypeface(null, Typeface.BOLD);
            mDotsText[i].setTextColor(Color.GRAY); 
            mDotsLayout.addView(mDotsText[i]); 
        }
	      // Resets every dot to grey before the first is lit, so only the first one differs.
	      for (int i = 0; i < mDotsCount; i++) {
	            mDotsText[i].setTextColor(Color.GRAY);
	        }
	      mDotsText[0].setTextColor(Color.LTGRAY);
			// Runs after the dots are in place; besides the image gallery it also wires the share
			// button.
			SetupFeaturedMediaList();
	        
	        updatetotal();
	        // The screen view is sent once per creation here, not on each onStart.
	        Tracker t = ((Global) getApplication()).getTracker();
	        t.setScreenName("TicketQR");
	        t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	public void updatetotal(){}
	
	@Override
	public void onResume() {
		super.onResume();		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending steps so updateImage is not called after the activity is destroyed.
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
	          // Reposts itself every mInterval milliseconds until the callbacks are removed.
	          mHandler.postDelayed(mStatusChecker, mInterval);
	    }
	};

	void startRepeatingTask() {
	    // Runs the first step at once; the later ones follow through the reposting in run.
	    mStatusChecker.run(); 
	}
	
	/**
	 * Wraps from the last image back to position 0, so with four images position 3 goes to 0.
	 * Otherwise it sends a right-arrow key press so the gallery scrolls one item with its own
	 * animation.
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

		Gallery myGallery=(Gallery)findViewById(R.id.gallery1x);
		// A touch reschedules the next automatic step a full interval later; returning false lets
		// the gallery still handle the swipe.
		myGallery.setOnTouchListener(new View.OnTouchListener() {
    		  @Override
    		  public boolean onTouch(View v, MotionEvent event) {
    			 mHandler.removeCallbacks(mStatusChecker);
    			 mHandler.postDelayed(mStatusChecker, mInterval);
    			  return false;
    		 }
    		});
		
		myGallery.setAdapter(new ticketsadaptergallery (this,R.layout.gallery_tickets,images,images.length(),150,false));
		gallerysize=images.length();
		// Auto-advance starts only when there are at least two images.
		if (gallerysize>1){
			startRepeatingTask();
		}
		myGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long ID) {
            }
        });
		
		final Gallery gallery = (Gallery) findViewById(R.id.gallery1);    
  		// Returns false for every touch, so this gallery keeps its default touch handling.
  		gallery.setOnTouchListener(new View.OnTouchListener() {
    		  @Override
    		  public boolean onTouch(View v, MotionEvent event) {
    			  return false;
    		 }
    		});
		Button sharebutton=(Button)findViewById(R.id.sharebutton);
		sharebutton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				final Dialog dialog = new Dialog(ActivTicketQR.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The title is removed and the window background made transparent, so only the
				// custom_dialog_alert layout is drawn.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.setContentView(R.layout.custom_dialog_alert);
				dialog.findViewById(R.id.sendbutton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed first, then the key typed into its customerkey
						// field is sent.
						dialog.dismiss();
						shareticket(((EditText) dialog.findViewById(R.id.customerkey)).getText().toString());
					}
				});
				dialog.show();
			}
		});
		
	}	
	/**
	 * Builds a full-width header TextView with 10 px padding, size 20 text, and colours taken from
	 * resources.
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
	 * Ten-cell quantity strip; each position doubles as its item and its id.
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
            // Inflates a new cell on every call; convertView is not reused.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gallery_qty, null);
            ViewHolder holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txtcount);
                RelativeLayout back=(RelativeLayout) convertView.findViewById(R.id.back);

                // The label is one-based, so position 0 reads "1"; the cell matching selecteditem
                // gets the darker grey.
                holder.title.setText((position+1)+"");
                convertView.setTag(holder);            
		           if (selecteditem==position){
		            	back.setBackgroundColor(Color.rgb(0x80, 0x80, 0x80));
		            }
		            else{
		            	back.setBackgroundColor(Color.rgb(0xAA, 0xAA, 0xAA));
		            }		         
            return convertView;
        }
        
    }	
	/**
	 * Posts a JSON body holding CustomerKey (the text from the dialog) and CustomerTicketId to the
	 * customerticket/share endpoint, with session-id, app-key and a fixed Language header of "1".
	 * On success it goes back to ActivEvents; on failure it hides the spinner and passes the
	 * response and the error to error().
	 */
	private void shareticket(CharSequence customerid) {
		ShowView(R.id.progress);
		JSONObject parameters = new JSONObject();	

		String customerticketid=tickets.getJSONObject(ticketindex).getString("Id");
		parameters.put("CustomerKey", customerid);			
		parameters.put("CustomerTicketId", customerticketid);			
		Log.d("Save Parameters:", parameters.toString());

		StringEntity se = null;
		try {
			se = new StringEntity(parameters.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Marks the request body as JSON for the server.
		se.setContentType(new BasicHeader("Content-Type", "application/json"));
		
		ShowView(R.id.progress);
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.addHeader("Language", "1");		
		client.post(this,Omnilife.GetApiPostUrl()+"customerticket/share", se,"application/json", new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String rsp) {
		    	Log.w("rsp:",rsp);
		    	HideView(R.id.progress);
		    	
				Intent intentTop = new Intent( ActivTicketQR.this, ActivEvents.class);					
				intentTop.putExtra("frompurchase", true);
				// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing ActivEvents
				// instance, so going back does not return to this ticket; frompurchase is passed
				// along as true.
				intentTop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentTop);
		    }
		    @Override
		    public void onFailure(Throwable throwable, String rsp) {
		    	HideView(R.id.progress);
		    	error(rsp,throwable);
		    }
		});       
	}

}
