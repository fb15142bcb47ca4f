/*
 * Reports whether an active network is connected or connecting. A missing connectivity service or
 * no active network gives false.
 */
package com.alvavex.svenbenny.applib.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
	
	public static boolean isNetworkAvailable(Context context) 
	{ 
	   ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
	   if (cm != null) { 
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 

	        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) { 
	                return true; 
	        } 
	   } 
	   return false; 
	} 
}
