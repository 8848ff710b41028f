/*
 * Decides which views get masks: EditTexts, WebViews, spinners and date or time pickers are masked
 * automatically, other views only when listed through maskView or tagged as masked. inspectView
 * adds the matching mask to the shared masks list under its lock and returns whether it added one;
 * maskView and unmaskView fill the lists that inspectView checks.
 */
package com.mitetia.mobileReplay.recorder;

import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.lang.ref.WeakReference;

public class WhitelistMaskingPolicy extends AbstractMaskingPolicy {
	private WebViewRegistry webViewRegistry;

	public WhitelistMaskingPolicy(WebViewRegistry webViewRegistry) {
		this.webViewRegistry = webViewRegistry;
	}

	@Override
	public boolean inspectView(View view)
	{
		synchronized (masks)
		{
			// Unmasking wins over every other rule, including the automatic EditText, WebView and
			// picker cases.
			if (inUnMaskedViews(view) || isTaggedUnMasked(view))

			{
				return false;
			}

			if (view instanceof EditText)
			{
				EditTextMask editTextMask = new EditTextMask((EditText)view, maskPadding);
				masks.add(editTextMask);

				return true;
			}

			// WebView masks are built with the registry so they are backed by its per-view data.
			if (view instanceof WebView)
			{
				WebView webView = (WebView) view;
				WebViewMask webViewMask = new WebViewMask(webView, webViewRegistry);
				masks.add(webViewMask);

				return true;
			}

			if (view instanceof Spinner || view instanceof DatePicker || view instanceof TimePicker)
			{
				ViewMask viewMask = new ViewMask(view);
				masks.add(viewMask);

				return true;
			}

			// Any other view is masked only when it was listed through maskView or tagged.
			if (inMaskedViews(view) || isTaggedMasked(view))
			{
				ViewMask viewMask = new ViewMask(view);
				masks.add(viewMask);

				return true;
			}
		}
		return false;
	}

	@Override
	public void maskView(View view)
	{
		WeakReference<View> maskedView = new WeakReference<View>(view);
		// The view is both recorded and masked at once, without waiting for inspectView.
		maskedViews.add(maskedView);

		ViewMask viewMask = new ViewMask(view);
		masks.add(viewMask);
	}

	@Override
	public void unmaskView(View view)
	{
		WeakReference<View> unMaskedView = new WeakReference<View>(view);
		// Only recorded: it affects later inspectView calls and removes no mask already in masks.
		unMaskedViews.add(unMaskedView);
	}
}
