/*
 * The screen's look depends on whether RestaurantsDataHandler has a favourite restaurant.
 * initScreenState reads that favourite and sets the name text and the action button to match.
 * Choosing a favourite through the dialog stores it and runs initScreenState again, so the screen
 * switches to the remove state. Removal is handed to RemoveFavoriteDialog with this activity.
 */
package com.brivolio.theseafoodshack.page;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.dialogs.RemoveFavoriteDialog;
import com.brivolio.theseafoodshack.page.choosefavorites.ChooseFavoriteDialog;
import com.brivolio.theseafoodshack.restaurant.RestaurantDB;

/**
 * Shows the favourite restaurant with a way to remove it, or a way to choose one.
 */
public class FavoriteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        ((TextView) findViewById(R.id.text_view_toolbar_title)).setText(
                mResMng.getString(R.string.left_drawer_menu_favorite, "left_drawer_menu_favorite"));
        findViewById(R.id.image_view_toolbar_back).setOnClickListener(v -> onBackPressed());
        initScreenState();
    }

    /**
     * Can be run again to refresh the screen. Each run replaces the button's click listener, so
     * only the current state's action is bound.
     */
    public void initScreenState() {
        RestaurantsDataHandler handler = RestaurantsDataHandler.Companion.getInstance(this);
        RestaurantDB favorite = handler.getFavoriteRestaurant();
        TextView nameTextView = findViewById(R.id.text_view_favorite_name);
        Button actionButton = findViewById(R.id.button_favorite_action);
        if (favorite != null) {
            // The restaurant's name is shown as stored, without going through ResourceMng.
            nameTextView.setText(favorite.name);
            actionButton.setText(mResMng.getString(R.string.screen_favorite_remove_button, "screen_favorite_remove_button"));
            actionButton.setOnClickListener(v -> new RemoveFavoriteDialog(this).show());
        } else {
            nameTextView.setText(mResMng.getString(R.string.screen_favorite_no_favorite, "screen_favorite_no_favorite"));
            actionButton.setText(mResMng.getString(R.string.screen_favorite_choose_button, "screen_favorite_choose_button"));
            actionButton.setOnClickListener(v -> {
                ChooseFavoriteDialog dialog = new ChooseFavoriteDialog(this, false);
                dialog.setChooseDelegate(new MyDelegate() {
                    @Override
                    public void execute(Object... params) {
                        // A null choice stores nothing, but the screen is still refreshed.
                        if (params != null && params[0] != null) {
                            handler.setFavoriteRestaurant((RestaurantDB) params[0]);
                        }
                        // Re-reads the favourite so the screen shows the remove state after a
                        // choice.
                        initScreenState();
                    }
                });
                dialog.show();
            });
        }
    }
}
