/*
 * Stand-in for the maker's update service, which can't be had here. It logs the request it is handed
 * and answers that there is no newer version; nothing more happens.
 */
package com.android.app.source;

import android.content.Context;
import android.util.Log;

public class OpenContextImpl {
	public static void startBind(Context context, String action) {
		Log.d("OpenContextImpl", "startBind " + action + ": no newer version");
	}
}
