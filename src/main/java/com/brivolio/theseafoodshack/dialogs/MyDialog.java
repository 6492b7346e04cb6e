/*
 * A general confirm dialog. Callers set the title, content, button labels and delegates through
 * the Set methods and then show it; onCreate copies those values into the custom_dialog layout.
 * The cancel button and its separator are made visible, and given a listener, only when the
 * constructor's hasCancel is true. Either button dismisses the dialog first and then runs its
 * delegate, if one is set.
 */
package com.brivolio.theseafoodshack.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;

public class MyDialog extends Dialog {

    private MyDelegate mOkDelegate = null;
    private MyDelegate mCancelDelegate = null;
    private String mTitle = "";
    private String mContent = "";
    /**
     * A boxed Boolean that is unboxed in onCreate, so passing null to the constructor throws
     * there.
     */
    private Boolean mHasCancel = false;
    /**
     * An empty value means the button keeps the text given in the layout; the same rule applies to
     * the cancel label.
     */
    private String mButtonOkText = "";
    private String mButtonCancelText = "";

    public MyDialog(@NonNull Context context, Boolean hasCancel) {
        super(context);
        mHasCancel = hasCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog);

        TextView titleText = findViewById(R.id.text_view_dialog_title);
        TextView contentText = findViewById(R.id.text_view_dialog_content);
        Button btnOk = findViewById(R.id.button_dialog_ok);
        Button btnCancel = findViewById(R.id.button_dialog_cancel);

        // The texts are read only here, when the dialog is first created, so Set*Text calls made
        // after the first show do not change what is displayed.
        titleText.setText(mTitle);
        contentText.setText(mContent);
        if (!mButtonOkText.isEmpty()) {
            btnOk.setText(mButtonOkText);
        }
        if (!mButtonCancelText.isEmpty()) {
            btnCancel.setText(mButtonCancelText);
        }
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before the delegate runs; when no delegate is set, the click only
                // dismisses.
                dismiss();
                if (mOkDelegate != null) {
                    mOkDelegate.execute();
                }
            }
        });

        // When this is false, the cancel button and separator keep the visibility the layout gives
        // them and have no click listener.
        if (mHasCancel) {
            View buttonsSeparator = findViewById(R.id.view_dialog_buttons_separator);
            buttonsSeparator.setVisibility(View.VISIBLE);
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mCancelDelegate != null) {
                        mCancelDelegate.execute();
                    }
                }
            });
        }
    }

    /**
     * The delegates are read at click time, so they can be set or replaced any time before a
     * press.
     */
    public void SetOkDelegate(MyDelegate myDelegate) {
        mOkDelegate = myDelegate;
    }

    public void SetCancelDelegate(MyDelegate myDelegate) {
        mCancelDelegate = myDelegate;
    }

    public void SetTitleText(String text) {
        mTitle = text;
    }

    public void SetContentText(String text) {
        mContent = text;
    }

    public void SetButtonOkText(String text) {
        mButtonOkText = text;
    }

    public void SetButtonCancelText(String text) {
        mButtonCancelText = text;
    }
}
