/*
 * Checks one form input, an EditText or a CheckBox, against an ordered list of rules and recolours
 * the field and its label to show the result. validate first clears any old highlight, then reads
 * the input into value; a checkbox reads as "checked" or an empty string. It stops at the first
 * failing rule, marks the field and returns that rule. A null result means every rule passed or
 * nothing was configured. Set the field view, the label for an EditText, and for Match the view to
 * compare with, before calling validate.
 */
package uk.co.welnovel.nre.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.welnovel.nre.NREApp;
import uk.co.dravovo.google.R;

public class FormField {
	
	private View fieldView;
	private TextView labelView;
	private View matchFieldView;
	private Validation[] validationRules; // Rules to be used to validate the field, checked in order
	/**
	 * Starts true; each validate run that gets past its null checks sets it again, so isValidated
	 * reflects the last such run.
	 */
	private boolean validated = true;
	private String value; // field value
	
	public enum Validation {  
		Empty, Email, Match, Password, Digits3;
	}
	
	/**
	 * Checks length only: three or more characters of any kind pass.
	 */
	private boolean isDigits3LengthValid(String value) {
		
		if (value.length() >=3 )
			return true;
		else
			return false;
	
	}
	
	private boolean isPasswordValid(String password) {
		
		// Letters and digits only, 6 to 16 long: "abc123" passes, while "abc12" (too short) and
		// "abc-123" (hyphen) fail.
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9])+$");
		Matcher matcher = pattern.matcher(password);
		
		int passwordLength = password.length();
		if (matcher.matches() && 
				(passwordLength >= 6 && passwordLength <=16 ))
			return true;
		else
			return false;
	
	}
	
    private boolean isEmailValid(String email)
    {
    	String emailValidator = "^[.a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern pattern = Pattern.compile(emailValidator);
        Matcher matcher = pattern.matcher(email);
        
    	if ( matcher.matches() ) {
    		return true;
    	} else {
    		return false;
    	}
    }
	
	// highlight the field as invalid
	private void markField() {
		
		validated = false;
		
		// getClass().equals matches only the exact class, so subclasses of EditText or CheckBox
		// are neither recoloured nor read.
		if (fieldView.getClass().equals(EditText.class)) {
			
			((EditText) fieldView).setTextColor( NREApp.getAppContext().getResources().getColor(R.color.delay) );
			labelView.setTextColor( NREApp.getAppContext().getResources().getColor(R.color.delay) );
			
		} else if (fieldView.getClass().equals(CheckBox.class)) {
			
			((CheckBox) fieldView).setButtonDrawable(R.drawable.checkbox2_highlight);
			
		}
		
	}
	
	// clear the invalid highlight from the field
	private void unmarkField() {
		
		validated = true;
		
		if (fieldView.getClass().equals(EditText.class)) {
			
			((EditText) fieldView).setTextColor(NREApp.getAppContext().getResources().getColor(R.color.standard));
			labelView.setTextColor(NREApp.getAppContext().getResources().getColor(R.color.grey));
			
		} else if (fieldView.getClass().equals(CheckBox.class)) {
			
			((CheckBox) fieldView).setButtonDrawable(R.drawable.checkbox2);
			
		}
		
	}
	
	public Validation validate() {
		
		if ( fieldView == null)
			return null;
		
		if ( validationRules == null)
			return null;
		
		// Clearing first means a field that now passes loses the highlight left by an earlier
		// failed run.
		unmarkField();
		
		// get the field value
		if (fieldView.getClass().equals(EditText.class)) {
			value = ((EditText) fieldView).getText().toString();
		} else if (fieldView.getClass().equals(CheckBox.class)) {
			if (((CheckBox) fieldView).isChecked()) {
				// Gives a checkbox a value the Empty rule can test: unchecked reads as empty and
				// fails it.
				value = "checked";
			} else {
				value = "";
			}
		}
		
		for( Validation validation : validationRules ) {
			switch( validation ) {
			case Empty:
				if ( value.trim().equals("") ) {
					markField();
					return Validation.Empty;
				}
				break;
			case Email:
				if ( !isEmailValid(value) ) {
					markField();
					return Validation.Email;
				}
				break;
			case Match:
				// Compares the other field's raw, untrimmed text with this value; matchFieldView
				// must be an EditText or the cast throws.
				if ( !((EditText) matchFieldView).getText().toString().equals(value) ) {
					markField();
					return Validation.Match;
				}
				break;
			case Password:
				if ( !isPasswordValid(value) ) {
					markField();
					return Validation.Password;
				}
				break;
			case Digits3:if ( !isDigits3LengthValid(value) ) {
					markField();
					return Validation.Digits3;
				}
				break;
			}
		}

		// Also reached when validationRules is an empty array.
		return null;
	}
	
	public View getFieldView() {
		return fieldView;
	}
	public void setFieldView(View fieldView) {
		this.fieldView = fieldView;
	}
	public TextView getLabelView() {
		return labelView;
	}
	public void setLabelView(TextView labelView) {
		this.labelView = labelView;
	}
	public Validation[] getValidationRules() {
		return validationRules;
	}
	public void setValidationRules(Validation[] validationRules) {
		this.validationRules = validationRules;
	}
	public View getMatchFieldView() {
		return matchFieldView;
	}
	public void setMatchFieldView(View matchFieldView) {
		this.matchFieldView = matchFieldView;
	}
	public boolean isValidated() {
		return validated;
	}
	public void setValidated(boolean validated) {
		this.validated = validated;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
