/*
 * Shows a title-less dialog that cannot be cancelled and asks for an address. Its title, hint and
 * button label come from ResourceMng, and the button label also depends on Utils.isWLA. Pressing
 * OK with non-empty text hides the keyboard, dismisses the dialog and passes the text to the
 * delegate set through setOkClickListener. With no delegate, or with empty text, the press does
 * nothing and the dialog stays open.
 */
package com.brivolio.theseafoodshack.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;
import com.brivolio.theseafoodshack.ResourceMng;
import com.brivolio.theseafoodshack.Utils;

public class AddressDialog extends Dialog  {

    /**
     * Stays null until setOkClickListener is called; while it is null, OK presses are ignored.
     */
    private MyDelegate myDelegate = null;
    private EditText editTextAddAddress;
    private ResourceMng resourceMng = null;
    public AddressDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.address_dialog);
        // Must be assigned before setInitialStrings and the hint lookup below, both of which read
        // it.
        resourceMng = ResourceMng.getInstance(this.getContext());

        setInitialStrings();
        // Back presses and outside touches do not close the dialog, so the OK handler below holds
        // its only dismiss call.
        this.setCancelable(false);

        Button btnOk = findViewById(R.id.button_dialog_ok);
        editTextAddAddress = findViewById(R.id.edit_text_address_dialog_address);
        editTextAddAddress.setHint(resourceMng.getString(R.string.screen_scan_dialog_location_hint, "screen_scan_dialog_location_hint"));

        if (Utils.isWLA(getContext())) {
            btnOk.setText(resourceMng.getString(R.string.screen_scan_wla_find_restaurants, "screen_scan_wla_find_restaurants"));
        } else {
            btnOk.setText(resourceMng.getString(R.string.screen_scan_find_restaurants, "screen_scan_find_restaurants"));
        }

        btnOk.setOnClickListener(view -> {
            if (myDelegate == null) {
                return;
            }
            String address = editTextAddAddress.getText().toString();

            // Only an empty string is rejected; text made only of spaces counts as non-empty and
            // is passed on unchanged.
            if (!address.isEmpty()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the field's window token while the dialog's window
                // still exists.
                imm.hideSoftInputFromWindow(editTextAddAddress.getWindowToken(), 0);
                dismiss();
                // The delegate runs after dismiss and receives the raw entered text.
                myDelegate.execute(address);
            }
        });
    }

    public void setOkClickListener(MyDelegate onOkClickListener) {
        myDelegate = onOkClickListener;
    }

    private void setInitialStrings() {
        ((TextView) findViewById(R.id.text_view_dialog_title)).setText(
                resourceMng.getString(R.string.screen_scan_dialog_location_title, "screen_scan_dialog_location_title"));
    }
}
