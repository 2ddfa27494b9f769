/*
 * Stand-in for the ad network's banner: it loads no ads. It shows a solid colour with the word
 * "Ad" and has a banner's height, and its clicks reach the listener that the app sets.
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("Ad");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 0, 128));
		setGravity(Gravity.CENTER);
		setHeight((int) (48 * getResources().getDisplayMetrics().density));
	}
}
