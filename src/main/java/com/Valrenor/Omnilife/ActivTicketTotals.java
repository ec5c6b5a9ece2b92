/*
 * Shows the order summary for the quantity chosen on the previous screen and sends the purchase to
 * the web API. onCreate reads the event JSON and the zero-based selecteditem from the intent,
 * starts an asynchronous profile load, fills in price, quantity and total straight away, and wires
 * the purchase button. The profile response replaces Omnilife.CurrentUser and shows the last
 * digits of the first saved card. purchase reads CurrentUser at click time, so it uses the loaded
 * profile if that request has already finished.
 */
package com.Valrenor.Omnilife;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import dalteza.JSONArray;
import dalteza.JSONObject;

import objects.CreditCard;
import objects.User;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

import utilities.Utilities;

public class ActivTicketTotals extends ActivFrag {
	public int selecteditem=0;
	JSONObject data;
	JSONArray images;
	public int gallerysize=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activ_ticket_totals);		

		TextView head_title=(TextView)findViewById(R.id.head_title);
		head_title.setText(head_title.getText().toString().toUpperCase());
		Intent i = getIntent();
	    String datastring = i.getStringExtra("data");
	    data = Utilities.GetJson(datastring);
	    // Zero-based quantity index from ActivTicketDetails; if the extra is missing it defaults
	    // to 0, meaning one ticket.
	    selecteditem=i.getIntExtra("selecteditem",0);
		// Runs asynchronously; updatetotal below does not wait for it.
		GetProfile(true);
		updatetotal();
		Button purchasebutton=(Button)findViewById(R.id.purchasebutton);
		purchasebutton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				purchase();
			}
		});
		Button editbilling=(Button)findViewById(R.id.editbilling);
		editbilling.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
			}
		});
		
	}                                         

	  /**
	   * Buys the first ticket type's ItemCode in quantity selecteditem + 1, sent as a string.
	   * Country and language come from the current user, with CountryType in the header but
	   * CountryCode in the body. On success it returns to ActivEvents with frompurchase set,
	   * clearing the activities above it; on failure it hides the spinner and reports through
	   * error().
	   */
	  protected void purchase() {
		  JSONObject parameters = new JSONObject();		
		ShowView(R.id.progress);
		parameters.put("ItemCode", data.getJSONArray("Tickets").getJSONObject(0).getString("ItemCode"));
		parameters.put("Quantity", (selecteditem+1)+"");		
		parameters.put("ShippingMethod", "");				
		parameters.put("CompanyId", 6);				
		parameters.put("language", Omnilife.CurrentUser.LanguageType);			
		parameters.put("country",  Omnilife.CurrentUser.CountryCode);
			
		Log.d("Save Parameters:", parameters.toString());
		
		StringEntity se = null;
		try {
			se = new StringEntity(parameters.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		se.setContentType(new BasicHeader("Content-Type", "application/json"));
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("app-key", Global.API_KEY);
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("country",""+ Omnilife.CurrentUser.CountryType);
		client.addHeader("language",""+ Omnilife.CurrentUser.LanguageType);
        client.post(this,Omnilife.GetApiPostUrl()+"ticket/buy", se, "application/json", new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String rsp) {
		    	Log.w("rsp:",rsp);
		    	Utilities.GetJson(rsp);
		    	HideView(R.id.progress);

				Intent intentTop = new Intent( ActivTicketTotals.this, ActivEvents.class);					
				intentTop.putExtra("frompurchase", true);
				intentTop.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentTop);
		
		    }
		    @Override
		    public void onFailure(Throwable throwable, String rsp) {
		    	Log.d("Failure", "rsp: "+rsp);
		    	HideView(R.id.progress);
		    	
		    	error(rsp,throwable);
		    }
		});    
	}

	public void updatetotal(){
		// Unit price times quantity, truncated to an int: a Price of 25 with selecteditem 2 gives
		// 25 × 3 = 75, shown as "$75".
		float pricee=(data.getJSONArray("Tickets").getJSONObject(0).getLong("Price"))*(selecteditem+1);
		int val=(int) pricee;
		Set(R.id.pricevalue, "$"+data.getJSONArray("Tickets").getJSONObject(0).getLong("Price"));
		Set(R.id.qtyvalue, (selecteditem+1)+"");
		Set(R.id.totalvalue,"$"+val);
	}
	private void GetProfile(final boolean Implicit)
	{			
		AsyncHttpClient client = new AsyncHttpClient();
		client.addHeader("session-id", Omnilife.SessionID);
		client.addHeader("app-key", Global.API_KEY);
		client.get(Omnilife.GetApiPostUrl()+"profile/", new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(String rsp) {
		    	Log.d("rsp get billing:", rsp);
		    	JSONArray parsedata = Utilities.GetJsonArray(rsp);
		    	if (parsedata.length()>0)	    	

		    	{
		    		// Only the first profile in the array is used; an empty array leaves
		    		// CurrentUser as it was.
		    		JSONObject obj=parsedata.getJSONObject(0);
		    		Omnilife.CurrentUser=new User(obj);
		    		// Show the last four digits of the first card
		    		if (Omnilife.CurrentUser.CreditCardList!=null && Omnilife.CurrentUser.CreditCardList.size()>=1){
		    			CreditCard mainCard= Omnilife.CurrentUser.CreditCardList.get(0);
		    			String cardnum=mainCard.AccountNumber;
		    			if (cardnum.length()>0){
		    				// Keeps the last four characters, so "1234567812345678" shows as
		    				// "5678".
		    				cardnum=cardnum.substring(cardnum.length()-4);
		    			}
		    			Set(R.id.cardnum, cardnum);
		    		}
		    	}
	    		
		    }
		    @Override
		    public void onFailure(Throwable throwable, String rsp) {
		    	// On failure only a log line is written, and the card label keeps its layout text.
		    	Log.d("TAG", "Failure");
		    }
		});
		
	}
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
	
}
