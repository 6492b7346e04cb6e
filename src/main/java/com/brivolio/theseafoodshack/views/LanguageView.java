/*
 * One selectable row in a language list, showing a name and a check mark. Tapping the row
 * downloads that language from languageUrl, saves it as the selected language through ResourceMng,
 * and finishes the hosting Activity. On failure the row returns to its earlier look and the error
 * goes to the common handler.
 */
package com.brivolio.theseafoodshack.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.data.ApiHandler;
import com.brivolio.theseafoodshack.data.LanguageApiHandler;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class LanguageView  extends LinearLayout {
	
	private Context mContext = null;
	private String mName = "";

	/**
	 * Holds the latest download so that it can be disposed when the row leaves the window.
	 */
	private Disposable mDisposable;

	/**
	 * context must be an Activity, because the success path casts it in order to finish the
	 * screen.
	 */
	public LanguageView(Context context, String languageCode, String name, int languageId, String appVersion, String languageUrl, Boolean checked) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.language_view, this);
 		mContext = context;
 		
 		mName = name;
 		
 		TextView nameTextView = findViewById(R.id.text_view_name);
 		nameTextView.setText(name);
 		
 		final ImageView progressImageView = findViewById(R.id.image_view_progress);
 		final ImageView checkedImageView = findViewById(R.id.image_view_checked);
 		
 		progressImageView.setVisibility(GONE);
		if(checked){
			checkedImageView.setVisibility(VISIBLE);
		}else {
			checkedImageView.setVisibility(GONE);
		}
 		
		this.setOnClickListener(v -> {
			// Keeps the progress image spinning for as long as the download runs.
			Animation rotation = AnimationUtils.loadAnimation(mContext, R.anim.progress_indeterminate_anim);
			rotation.setRepeatCount(Animation.INFINITE);
			progressImageView.startAnimation(rotation);
			
			progressImageView.setVisibility(VISIBLE);
			checkedImageView.setVisibility(GONE);

			LanguageApiHandler apiHandler = new LanguageApiHandler();
			mDisposable = apiHandler.getSpecificLanguage(languageUrl)
					.map(getSpecificLanguageResult -> {
						// Saves the selection details first, then the downloaded body as the text
						// for that language code. This runs before the switch to the main thread.
						ResourceMng resourceMng = ResourceMng.getInstance(mContext);
						resourceMng.saveSelectedLanguage(languageCode, mName, languageId, appVersion, languageUrl);
						resourceMng.saveLanguage(languageCode, getSpecificLanguageResult.string());
						return true;
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(result -> {
						progressImageView.clearAnimation();
						((Activity)mContext).finish();
					},error -> {
						progressImageView.clearAnimation();
						progressImageView.setVisibility(GONE);
						// Restores the check mark to the state given at construction.
						checkedImageView.setVisibility(checked ? VISIBLE : GONE);
						ApiHandler.Companion.getApiHandlerInstance().handleCommonError(mContext, error, "LanguageView", "getSpecificLanguage", true);
					});
		});
	}

	public String GetName() {
		return mName;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Disposing stops the callbacks from touching views or the Activity after the row is
		// detached.
		if(mDisposable != null && !mDisposable.isDisposed())
			mDisposable.dispose();
		super.onDetachedFromWindow();
	}
}
