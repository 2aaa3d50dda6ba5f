/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: an ad is loaded as soon as it is asked for, and show() uses it up and closes at once, with no screen. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	AdRequest loaded;	/*the request whose ad is ready, null when none*/
	private AdListener listener;

	public InterstitialAd(Context context){}
	public void setAdUnitId(String id){}
	public void setAdListener(AdListener listener){
		this.listener=listener;
	}
	public void loadAd(AdRequest request){
		loaded=request;
	}
	public boolean isLoaded(){
		return loaded!=null;
	}
	public void show(){
		loaded=null;
		listener.onAdClosed();
	}
}
