/*
 * The base for the screens: it sets mResMng in onCreate, so a subclass can use it only after
 * calling super.onCreate.
 */
package com.brivolio.theseafoodshack.page;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brivolio.theseafoodshack.ResourceMng;

public class BaseActivity extends AppCompatActivity {

    protected ResourceMng mResMng = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResMng = ResourceMng.getInstance(this);
    }
}
