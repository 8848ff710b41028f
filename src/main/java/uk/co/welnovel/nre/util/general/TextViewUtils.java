/*
 * Turns an HTML string into a Spanned, using FROM_HTML_MODE_LEGACY on Android N and later and the
 * one-argument form before that.
 */
package uk.co.welnovel.nre.util.general;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public final class TextViewUtils {

	private TextViewUtils() {

	}

	public static Spanned getSpannedFromSuppliedStringText(String text) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
		} else {
			return Html.fromHtml(text);
		}
	}
}
