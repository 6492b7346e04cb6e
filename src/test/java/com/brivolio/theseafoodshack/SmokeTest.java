package com.brivolio.theseafoodshack;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;


import com.brivolio.theseafoodshack.dialogs.MyDialog;
import com.brivolio.theseafoodshack.page.FavoriteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void smoke() {
        FavoriteActivity a = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        MyDialog d = new MyDialog(a, true);
        d.SetTitleText("T");
        d.show();
        assertEquals("T", ((TextView) d.findViewById(R.id.text_view_dialog_title)).getText().toString());
    }
}
