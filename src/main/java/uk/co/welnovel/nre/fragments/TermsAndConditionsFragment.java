/*
 * Shows the app's terms and conditions, read from a raw resource, with an accept button whose
 * clicks go to a separate listener. Back navigation returns to the settings tab of the running
 * HomeActivity, or else opens SettingsActivity.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import uk.co.welnovel.nre.activities.HomeActivity;
import uk.co.welnovel.nre.activities.SettingsActivity;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.termsAndCondition.TermsAndConditionsAcceptButtonListener;
import uk.co.welnovel.nre.util.termsAndCondition.TermsAndConditionsUtil;
import uk.co.dravovo.google.R;

public class  TermsAndConditionsFragment extends AtocFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is stored in myView before the getters below run, and the same view
		// is returned.
		myView = inflater.inflate(R.layout.activity_terms_and_condition_fragment, container, false);
		setHeaderTitle(R.string.termsAndConditionsText);
		TextView textBoxTermAndCondition = getTermsAndConditionTextBox();
		// The raw resource stream from getInputStream is turned into a string by
		// TermsAndConditionsUtil.
		textBoxTermAndCondition.setText(TermsAndConditionsUtil.getStringFromInputStream(getInputStream()));
		
		// The listener is given this fragment, so the accept action can work on it.
		TermsAndConditionsAcceptButtonListener acceptButtonListener = new TermsAndConditionsAcceptButtonListener(this);
		getAcceptButton().setOnClickListener(acceptButtonListener);
		
		return myView;
	}
	
	/**
	 * The getters are protected, so a subclass can supply another text source or other views.
	 */
	protected InputStream getInputStream(){
		Resources termsAndConditionResourceFile = getResources();
		return termsAndConditionResourceFile.openRawResource(R.raw.nre_apps_terms_and_condition);
	}
	
	protected TextView getTermsAndConditionTextBox(){
		return (TextView) findViewById(R.id.termsAndConditionText);
	}
	
	protected Button getAcceptButton(){
		return (Button) findViewById(R.id.acceptTermsAndConditions);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.v(TermsAndConditionsFragment.class.getSimpleName(), "onActivityCreated();");
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onBackPressed() {
		Logger.v(TermsAndConditionsFragment.class.getSimpleName(), "onBackPressed();");
		// The settings tab of an existing HomeActivity is preferred; SettingsActivity is started
		// only when no instance is available.
		HomeActivity instance = HomeActivity.getInstance();
		if(instance != null) {
			instance.clickSettingsTab(getView());
		} else {
		    Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
		    startActivity(intent);
		}
	}

	@Override
	public String getAdUnitId() {
		// No ad unit and no targeting values for this screen.
		return null;
	}

	@Override
	public Map<String, String> getExtraValues() {
		return new HashMap<String,String>();
	}

}
