/*
 * Confirms the removal of a favorite restaurant. The title, body and both actions get localized
 * text from ResourceMng. Back only dismisses. Remove calls removeFavoriteRestaurant on the
 * RestaurantsDataHandler singleton, asks the hosting FavoriteActivity to rebuild its state with
 * initScreenState, and then dismisses. The dialog must be built with a FavoriteActivity as its
 * context, because Remove casts the context to that type.
 */
package com.brivolio.theseafoodshack.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.data.RestaurantsDataHandler;
import com.brivolio.theseafoodshack.page.FavoriteActivity;

public class RemoveFavoriteDialog extends Dialog {

    /**
     * Keeps the constructor's context, since Dialog.getContext() returns a themed wrapper that
     * cannot be cast to FavoriteActivity.
     */
    private final Context context;
    private ResourceMng mResMng = null;

    public RemoveFavoriteDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.remove_favorite_dialog);
        // Must be assigned before setInitialStrings, which reads it for all four texts.
        mResMng = ResourceMng.getInstance(this.getContext());

        setInitialStrings();

        TextView backText = findViewById(R.id.text_view_dialog_back);
        TextView removeText = findViewById(R.id.text_view_dialog_remove);

        backText.setOnClickListener(v -> {
            dismiss();
        });

        removeText.setOnClickListener(v -> {
            // Removes the favorite first and then refreshes the activity, so the screen reflects
            // the change before the dialog closes.
            RestaurantsDataHandler.Companion.getInstance(context).removeFavoriteRestaurant();
            ((FavoriteActivity) context).initScreenState();
            dismiss();
        });
    }

    /**
     * Fills the title, body, Back and Remove texts, passing each string id together with its
     * resource name.
     */
    private void setInitialStrings() {
        TextView titleText = findViewById(R.id.text_view_dialog_title);
        TextView contentText = findViewById(R.id.text_view_dialog_content);
        TextView backText = findViewById(R.id.text_view_dialog_back);
        TextView removeText = findViewById(R.id.text_view_dialog_remove);

        titleText.setText(mResMng.getString(R.string.screen_favorite_confirm_removal, "screen_favorite_confirm_removal"));
        contentText.setText(mResMng.getString(R.string.screen_favorite_removal_details, "screen_favorite_removal_details"));
        backText.setText(mResMng.getString(R.string.screen_favorite_back_button, "screen_favorite_back_button"));
        removeText.setText(mResMng.getString(R.string.screen_favorite_remove_button, "screen_favorite_remove_button"));
    }
}
