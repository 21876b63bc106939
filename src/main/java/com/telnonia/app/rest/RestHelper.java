/*
 * Starts RestService with one intent carrying the request uri as data and the verb, params bundle
 * and result receiver as extras; the service later answers through that receiver.
 */
package com.telnonia.app.rest;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

public class RestHelper {
	public static void callService(Context context, ResultReceiver receiver,
		RestVerb httpVerb, String uri, Bundle params) {

		Intent sendIntent = new Intent(context, RestService.class);
		sendIntent.setData(Uri.parse(uri));
		sendIntent.putExtra(RestService.EXTRA_HTTP_VERB, httpVerb);
		sendIntent.putExtra(RestService.EXTRA_PARAMS, params);
		sendIntent.putExtra(RestService.EXTRA_RESULT_RECEIVER, receiver);
		context.startService(sendIntent);
	}
}
