/*
 * LinearLayout whose spoken accessibility content can be replaced as a whole. When a non-empty
 * accessibilityText is set, only that text is added to the event and the children's content is not
 * gathered; otherwise normal population runs.
 */
package uk.co.welnovel.nre.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import java.util.List;

@SuppressLint("Instantiatable")
public class AccessibleLinearLayout extends LinearLayout {

    private String accessibilityText = "";

    public AccessibleLinearLayout(Context context) {
        super(context);
    }

    public AccessibleLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AccessibleLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    	// TextUtils.isEmpty treats null as empty, so setting null or "" restores the default
    	// behaviour.
    	if (!TextUtils.isEmpty(accessibilityText)) {
            List<CharSequence> text = event.getText();
            text.add(accessibilityText);
    	}
    	else
    	{
    		super.dispatchPopulateAccessibilityEvent(event);
    	}
        // Reports false in both branches, discarding whatever the super call returned.
        return false;
    }
    
    
    public String getAccessibilityText() {
		return accessibilityText;
	}

	public void setAccessibilityText(String accessibilityText) {
		this.accessibilityText = accessibilityText;
	}
	
}
