/*
 * Tracks each registered WebView's masking state in a weak map keyed by the view, so an entry
 * disappears once the view itself is no longer reachable. registerWebView enables JavaScript,
 * installs a client carrying the lazily loaded masking script, and exposes a
 * WebViewMaskingInterface to page scripts, with this registry set as that interface's event
 * listener. onMaskRectsUpdated and onWebviewReady update the per-view WebViewData that the query
 * methods read. Each per-view query returns a fixed default for a view that is not registered, and
 * each per-view setter does nothing for one.
 */
package com.mitetia.mobileReplay.recorder;

import android.graphics.Rect;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mitetia.mobileReplay.session.WebViewEventSource;
import com.mitetia.sdk.configuration.WebViewMaskingConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class WebViewRegistryImpl implements WebViewRegistry, WebViewEventSource.EventListener
{
	/**
	 * Returned unchanged by getWebMaskCaptureRate; nothing else in this class reads it.
	 */
	public static final int MASK_CAPTURE_INTERVAL = 50;
	/**
	 * Cached init script: null until loadInitScript either reads it or finds no resource, after
	 * which the same string is handed to every later registration.
	 */
	protected String initJs;
	/**
	 * Weak keys let a discarded WebView's entry be dropped even if deregisterWebView is never
	 * called.
	 */
	private WeakHashMap<WebView, WebViewData> webViewDataMap = new WeakHashMap<WebView, WebViewData>();
	/**
	 * May be null, as the no-argument constructor passes null; getInclusions and getExclusions
	 * then fall back to new empty maps.
	 */
	private WebViewMaskingConfig webViewMaskingConfig;

	public WebViewRegistryImpl()
	{
		this(null);
	}

	public WebViewRegistryImpl(WebViewMaskingConfig webViewMaskingConfig)
	{
		this.webViewMaskingConfig = webViewMaskingConfig;
	}

	@Override
	public void registerWebView(WebView webView)
	{
		registerWebView(webView, null);
	}

	@Override
	public void registerWebView(WebView webView, WebViewClient applicationWebviewClient)
	{
		// JavaScript has to be on for the init script and the masking interface to run in the
		// page.
		webView.getSettings().setJavaScriptEnabled(true);
		// An app-supplied client is wrapped, together with the init script and this registry, in
		// FsWebViewClientDecorator; without one, the plain FSWebViewClient is installed.
		if (applicationWebviewClient != null)
		{
			webView.setWebViewClient(new FsWebViewClientDecorator(loadInitScript(), this, applicationWebviewClient));
		}
		else
		{
			webView.setWebViewClient(new FSWebViewClient(loadInitScript(), this));
		}

		Object webViewMaskingInterface = new WebViewMaskingInterface((WebView) webView);
		WebViewData webViewData = new WebViewData();
		webViewData.setJavascriptInterface(webViewMaskingInterface);
		// Scale is captured once here and never refreshed, so getScaleForView reports the scale at
		// registration time.
		webViewData.setScale(webView.getScale());
		webViewDataMap.put(webView, webViewData);

		((WebViewMaskingInterface) webViewMaskingInterface).addEventListener(this);
		// Page scripts reach the interface under the global name masking.
		webView.addJavascriptInterface(webViewMaskingInterface, "masking");

	}

	@Override
	public void deregisterWebView(WebView webView)
	{
		// Only a registered view gets the stop call, so deregistering an unknown or already
		// deregistered view does nothing.
		if (webViewDataMap.containsKey(webView))
		{
			// release.
			webViewDataMap.remove(webView);
			// breakdown.
			webView.loadUrl("javascript:_4c.stopWatching();");
		}

	}

	@Override
	public MaskSet lastMaskSetForView(WebView webView)
	{
		WebViewData webViewData = webViewDataMap.get(webView);

		// An unregistered view yields an empty set stamped with the current time, while a
		// registered view with no mask update yet yields null, since WebViewData starts with no
		// mask set.
		return webViewData != null ? webViewData.getMaskSet() : new MaskSet(new Rect[0], new Rect[0], new Date().getTime());
	}

	@Override
	public boolean isWebViewReady(WebView webView)
	{
		WebViewData data = webViewDataMap.get(webView);

		if(data != null)
		{
			Log.v("FORESEE_MASKING", "isWebViewReady: " + data.isReady());

			return data.isReady();
		}

		Log.d("FORESEE_MASKING", "WebViewReady null");

		return false;
	}

	@Override
	public void setWebViewReady(WebView webView, boolean ready)
	{
		WebViewData data = webViewDataMap.get(webView);

		if(data != null)
		{
			data.setReady(ready);
			return;
		}
	}
	
	@Override
	public void setWebViewValid(WebView webView, boolean valid)
	{
		WebViewData data = webViewDataMap.get(webView);
		
		if(data != null)
		{
			data.setValid(valid);
			return;
		}
	}

	@Override
	public Map<String, String> getInclusions()
	{
		// Inclusions come from the config's masked map and exclusions from its unmasked map.
		return webViewMaskingConfig != null ? webViewMaskingConfig.getMasked() : new HashMap<String, String>();
	}

	@Override
	public Map<String, String> getExclusions()
	{
		return webViewMaskingConfig != null ? webViewMaskingConfig.getUnmasked() : new HashMap<String, String>();
	}

	@Override
	public boolean isWebViewMaskingSteady(WebView webView)
	{
		WebViewData data = webViewDataMap.get(webView);

		if(data != null)
		{
			return data.areMasksSteady();
		}

		return false;
	}

	@Override
	public boolean isWebViewValid(WebView webView)
	{
		WebViewData data = webViewDataMap.get(webView);
		
		if(data != null)
		{
			return data.isValid();
		}
		
		return false;
	}	
	
	@Override
	public boolean isWebViewRegistered(WebView webView)
	{
		WebViewData data = webViewDataMap.get(webView);
		
		return data != null;
	}
	
	@Override
	public float getScaleForView(WebView webView)
	{
		WebViewData data = webViewDataMap.get(webView);

		if(data != null)
		{
			return data.getScale();
		}

		// Unregistered views are treated as unscaled.
		return 1.0f;
	}

	@Override
	public void onMaskRectsUpdated(Rect[] rects, WebView webView)
	{
		Log.v("FORESEE_MASKING", String.format("Received masks at: %d on %s", new Date().getTime(), Thread.currentThread().getName()));

		WebViewData data = webViewDataMap.get(webView);

		if(data != null)
		{
			// Comparing with the previous set decides steadiness: the first update (no previous
			// set) and any changed update mark masks unsteady and clear validity, while an
			// identical repeat marks them steady and leaves validity as it was.
			MaskSet oldMaskSet = data.getMaskSet();

			// Incoming rects go in the second array; the first array is empty for every WebView
			// update, and the timestamp is the arrival time.
			MaskSet newMaskSet = new MaskSet(new Rect[0], rects, new Date().getTime());

			if(oldMaskSet != null && oldMaskSet.sameAs(newMaskSet))
			{
				data.setMasksSteady(true);
			}
			else
			{
				Log.v("FORESEE_MASKING", "webview masking changed");
				data.setMasksSteady(false);
				data.setValid(false);
			}

			// The new set is stored even when it matches, so the stored timestamp follows the
			// latest update.
			data.setMaskSet(newMaskSet);
		}
	}

	@Override
	public void onWebviewReady(WebView webView)
	{
		WebViewData data = webViewDataMap.get(webView);

		Log.d("FORESEE_MASKING", String.format("onReady() %s", webView));

		if(data != null)
		{
			data.setReady(true);
		}
	}

	/**
	 * Reads webviewMasking.js from the classpath on first use; later calls return the cached
	 * string.
	 */
	protected String loadInitScript()
	{
		// lazy load the init script.
		if (initJs == null)
		{
			InputStream is = WebViewRegistryImpl.class.getClassLoader().getResourceAsStream("webviewMasking.js");
			if (is != null)
			{
				StringBuffer sb = new StringBuffer();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				String readLine;
				try
				{
					while (((readLine = reader.readLine()) != null))
					{
						// readLine strips line terminators and none are added back, so the
						// script's lines are joined into a single line.
						sb.append(readLine);
					}
					reader.close();
					is.close();
					initJs = sb.toString();
					Log.d("FORESEE_MASKING", "js loaded: "+ initJs);
				}
				catch (IOException e)
				{
					// On a read failure initJs stays null, so this call returns null and the next
					// registration tries to load the script again.
					e.printStackTrace();
				}
			}
			else
			{
				Log.w("FORESEE_MASKING", "js not loaded");
				// A missing resource is cached as empty so the lookup is not repeated.
				initJs = "";
			}
		}
		return initJs;
	}

	@Override
	public int getWebMaskCaptureRate()
	{
		return MASK_CAPTURE_INTERVAL;
	}

	//----- Inner Classes -----//

	private static class WebViewData
	{
		private Object javascriptInterface;
		private MaskSet lastMaskSet;
		private float scale;
		private boolean ready;
		private boolean masksSteady;
		/**
		 * New entries start not ready, not steady and not valid until callbacks or setters change
		 * them.
		 */
		private boolean valid = false;

		public Object getJavascriptInterface()
		{
			return javascriptInterface;
		}

		public void setJavascriptInterface(Object javascriptInterface)
		{
			this.javascriptInterface = javascriptInterface;
		}

		public MaskSet getMaskSet()
		{
			return lastMaskSet;
		}

		public void setMaskSet(MaskSet maskSet)
		{
			this.lastMaskSet = maskSet;
		}

		public float getScale()
		{
			return scale;
		}

		public void setScale(float scale)
		{
			this.scale = scale;
		}

		public boolean isReady()
		{
			return ready;
		}

		public void setReady(boolean ready)
		{
			this.ready = ready;
		}

		public boolean areMasksSteady()
		{
			return masksSteady;
		}
		
		public boolean isValid()
		{
			return valid;
		}
		
		public void setValid(boolean valid)
		{
			this.valid = valid;
		}
		
		public void setMasksSteady(boolean steady)
		{
			masksSteady = steady;
		}
	}
}
