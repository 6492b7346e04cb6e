/*
 * Shows a full-screen dialog that lists every restaurant held by RestaurantsDataHandler in a
 * vertical RecyclerView, with a title chosen by showActions. The caller creates the dialog,
 * registers a MyDelegate with setChooseDelegate, then shows it. onCreate builds the list, and
 * tapping a row passes that restaurant to the delegate and closes the dialog.
 */
package com.brivolio.theseafoodshack.page.choosefavorites;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;

import java.util.Objects;

public class ChooseFavoriteDialog extends Dialog {

    /**
     * Selects one of the two title strings and is passed unchanged to the adapter.
     */
    private final boolean showActions;
    ResourceMng mResMng = null;

    /**
     * Receives the tapped restaurant. It must be set before any row is tapped, because the row
     * callback calls it without a null check.
     */
    MyDelegate mChooseRestaurantDelegate = null;

    public ChooseFavoriteDialog(@NonNull Context context, boolean showActions) {
        super(context, R.style.Theme_App_Dialog_FullScreen);
        this.showActions = showActions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android accepts window features only before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.choose_favorite_dialog);

        // Must be fetched before setInitialStrings, which reads mResMng.
        mResMng = ResourceMng.getInstance(getContext());

        setInitialStrings();

        final RestaurantsDataHandler restaurantsDataHandler = RestaurantsDataHandler.Companion.getInstance(getContext());

        ChooseFavoritesAdapter adapter = new ChooseFavoritesAdapter(restaurantsDataHandler.getRestaurants(), mResMng, showActions, restaurant -> {
            mChooseRestaurantDelegate.execute(restaurant);
            dismiss();
            // The callback has to return a value, so it yields null after notifying the delegate
            // and dismissing.
            return null;
        });

        RecyclerView recyclerView = findViewById(R.id.chooseFavoriteRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public void setChooseDelegate(MyDelegate chooseDelegate){
        mChooseRestaurantDelegate = chooseDelegate;
    }

    private void setInitialStrings() {
        TextView titleView = findViewById(R.id.text_view_dialog_title);

        if(showActions){
            titleView.setText(mResMng.getString(R.string.screen_favorite_choose_dialog_title, "screen_favorite_choose_dialog_title"));
        }else{
            titleView.setText(mResMng.getString(R.string.screen_favorite_select_dialog_title, "screen_favorite_select_dialog_title"));
        }
    }
}
