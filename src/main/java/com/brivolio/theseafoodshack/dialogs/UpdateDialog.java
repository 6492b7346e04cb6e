/*
 * Shows a single-button dialog with a title and content set by the caller; OK dismisses the dialog
 * and then runs the optional delegate. In onCreate, the OK label is first set to the localized
 * dialog_ok string and then replaced by any non-empty text given through SetButtonOkText. The text
 * setters take effect only if called before the dialog is first shown, because onCreate reads them
 * once.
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
import com.brivolio.theseafoodshack.ResourceMng;

public class UpdateDialog extends Dialog {

    private MyDelegate mOkDelegate = null;
    private String mTitle = "";
    private String mContent = "";
    private String mButtonOkText = "";
    private ResourceMng mResMng = null;
    private Context mContext;

    public UpdateDialog(@NonNull Context context) {
        super(context);
        mContext = context;
        mResMng = ResourceMng.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.update_dialog);

        TextView titleText = findViewById(R.id.text_view_dialog_title);
        TextView contentText = findViewById(R.id.text_view_dialog_content);
        Button btnOk = findViewById(R.id.button_dialog_ok);

        // Must come after setContentView so the button can be found, and before the override below
        // so that a label set by the caller wins.
        SetInitialStrings();
        titleText.setText(mTitle);
        contentText.setText(mContent);
        // An empty value keeps the localized dialog_ok label.
        if (!mButtonOkText.isEmpty()) {
            btnOk.setText(mButtonOkText);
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
    }

    /**
     * The delegate is read at click time, so it can be set any time before OK is pressed.
     */
    public void SetOkDelegate(MyDelegate myDelegate) {
        mOkDelegate = myDelegate;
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

    /**
     * Looks up the OK button again and gets a ResourceMng instance through mContext; it works only
     * after setContentView.
     */
    private void SetInitialStrings() {
        Button okBtn = findViewById(R.id.button_dialog_ok);

        ResourceMng resourceMgr = ResourceMng.getInstance(mContext);
        okBtn.setText(resourceMgr.getString(R.string.dialog_ok, "dialog_ok"));
    }
}
