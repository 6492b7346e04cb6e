/*
 * Row that shows a days label and an hours label in one text color, with an optional marker. The
 * marker is hidden unless hasCircle is set. A circleColor of -1 selects an arrow image; any other
 * value tints the circle shape.
 */
package com.brivolio.theseafoodshack.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolio.theseafoodshack.R;

public class OpenHourView  extends RelativeLayout {
	
	private Context mContext = null;
	
	private Boolean mHasCircle = false;
	private int mCircleColor = 0;
	
	private String mDays = null;
	private String mHours = null;

	public OpenHourView(Context context, String days, String hours, Boolean hasCircle, int circleColor, int textColor) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.open_hour_view, this);
 		mContext = context;
 		
 		mDays = days;
 		mHours = hours;
 		mHasCircle = hasCircle;
 		mCircleColor = circleColor;
 		
 		final View circleView = findViewById(R.id.view_circle);
 		final TextView daysTextView = findViewById(R.id.text_view_days);
 		final TextView hoursTextView = findViewById(R.id.text_view_hours);
 		
 		daysTextView.setTextColor(textColor);
 		hoursTextView.setTextColor(textColor);
 		
 		daysTextView.setText(mDays);
 		hoursTextView.setText(mHours);
 		
 		if (mHasCircle){
 			circleView.setVisibility(VISIBLE);
 			// -1 is also the int value of opaque white, so white cannot be used as a circle tint;
 			// it always selects the arrow.
 			if(circleColor == -1){
				circleView.setBackgroundResource(R.drawable.arrow_right);
			}else {
				Resources res = context.getResources();
				Drawable drawable = res.getDrawable(R.drawable.shape_circle);
				// MULTIPLY combines the shape's own colors with circleColor rather than replacing
				// them.
				drawable.setColorFilter(new PorterDuffColorFilter(circleColor , PorterDuff.Mode.MULTIPLY));

				circleView.setBackground(drawable);
			}
 		} else {
 			circleView.setVisibility(GONE);
 		}
	}
}
