/*
 * Registers the Apptentive SDK once when the process starts, using a key and signature read from
 * string resources, so activities can hand it their Activity later.
 */
package uk.co.dravovo.google;

import android.app.Application;

import apptentive.com.android.feedback.Apptentive;
import apptentive.com.android.feedback.ApptentiveConfiguration;

import java.util.Objects;

import unnamed.ApptentiveRegisterCallback;

public final class NreApplication extends Application {
    public static final int defaultFlags = 0;

    @Override // android.app.Application
    public final void onCreate() {
        super.onCreate();
        // requireNonNull fails at startup if either string is null.
        Apptentive.INSTANCE.register(this, new ApptentiveConfiguration(Objects.requireNonNull(getString(R.string.apptentive_key)), Objects.requireNonNull(getString(R.string.apptentive_signature))), new ApptentiveRegisterCallback(7));
    }
}
