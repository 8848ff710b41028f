/*
 * Runs each FormField's own check, gathers the distinct failure kinds and turns them into one
 * user-facing message. Call validate() before getErrorMessage(), because the message is built only
 * from the list that validate() fills; isValid() returns the last validate() result unless
 * setValid overrides it.
 */
package uk.co.welnovel.nre.data;

import java.util.ArrayList;

public class FormValidate {
	private String errorMessage;
	
	private ArrayList<FormField> fields = new ArrayList<FormField>();
	
	private boolean isValid = true;
	
	private ArrayList<FormField.Validation> invalid = new ArrayList<FormField.Validation>();
	
	public boolean validate(){
		// Resetting both results means a second run does not keep failures left over from the
		// previous one.
		invalid.clear();
		isValid = true;
		
		if(fields != null) for(FormField field : fields){
			if(field != null){
				FormField.Validation v = field.validate(); 
				if(v != null){
					isValid = false;
					// Each failure kind is stored only once, so two blank fields produce a single
					// "left blank" line.
					if(!invalid.contains(v))
						invalid.add(v);
				}
			}
		}
		return isValid;
	}

	public String getErrorMessage() {
		errorMessage = "";
		if(invalid.size() > 0) for(FormField.Validation item : invalid){
			switch(item){
				case Empty : errorMessage += "Required fields have been left blank.\n"; continue;
				case Email : errorMessage += "Email is incorrect.\n"; continue;
				case Match : errorMessage += "Passwords do not match.\n"; continue;
				case Password : errorMessage += "Your password must be between 6 and 16 alphanumeric characters.\n"; continue;
				case Digits3 : errorMessage += "Security question answer must be at least 3 characters.\n"; continue;
			}
		}
		
		// The closing hint is added only when some message was built, so a valid form returns an
		// empty string.
		if(!errorMessage.equals("")) errorMessage += "Incorrect fields are highlighted in red.";
		return errorMessage;
	}

	public ArrayList<FormField> getFields() {
		return fields;
	}

	public void setFields(ArrayList<FormField> fields) {
		this.fields = fields;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean valid) {
		this.isValid = valid;
	}
}
