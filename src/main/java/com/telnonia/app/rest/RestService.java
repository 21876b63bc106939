/*
 * Runs REST calls on the IntentService worker thread: onHandleIntent reads the uri, verb, params
 * bundle and ResultReceiver from an intent such as the one RestHelper builds, turns them into an
 * Apache HttpClient request, executes it and sends the status code and body back through the
 * receiver. GET and DELETE carry params in the query string via attachUriWithQuery, while POST and
 * PUT send them as a form-encoded body; both routes convert the bundle with paramsToList. Failures
 * after the receiver is found are logged and answered with code 0 and no data, which receivers
 * treat as a failed request.
 */
package com.telnonia.app.rest;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telnonia.app.util.MyLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * An intent service to make REST calls asynchronous. 
 */
public class RestService extends IntentService {
    /**
     * Intent extra keys; RestHelper fills all three of them.
     */
    public final static String EXTRA_HTTP_VERB = "com.telnonia.app.rest.EXTRA_HTTP_VERB";
    public final static String EXTRA_PARAMS = "com.telnonia.app.rest.EXTRA_PARAMS";
    public final static String EXTRA_RESULT_RECEIVER = "com.telnonia.app.rest.EXTRA_RESULT_RECEIVER";
    
    /**
     * Key of the response body in the bundle sent to the receiver; it is absent when the response
     * has no entity.
     */
    public final static String REST_RESULT = "com.telnonia.app.rest.REST_RESULT";

    /**
     * Used as the log tag and passed to IntentService as the worker thread's name.
     */
    private final static String TAG = RestService.class.getName();
    
	/**
	 * For GET and DELETE, params become query parameters. A URI syntax error is logged and
	 * rethrown, so the caller replies with a failure.
	 */
	private static void attachUriWithQuery(HttpRequestBase request, Uri uri, Bundle params) throws URISyntaxException {
    	try{
	        if (params == null) {
	            // No params were given.
	            request.setURI(new URI(uri.toString()));
	        } else{
				Uri.Builder uriBuilder = uri.buildUpon();
				// Uri.Builder percent-encodes each pair, so a uri with path items and params
				// {page=2} becomes items?page=2.
				List<BasicNameValuePair> paramList = paramsToList(params);
				for (BasicNameValuePair param : paramList) {
					uriBuilder.appendQueryParameter(param.getName(), param.getValue());
				}
		
				uri = uriBuilder.build();
				if (uri == null) {
					throw new IllegalArgumentException("Invalid uri.");
				}
	            request.setURI(new URI(uri.toString()));
	        }
    	}
    	catch(URISyntaxException ex){
    		MyLog.e(TAG, "URI syntax was incorrect: " + uri.toString(), ex);
    		throw ex;
    	}
	}

    /**
     * Keys with null values are dropped, and every other value is turned into text with toString;
     * pair order follows the Bundle's keySet iteration.
     */
    private static List<BasicNameValuePair> paramsToList(Bundle params) {
        ArrayList<BasicNameValuePair> formList = new ArrayList<BasicNameValuePair>(params.size());
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value != null) {
                // Changing non-String type with toString() after null check
                formList.add(new BasicNameValuePair(key, value.toString()));
            }
        }
        return formList;
    }

    public RestService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        Bundle extras = intent.getExtras();

        // Without extras, data or a receiver there is nowhere to send a reply, so the intent is
        // dropped after logging.
        if (extras == null || uri == null
                || !extras.containsKey(EXTRA_RESULT_RECEIVER)) {
            MyLog.e(TAG, "You did not pass extras or data with the Intent.");
            return;
        }

        RestVerb httpVerb = (RestVerb) extras.getSerializable(EXTRA_HTTP_VERB);
        if (httpVerb == null) {
            httpVerb = RestVerb.GET;
        }

        // May be null, in which case no query string or body is added.
        Bundle params = extras.getParcelable(EXTRA_PARAMS);

        ResultReceiver receiver = extras.getParcelable(EXTRA_RESULT_RECEIVER);
        // Reached only when the key exists but maps to null; no reply is sent.
        if (receiver == null) {
            throw new IllegalArgumentException("Missing receiver");
        }

        // If the switch matches no case, this stays null and the second try sends nothing.
        HttpRequestBase request = null;
        
        try {
            switch (httpVerb) {
            case GET: {
                request = new HttpGet();
                attachUriWithQuery(request, uri, params);
                break;
            }
            case DELETE: {
                request = new HttpDelete();
                attachUriWithQuery(request, uri, params);
                break;
            }
            case POST: {
                request = new HttpPost();
                // For POST and PUT the uri is used unchanged, because the params travel in the
                // body.
                request.setURI(new URI(uri.toString()));
                HttpPost postRequest = (HttpPost) request;

                if (params != null) {
                    // This constructor can throw UnsupportedEncodingException, which the catch
                    // below answers with code 0.
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
                            paramsToList(params));
                    postRequest.setEntity(formEntity);
                }
                break;
            }
            case PUT: {
                request = new HttpPut();
                request.setURI(new URI(uri.toString()));
                HttpPut putRequest = (HttpPut) request;

                if (params != null) {
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(paramsToList(params));
                    putRequest.setEntity(formEntity);
                }
                break;
            }
            }
        }
        catch(URISyntaxException ex){
            MyLog.e(TAG, "URI syntax was incorrect. " + httpVerb + ": " + uri.toString(), ex);
            // 0 is not an HTTP status, so RestResponderFragment routes it to onFailed.
            receiver.send(0, null);
            return;
        } catch (UnsupportedEncodingException uee) {
            MyLog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", uee);
            receiver.send(0, null);
            return;
        } catch (IOException ioe) {
        	MyLog.e(TAG, "There was a problem when sending the request.", ioe);
            receiver.send(0, null);
            return;
        }

        try {
            if (request != null) {
                // A new client is created for every request, so no connection state is shared
                // between intents.
                HttpClient client = new DefaultHttpClient();
                MyLog.d(TAG, "Executing request: " + httpVerb + ": " + uri.toString());
                HttpResponse response = client.execute(request);
                HttpEntity responseEntity = response.getEntity();
                
                StatusLine responseStatus = response.getStatusLine();
                // Without a status line the code defaults to 0, which receivers treat as failure.
                int statusCode = responseStatus != null ? 
                        responseStatus.getStatusCode() : 0;

                if (responseEntity != null) {
                	Bundle resultData = new Bundle();
                    // The whole body is read into memory, decoded with the entity's charset or
                    // UTF-8 by default.
                    resultData.putString(REST_RESULT, EntityUtils.toString(responseEntity, "UTF-8"));
                    receiver.send(statusCode,  resultData);
                } else{
                    // Responses with no body still report their status, with null data.
                    receiver.send(statusCode, null);                	
                }
            }
        } catch (UnsupportedEncodingException uee) {
            MyLog.e(TAG, "A UrlEncodedFormEntity was created with an unsupported encoding.", uee);
            // Execution errors are answered like building errors: code 0 and no data.
            receiver.send(0, null);
        } catch (ClientProtocolException cpe) {
            MyLog.e(TAG, "There was a problem when sending the request.", cpe);
            receiver.send(0, null);
        } catch (IOException ioe) {
        	MyLog.e(TAG, "There was a problem when sending the request.", ioe);
            receiver.send(0, null);
        }
    }
}
