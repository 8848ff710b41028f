/*
 * Second screen in the launch chain after SplashScreen. If TermsAndConditionsUtil says the terms
 * must be shown, it displays the header and the full terms text read from a raw resource, and the
 * accept button's listener takes over from there. Otherwise it passes straight on to
 * OnboardingScreenActivity.
 */
package uk.co.welnovel.nre.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.util.termsAndCondition.TermsAndConditionsAcceptButtonListener;
import uk.co.welnovel.nre.util.termsAndCondition.TermsAndConditionsUtil;
import uk.co.dravovo.google.R;

public class TermsAndConditionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the theme before anything else
        setTheme(NREApp.getAppTheme());
        super.onCreate(savedInstanceState);

        if(TermsAndConditionsUtil.doesTermsAndConditionsPageNeedsDisplaying()) {
            setContentView(R.layout.activity_terms_and_condition);

            findViewById(R.id.headerView).setVisibility(View.VISIBLE);
            TextView textView = (TextView) findViewById(R.id.headerText);
            textView.setText(R.string.termsAndConditionsText);


            Button termsAndConditionsOKButton = (Button) findViewById(R.id.acceptTermsAndConditions);
            View.OnClickListener buttonListener = new TermsAndConditionsAcceptButtonListener(this);

            InputStream is = getResources().openRawResource(R.raw.nre_apps_terms_and_condition);
            TextView tv = (TextView) findViewById(R.id.termsAndConditionText);
            // The raw resource is read whole into one string before it is displayed.
            tv.setText(TermsAndConditionsUtil.getStringFromInputStream(is));
            termsAndConditionsOKButton.setOnClickListener(buttonListener);
        } else {
            Intent i = new Intent(this, OnboardingScreenActivity.class);
            startActivity(i);
            // Finishing removes this screen from the task, so Back from onboarding does not return
            // here.
            finish();
        }
    }

}
