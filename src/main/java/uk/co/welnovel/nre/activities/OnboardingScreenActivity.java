/*
 * Decides at launch whether to show the onboarding screen, using the boolean
 * "pref_onboarding_shown" in "NrePrefsFile". When that flag is true, the onboarding layout is
 * shown and the flag is written back as false, so the next launch skips it. Otherwise HomeActivity
 * is started at once and this activity finishes. The screen's button also starts HomeActivity and
 * finishes this activity, first emptying the layout on some devices.
 */
package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.Utils;
import uk.co.dravovo.google.R;

public class OnboardingScreenActivity extends Activity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set the theme before anything else
        setTheme(NREApp.getAppTheme());
        super.onCreate(savedInstanceState);
        if(doesOnboardingPageNeedDisplaying()) {
            setContentView(R.layout.onboarding);
            ((Button)findViewById(R.id.goToAppButton)).setOnClickListener(goToAppButtonListener);
            Context context = NREApp.getAppContext();
            SharedPreferences prefs = context.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // commit() writes synchronously, so the flag is already false even if the app is
            // killed while this screen is open.
            editor.putBoolean("pref_onboarding_shown", false);
            editor.commit();
        } else {
            // HomeActivity is started by an intent action string rather than by its class, so it
            // resolves only through a matching intent filter.
            startActivity(new Intent("uk.co.welnovel.nre.HomeActivity"));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    private boolean doesOnboardingPageNeedDisplaying() {
        Context context = NREApp.getAppContext();
        SharedPreferences prefs = context.getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
        // A missing key reads as false, so onboarding appears only after the flag has been stored
        // as true.
        return prefs.getBoolean("pref_onboarding_shown", false);
    }

    private View.OnClickListener goToAppButtonListener = new View.OnClickListener() {
        public void onClick(View v) {
            Intent i = new Intent(getApplicationContext(), HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            RelativeLayout relativeLayout = ((RelativeLayout)findViewById(R.id.activity_onboarding));
            if (Utils.isDeviceSamsungWithSDK19AndAbove()) {
                // Removing every child view lets their images be freed before HomeActivity starts;
                // this happens only when the Utils check returns true.
                clearDownLargeImagesFromViewSoTheyCanBeGarbageCollected(relativeLayout);
            }
            startActivity(i);
            finish();
        }

        private void clearDownLargeImagesFromViewSoTheyCanBeGarbageCollected(RelativeLayout relativeLayout) {
            relativeLayout.removeAllViews();
        }
    };
}
