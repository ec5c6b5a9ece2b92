/*
 * Sends one HTTP POST through Apache HttpClient, with a URL-encoded form body and an optional
 * query string, and reads the reply as UTF-8 text. Static helpers also fetch an image as bytes or
 * as a Drawable. Callers build an instance with the URL, add pairs through AddQueryString and
 * AddPostData, call PostData, then read getResponse and getError. The volatile cancel flag is
 * checked before the request is sent and again while the reply is read. PostData failures go to
 * the instance field _Error, while the static helpers and the stream reader write the static
 * _LastError shared by all instances.
 */
package dalteza;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;

import utilities.Utilities;

public class FragHttp {

	/**
	 * Shared by every instance and by the static methods; getImage and ConvertStreamToString
	 * overwrite it, and only ClearLastError resets it.
	 */
	public static String _LastError = "";
	
	public String url = "";
	public String StringData = "";
	public String UserAgent = "";
	public String ContentType = "application/x-www-form-urlencoded";
	public HttpContext localContext = new BasicHttpContext();
	public HttpResponse response = null;
	/**
	 * Both pair lists stay null until the first Add call, and the Clear methods set them back to
	 * null; PostData and GetURL treat null as having no pairs.
	 */
	public List<BasicNameValuePair> mFormData = null;
	public List<BasicNameValuePair> mQueryString = null;
	public String _Error = "";
	public String sResponse = "";
	/**
	 * Only AddPostData sets this, and only for the key "image"; ClearFormData does not reset it.
	 */
	public boolean bHasImageData = false;
	/**
	 * Both timeouts are in seconds and PostData multiplies them by 1000, so the defaults give
	 * 60000 ms to connect and 10000 ms of silence while waiting for data.
	 */
	public int ConnectionTimeOut=60;
	public int SocketTimeOut=10;
	/**
	 * Declared volatile so that a value written by SetCancelFlag on another thread is seen by the
	 * request thread at its next check.
	 */
	volatile boolean CancelRequest=false;
	
	
	public FragHttp(String URL) {
		
		CancelRequest = false;
		
		url = URL;
	}
	
	public String getResponse() {
		if (sResponse == null) { return "{rsp:\"ERROR\", msg:\"Missing Data\"}"; }
		return sResponse;
	}
	
	public String getError() {
		if (_Error == null) { return ""; }
		return _Error;
	}
	
	public static void ClearLastError() {
		_LastError = "";
	}
	
	public boolean GetCancelFlag() {
		Log.d("GET CANCEL VARIABLE", String.valueOf(CancelRequest));
		return CancelRequest;
	}
	
	public void SetCancelFlag(boolean tf) {
		Utilities.Log("FragHttp: attempted setting cancel flag");
		//this has to be atomic
		CancelRequest = tf;
		Utilities.Log("CANCEL VARIABLE", String.valueOf(CancelRequest));
	}
	
	/***
	 * Posts the form data and query string to the registered url
	 * 
	 */
	public String PostData() {
		
		// Clearing the response first means a cancelled or failed request returns "" rather than
		// the text of an earlier call on the same instance.
		sResponse="";
		if (mQueryString != null && mQueryString.size() > 0) {
			//add the query string to the url, once: a second post sends the same url
			url=GetURL(url,mQueryString);
			mQueryString = null;
		}
		HttpPost httppost = new HttpPost(url);
    	
		
		
		response = null;
    	
    	httppost.setHeader("User-Agent", UserAgent);
    	httppost.setHeader("Accept", "text/html,application/xml,application/xhtml+xml,text/html;q=0.9,text/plain;q=0.8,image/png,*/*;q=0.5");
    	httppost.setHeader("Content-Type", ContentType);

        BasicHttpParams params = new BasicHttpParams();
        
        HttpConnectionParams.setConnectionTimeout(params, ConnectionTimeOut*1000);
        // Set the default socket timeout (SO_TIMEOUT) 
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, SocketTimeOut*1000);
        
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        httpClient.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
        try {
      
            if (mFormData != null && mFormData.size() > 0) {
        		UrlEncodedFormEntity mData = new UrlEncodedFormEntity(mFormData);

        	    httppost.setEntity(mData);
        	}
        } catch (UnsupportedEncodingException e) {
        	// On a bad form entity the error text itself is returned as the result, not an empty
        	// string, so callers can only tell the two cases apart through Error().
        	StringData="";
        	_Error="Bad form data: " + e.toString();
        	return _Error;
            
        } catch (Exception e) {
        	StringData="";
        	_Error="Bad form data: " + e.toString();
        	return _Error;
        }

        
        
        try {
        	// The flag is checked only once before sending. A cancel set after this point is
        	// noticed by the read loop in ConvertStreamToString, not during the network call.
        	if(!CancelRequest){
        		Utilities.Log("http execution started");
        		response = httpClient.execute(httppost,localContext);
        	} else {
        		_Error = "Request has been cancelled";
        		return sResponse;
        	}

            // If the response has no entity, the resulting NullPointerException falls through to
            // the last catch and is reported as a General Error.
            InputStream is = response.getEntity().getContent();

            sResponse = ConvertStreamToString(is);

        	if (sResponse == null || sResponse.length() == 0) {
            	_Error = "No data returned from server.";
            }
        }  catch (SocketTimeoutException ex) {
          	_Error="Your connection timed out, try enabling Wifi.";
          	Utilities.Log(ex.getMessage());
      	} catch (ClientProtocolException e) {
        	_Error="ClientProtocol:" + e;
        } catch (IOException e) {
        	_Error="IO:" + e;
        } catch (Exception ex) {
        	_Error = "General Error: " + ex.toString();
        }
        return sResponse;
	}
	
	public boolean HasImageData() {
		return bHasImageData;
	}
	
	/**
	 * Returns false and leaves the list unchanged when Key is already present, so the first value
	 * for a key wins. Key must not be null, because Key.equals is called on it when it is new.
	 */
	public boolean AddPostData(String Key,String Value) {
		boolean b=true;
		if (mFormData == null) {
			mFormData = new ArrayList<BasicNameValuePair>();			
		}

		if (!HasKey(mFormData, Key)) {
			if (Key.equals("image")) { bHasImageData = true; }
			mFormData.add(new BasicNameValuePair(Key,Value));
		} else {
			b = false;
		}
		return b;
	}
	
	
	
	/**
	 * Uses the same duplicate rule as AddPostData. PostData appends these pairs to the URL.
	 */
	public boolean AddQueryString(String Key,String Value) {
		boolean b=true;

		if (mQueryString == null) {

			mQueryString = new ArrayList<BasicNameValuePair>();
		}

		if (!HasKey(mQueryString, Key)) {
			mQueryString.add(new BasicNameValuePair(Key,Value));
		} else {
			b = false;
		}
		return b;
	}
	
	private static boolean HasKey(List<BasicNameValuePair> pairs, String Key) {
		for (BasicNameValuePair pair : pairs) {
			if (pair.getName().equals(Key)) { return true; }
		}
		return false;
	}
	
	public static byte[] getImage(String ImageUrl) {
        return getImage(ImageUrl, 500);
    }

    /**
     * Reads one byte at a time through the buffered stream into a ByteArrayBuffer that starts at
     * bufferSize bytes and grows as needed. On any failure it stores the exception text in
     * _LastError and returns null.
     */
    public static byte[] getImage(String ImgeUrl,int bufferSize) {
    	InputStream is = null;
    	try {
        	URL url = new URL(ImgeUrl);
            URLConnection ucon = url.openConnection();
            is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            ByteArrayBuffer baf = new ByteArrayBuffer(bufferSize);
            int current = 0;
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
            bis.close();
            is.close();
            return baf.toByteArray();
        } catch (Exception ex) {
     	   _LastError = ex.toString();
        } finally {
        	// A failed read still closes the stream; closing it twice does nothing.
        	try { if (is != null) { is.close(); } } catch (IOException ex) {}
        }
        return null;
    }

    public static String getLastError() {
		return _LastError;
    }
    
    public void ClearFormData() {
    	mFormData = null;
    }
    
    public void ClearQueryString() {
    	mQueryString = null;
    }
    
    public String Error() {
    	return _Error;
    }
    
    /**
     * Each name and value is URL-encoded and the pairs are joined with "&". For BaseURL "/p" with
     * pairs (a, "1 2") and (b, "x&y"), the result is "/p?a=1+2&b=x%26y". With null or empty
     * params, BaseURL comes back unchanged.
     */
    public String GetURL(String BaseURL, List<BasicNameValuePair> params) {
    	
    	if (params != null && params.size() > 0) {
    		StringBuilder sb = new StringBuilder("");
    		for (int i=0;i<params.size();i++) {
    			if (sb.length() > 0) { sb.append("&"); }
    			sb.append(URLEncoder.encode(params.get(i).getName())
    					+ "=" + URLEncoder.encode(params.get(i).getValue()));
    					
    		}
    		if (sb.length() > 0) { BaseURL = BaseURL + "?" + sb.toString(); }
    	}
    	return BaseURL;
    }
    
    /**
     * Returns null on any failure, including a content object that is not an InputStream. Unlike
     * getImage, it does not record the error.
     */
    public static Drawable GetImage(String ImageURL) {
		Drawable dRet = null;
		
		try {
			URL url = new URL(ImageURL);
			Object content = url.getContent();

			InputStream is = (InputStream) content;
			dRet = Drawable.createFromStream(is, "src");
			is.close();
		}
		catch (Exception e) {}
		
		return dRet;
	}
    
    
    /**
     * Decodes the stream as UTF-8 line by line and ends every line with "\n", so "a\r\nb" becomes
     * "a\nb\n". If the cancel flag is set, the loop stops and returns the lines read so far. A
     * read error returns "" and sets _LastError, and a null stream returns "".
     */
    public String ConvertStreamToString(InputStream is) throws IOException {
    	StringBuilder sb;
    	if (is != null) { 
            sb = new StringBuilder();
            String line;
            try {
            	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    Utilities.Log("FragHttp: About to start buffer while loop");
            	while ((line = reader.readLine()) != null && !GetCancelFlag()) {
            		if(GetCancelFlag()){ //if CancelRequest flag goes true
            			//cancel the tasks
            			Utilities.Log("FragHttp: request has been cancelled");
            			_LastError = "Request has been cancelled";
            			break;
            		}
            		else{
            			sb.append(line).append("\n");
            		}
                }
            } catch (Exception ex) {
         	   _LastError = ex.toString();
         	   sb = new StringBuilder();
            } finally {
                try {
                	is.close();
                } catch (Exception ex) {}
            }
        } else {        
            return "";
        }
        return sb.toString();
    }
    
    
}
