package com.brivolio.theseafoodshack;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import io.branch.referral.Branch;

/**
 * Starts what the libraries need before the first screen: Firebase (Crashlytics) and Branch.
 */
public class SeafoodShackApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        Branch.getAutoInstance(this);
    }
}
