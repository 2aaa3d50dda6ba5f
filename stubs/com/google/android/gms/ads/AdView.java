/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner that keeps the request it was asked for and shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	AdRequest request;	/*the last request, null before any*/

	public AdView(Context context,AttributeSet attrs){
		super(context,attrs);
	}
	public void loadAd(AdRequest request){
		this.request=request;
	}
}
