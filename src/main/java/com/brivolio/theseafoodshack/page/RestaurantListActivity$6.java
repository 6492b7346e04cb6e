/*
 * Hides the restaurant list screen's content web view when the watched animation ends. It uses
 * INVISIBLE, so the view keeps its layout space. Start and repeat events are ignored.
 */
package com.brivolio.theseafoodshack.page;

import android.view.View;
import android.view.animation.Animation;

class RestaurantListActivity$6 implements Animation.AnimationListener {
    final RestaurantListActivity activity;

    RestaurantListActivity$6(RestaurantListActivity activity) {
        this.activity = activity;
    }

    public void onAnimationEnd(Animation animation) {
        this.activity.mContentWebView.setVisibility(View.INVISIBLE);
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation animation) {
    }
}
