/*
 * Compound view built from hint_edit_text_layout: an edit box, an underline and a hint label that
 * floats above the box. When focus changes and the text is empty, hintUp moves and scales the
 * label from the box's hint position to its own place, and hintDown reverses that, swapping which
 * view shows the hint. Callers set the hint with SetHint, may prefill text with SetText, and may
 * register a ScrollView so that a focused field scrolls into view.
 */
package com.brivolio.theseafoodshack.views;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolio.theseafoodshack.R;

public class HintEditText extends LinearLayout{
	
	private  Context mContext = null;
	
	private String mHint = "";
	
	/**
	 * The last focus state handled, so repeated callbacks with the same state do nothing.
	 */
	private  Boolean mHasFocus = false;

	private ScrollView mScrollViewParent = null;

	public HintEditText(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.hint_edit_text_layout, this);
		mContext = context;
		
		initViews();
	}
	
	public HintEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        LayoutInflater.from(context).inflate(R.layout.hint_edit_text_layout, this);
        mContext = context;
        
        initViews();
    }
	
	void initViews(){
		final EditText mainEditText = findViewById(R.id.edit_text_main);
 		final View separatorView = findViewById(R.id.view_edit_separator);
		
		// Focus changed listener
		mainEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mHasFocus != hasFocus){
					mHasFocus = hasFocus;
					
					if (hasFocus){
						separatorView.setBackgroundResource(R.color.actionbar);

						if(mScrollViewParent != null){
							int childLocation[] = new int[2];
							HintEditText.this.getLocationOnScreen(childLocation);

							int scrollViewLocation[] = new int[2];
							mScrollViewParent.getLocationOnScreen(scrollViewLocation);

							// Scrolls so the field sits 150 px below the scroll view's top. With
							// the field at screen y 900, the scroll view at 100 and scrollY 200,
							// the target is 800 - 150 + 200 = 850.
							int yPositionInScrollView = childLocation[1] - scrollViewLocation[1];
							mScrollViewParent.smoothScrollTo(0, yPositionInScrollView - 150 + mScrollViewParent.getScrollY());
						}

					} else {
						separatorView.setBackgroundResource(R.color.edit_text_underline);
					}
					
					// When text is present the label already sits above the box, so it is left
					// alone.
					if (mainEditText.getText().toString().length() == 0){
						if (hasFocus)
							hintUp();
						else 
							hintDown();
					}
				}
			}
		});
		
		LinearLayout mainLayout = findViewById(R.id.layout_hint_main);
		
		// A tap anywhere on the row gives focus to the edit box, which triggers the focus
		// listener.
		mainLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mainEditText.requestFocus();
			}
		});
	}
	
	/**
	 * Clears the box hint so that only the label shows it. The label starts offset by its distance
	 * to the box. It is scaled by the ratio of the hint's width and height in the box's paint to
	 * those in the label's paint. It then settles at its own place at scale 1 over 150 ms,
	 * pivoting on its top-left corner. For example, a hint 200 px wide in the box and 100 px wide
	 * in the label starts at scale 2.
	 */
	void hintUp(){
		final TextView hintTextView = findViewById(R.id.text_view_hint);
		EditText mainEditText = findViewById(R.id.edit_text_main);

		mainEditText.setHint("");
		hintTextView.setText(mHint);
		
		int x_delta = mainEditText.getLeft() - hintTextView.getLeft();
		int y_delta = mainEditText.getTop() - hintTextView.getTop();
		
		TranslateAnimation moveAnimation = new TranslateAnimation(x_delta, 0, y_delta, 0);
		
		Rect fromTextBounds = new Rect();
		Rect toTextBounds = new Rect();
		
		mainEditText.getPaint().getTextBounds(mHint, 0, mHint.length(), fromTextBounds);
		hintTextView.getPaint().getTextBounds(mHint, 0, mHint.length(), toTextBounds);
		
		int from_y = fromTextBounds.height();
		int from_x = fromTextBounds.width();
		int to_y = toTextBounds.height();
		int to_x = toTextBounds.width();
		
		ScaleAnimation scaleAnimation = new ScaleAnimation((float)from_x/to_x, 1, 
															(float)from_y/to_y, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(150);
		
		animationSet.addAnimation(moveAnimation);
		animationSet.addAnimation(scaleAnimation);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {	
				hintTextView.setVisibility(VISIBLE);
			}
		});
		
		hintTextView.startAnimation(animationSet);
	}
	
	/**
	 * Reverses hintUp. The box is hidden and gets its hint back while the label moves to the box
	 * position and scales from 1 to the box-to-label ratio, pivoting on its bottom-left corner.
	 * When the animation ends, the box reappears with its own hint and the label is hidden, so the
	 * hint is never shown twice at rest.
	 */
	void hintDown(){
		final TextView hintTextView = findViewById(R.id.text_view_hint);
		final EditText mainEditText = findViewById(R.id.edit_text_main);

		mainEditText.setVisibility(INVISIBLE);
		mainEditText.setHint(mHint);
		
		int x_delta = mainEditText.getLeft() - hintTextView.getLeft();
		int y_delta = mainEditText.getTop() - hintTextView.getTop();
		
		TranslateAnimation moveAnimation = new TranslateAnimation(0, x_delta, 0, y_delta);
		
		Rect fromTextBounds = new Rect();
		Rect toTextBounds = new Rect();
		
		mainEditText.getPaint().getTextBounds(mHint, 0, mHint.length(), fromTextBounds);
		hintTextView.getPaint().getTextBounds(mHint, 0, mHint.length(), toTextBounds);
		
		int from_y = fromTextBounds.height();
		int from_x = fromTextBounds.width();
		int to_y = toTextBounds.height();
		int to_x = toTextBounds.width();
		
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, (float)from_x/to_x, 
															1, (float)from_y/to_y, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setDuration(150);
		
		animationSet.addAnimation(moveAnimation);
		animationSet.addAnimation(scaleAnimation);
		
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {	
				mainEditText.setVisibility(VISIBLE);
				hintTextView.setVisibility(INVISIBLE);
			}
		});
		
		hintTextView.startAnimation(animationSet);
	}
	
	/**
	 * Sets the hint on both views and hides the label, the resting state of an empty, unfocused
	 * field. Calling it after SetText with text hides the label again.
	 */
	public void SetHint(String hint){
		mHint = hint;
		TextView textView = findViewById(R.id.text_view_hint);		
		EditText editText = findViewById(R.id.edit_text_main);
		
		textView.setText(mHint);
		
		textView.setVisibility(INVISIBLE);
		editText.setHint(mHint);
	}
	
	public  void SetText(String newText){
		EditText editText = findViewById(R.id.edit_text_main);
		final TextView textView = findViewById(R.id.text_view_hint);
		
		editText.setText(newText);
		
		// Non-empty text shows the label, since an EditText hides its own hint while it holds
		// text. Empty text leaves the label as it was.
		if (newText.length() > 0){
			textView.setText(mHint);
			textView.setVisibility(VISIBLE);
		}
	}
	
	public  String GetText(){
		EditText editText = findViewById(R.id.edit_text_main);
		
		return editText.getText().toString();
	}

	public  void SetScrollViewParent(ScrollView scrollView){
		mScrollViewParent = scrollView;
	}

	/**
	 * Text changed through the returned box bypasses SetText, so it does not show the label.
	 */
	public  final EditText GetEditTextView() {
		return findViewById(R.id.edit_text_main);
	}
}
