/*
 * TextView that, right after construction, replaces its text with the Spanned result of
 * TextViewUtils.getSpannedFromSuppliedStringText.
 */
package uk.co.welnovel.nre.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import uk.co.welnovel.nre.util.general.TextViewUtils;

public class HtmlTextView extends TextView
{
    public HtmlTextView(Context context)
    {
        super(context);
        setText(TextViewUtils.getSpannedFromSuppliedStringText((String) getText()));
    }

    public HtmlTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Runs after super so the text from the XML attributes is already in place.
        setText(TextViewUtils.getSpannedFromSuppliedStringText((String) getText()));
    }
}
