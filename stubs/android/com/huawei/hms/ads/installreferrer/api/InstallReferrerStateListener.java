/*
 * Stand-in for Huawei's optional install-referrer listener interface, which no registry here
 * serves. Branch's code implements it, so the JVM needs the type to load Branch's classes; the
 * rest of Huawei's library stays absent, and Branch then skips that referrer as it does on phones
 * without it.
 */
package com.huawei.hms.ads.installreferrer.api;

public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
