/*
 * Handles the terms-and-conditions accept screen. A checkbox's checked state is kept as the
 * location-based ads choice. The accept click records acceptance with that choice, starts the
 * onboarding screen by its intent action and finishes the host. The host is an Activity or an
 * AtocFragment, depending on which constructor was used.
 */
package uk.co.welnovel.nre.util.termsAndCondition;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.fragments.AtocFragment;

public class TermsAndConditionsAcceptButtonListener implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private AtocFragment fragment;
    private Activity activity;
    private boolean isLocationBasedAdsAllowed;

    public TermsAndConditionsAcceptButtonListener(Activity activity)
    {
        this.activity = activity;
    }

    public TermsAndConditionsAcceptButtonListener(AtocFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // The ads choice is false unless onCheckedChanged has fired.
        NREApp.acceptedTermsAndConditions(isLocationBasedAdsAllowed, 5);

        // Each constructor sets only one host, so at most one branch runs.
        if(activity != null)
        {
            activity.startActivity(new Intent("uk.co.welnovel.nre.OnboardingScreenActivity"));
            activity.finish();
        }
        else if(fragment != null)
        {
            fragment.startActivity(new Intent("uk.co.welnovel.nre.OnboardingScreenActivity"));
            fragment.finish();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean newValue)
    {
        isLocationBasedAdsAllowed = newValue;
    }
}
