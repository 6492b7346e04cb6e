/*
 * Shows a title-less dialog with a spinner of three fixed sort labels and an OK button. OK calls
 * the delegate set through SetOkDelegate, if there is one, without arguments, and then dismisses
 * the dialog.
 */
package com.brivolio.theseafoodshack.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.brivolio.theseafoodshack.MyDelegate;
import com.brivolio.theseafoodshack.R;

import java.util.ArrayList;

public class FilterDialog extends Dialog {
    private MyDelegate mOkDelegate = null;
    private String mTitle = "";
    private String mContent = "";
    /**
     * Kept so onCreate can build the spinner's adapter.
     */
    private Context mContext = null;

    public FilterDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_dialog);
        Button btnOk = findViewById(R.id.button_dialog_ok);

        // The labels are English literals rather than string resources, and they appear in this
        // order, so "Standard" at position 0 is shown first.
        ArrayList<String> items = new ArrayList<>();

        items.add("Standard");
        items.add("By distance");
        items.add("By rating");

        Spinner spinner = findViewById(R.id.spinner_filter_dialog);
        // With this ArrayAdapter constructor, the root view of spinner_item must be a TextView.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner_item, items);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the delegate runs before dismiss; when no delegate is set, the click only
                // dismisses.
                if (mOkDelegate != null) {
                    mOkDelegate.execute();
                }
                dismiss();
            }
        });
    }

    /**
     * Can be called at any time before the press, because the click handler reads the field when
     * clicked.
     */
    public void SetOkDelegate(MyDelegate myDelegate) {
        mOkDelegate = myDelegate;
    }
}
