package com.telnonia.app.rest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import org.apache.http.HttpStatus;

/**
 * An abstract base class for fragments which have to send a RESTful message.
 * <p>
 * Note: This Fragment uses a retained instance
 * 
 */
public abstract class RestResponderFragment extends Fragment {
	/**
	 * new Handler() binds to the constructing thread's looper, so results are delivered on that
	 * thread.
	 */
	private ResultReceiver mReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
        	// A missing bundle or body is passed on as a null result.
        	if(resultData != null && resultData.containsKey(RestService.REST_RESULT)){
        		onRestResult(resultCode, resultData.getString(RestService.REST_RESULT));
        	}
        	else{
        		onRestResult(resultCode, null);
        	}
        }
    };

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes, so the receiver handed to the service is the
		// instance still listening when the reply comes.
		setRetainInstance(true);
	}
	
	/**
	 * Gets the ResultReceiver where this fragment listens to replies from a REST service.
	 * <p>
	 * To receive the reply, override the {@link #onRestResult(int, String)} method
	 * in this Fragment.
	 * 
	 * @return The ResultReceiver
	 */
    public ResultReceiver getResultReceiver(){
        return mReceiver;
    }
    
    public void onRestResult(int resultCode, String result) {
    	// Only status 200 with a body counts as success. Local failures arrive as code 0 and go to
    	// onFailed.
    	if(resultCode == HttpStatus.SC_OK && result != null){	
        	onSuccess(result);
    	}
    	else{
    		onFailed(resultCode, result);
    	}
    }
    
    /**
     * This method is called if the REST service yielded a result code of <b>200</b> (OK).
     * 
     * @param result
     *            The (non-NULL) string.
     */
    protected abstract void onSuccess(String result);
    
    /**
     * This method is only used if the REST service did <b>not</b> yield a result
     * code of 200 or the result was NULL.
     * 
     * @param resultCode
     *            The HTTP response code.
     * @param result
     *            The (NULL-able) string.
     */
    protected void onFailed(int resultCode, String result){
    	Activity activity = getActivity();
    	// The fragment may be detached when the reply arrives; the failure is then dropped without
    	// a message.
    	if(activity != null){
    		String message = String.format("Request failed with status code: %d. Result: %s", resultCode, result);
    		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    	}
    }
}
