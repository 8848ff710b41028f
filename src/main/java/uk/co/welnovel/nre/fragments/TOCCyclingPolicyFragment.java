/*
 * Shows a train operator's cycling policy, either as a web page in a WebView when the operator
 * name is "Tfl" or as text fetched from a cycle policy web service. newInstance stores the
 * operator name and code as arguments, and onActivityCreated reads them back and starts the
 * service call for any non-empty code. The inner listener hides the progress bar and shows the
 * returned text, and on success stores it in shared preferences under a key picked by the
 * operator's position from findPolicyIndex. If the call fails, a copy stored earlier is shown; if
 * there is none, the shipped default is stored and then shown.
 */
package uk.co.welnovel.nre.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.util.operator.Toc;
import uk.co.welnovel.nre.util.operator.TocUtil;
import uk.co.welnovel.nre.webservice.CyclingWebService;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.TOCCyclePolicyRequest;
import uk.co.welnovel.nre.webservice.TOCCyclePolicyResult;
import uk.co.dravovo.google.R;

/**
 * Fragment to show TOC cycling policy.
 */
public class TOCCyclingPolicyFragment extends AtocFragment {
	/**
	 * Read from the arguments in onActivityCreated, but newInstance puts no value under this key,
	 * so the lookup falls back to false and the rounded background is applied.
	 */
	private static final String SKIP_WEB_VIEW_BG = "SKIP_WEB_VIEW_BG";
	private static final String OPERATOR_CODE = "operator code";
	/**
	 * Returned by findPolicyIndex when no operator in the sorted cycle policy list matches;
	 * callers then skip saving, and the default-text lookup.
	 */
	private static final int INVALID_INDEX = -1;
	/**
	 * Appended to a policy key to form a second key that stores the operator name next to the
	 * policy text.
	 */
	private static final String HEADER = "_HEADER";
	private static final String OPERATOR_NAME = "operator name";
	private String operatorCode;
	private ProgressBar progressBar;
	private TextView tocCyclingPolicyTitle;
	private View cyclingPolicyView;
	private TextView tocCyclingPolicyDescription;
	private String operatorName;
	private JniInterface jniInterface;
	private CyclePolicyResultListener cyclePolicyResultListener;

	/**
	 * Packs name and code into the fragment arguments so they survive recreation;
	 * onActivityCreated reads them back.
	 */
	public static TOCCyclingPolicyFragment newInstance(String operatorName, String operatorCode) {
		Bundle bundle = new Bundle();
		bundle.putString(OPERATOR_NAME, operatorName);
		bundle.putString(OPERATOR_CODE, operatorCode);
		TOCCyclingPolicyFragment fragment = new TOCCyclingPolicyFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no layout is inflated and the fragment has no view.
		if(container == null)
			return null;
		View view = inflater.inflate(R.layout.toc_cycling_policy, container, false);
		tocCyclingPolicyTitle = (TextView) view.findViewById(R.id.toc_cycling_policy_title);
		cyclingPolicyView = view.findViewById(R.id.toc_cycling_policy_layout);
		tocCyclingPolicyDescription = (TextView) view.findViewById(R.id.toc_cycling_policy_description);
		progressBar = (ProgressBar) view.findViewById(R.id.toc_cycling_policy_progress_bar);
		// Used only to get the Tfl policy page URL.
		jniInterface = new JniInterface();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = this.getArguments();
		if(bundle != null) {
			operatorCode = bundle.getString(OPERATOR_CODE);
			operatorName = bundle.getString(OPERATOR_NAME);
		}
		// equalsIgnoreCase on the literal returns false for a null name, so missing arguments take
		// the text branch; the Tfl branch hides the title, the description and the layout and
		// shows the WebView instead.
		if("Tfl".equalsIgnoreCase(operatorName)) {
			WebView tflWebView =  (WebView) findViewById(R.id.toc_cycling_policy_webview);
			// The bundle cannot be null here, because operatorName only equals "Tfl" when it was
			// read from the bundle.
			setWebViewSettings(tflWebView, bundle.getBoolean(SKIP_WEB_VIEW_BG, false));
			tflWebView.setVisibility(View.VISIBLE);
			tflWebView.loadUrl(jniInterface.getTflCyclePolicyUrl());
			tocCyclingPolicyTitle.setVisibility(View.GONE);
			tocCyclingPolicyDescription.setVisibility(View.GONE);
			cyclingPolicyView.setVisibility(View.GONE);
		} else {
			tocCyclingPolicyTitle.setText(getString(R.string.toc_cycling_policy_title , operatorName));
		}
		// Runs for both branches, so the Tfl case still fetches the policy text; a null or empty
		// code skips the call.
		if(!TextUtils.isEmpty(operatorCode)) {
			performTOCCyclePolicy(operatorCode);
		}
	}

	/**
	 * Sets up background, scrolling and encoding of the web view.
	 * @param webView the web view to configure
	 * @param skip true to keep the transparent background without the rounded drawable
	 */
	private void setWebViewSettings(WebView webView, boolean skip) {
		WebSettings webSettings = webView.getSettings();
		// A transparent color is set first; unless skip is true, the rounded drawable then
		// replaces it.
		webView.setBackgroundColor(0x00000000);
		if(!skip) {
			webView.setBackgroundResource(R.drawable.rounded_listrow_both);
		}
		webView.setVerticalScrollBarEnabled(true);
		// UTF-8 is used only for pages that declare no encoding of their own.
		webSettings.setDefaultTextEncodingName("utf-8");
	}

	@Override
	public String getAdUnitId() {
		return "/7369/nreandroid/cycle";
	}

	@Override
	public Map<String, String> getExtraValues() {
	    Map<String, String> extraValues = new HashMap<String, String>();
	    // Ad targeting values; "toc" is null when no operator code was passed.
	    extraValues.put("kw", "cycle");
	    extraValues.put("toc", operatorCode);
	        
	    return extraValues;
	}

	/**
	 * Builds the request for one operator and returns the unstarted service, so the caller decides
	 * when to execute it.
	 */
	private NREWebService getTOCCyclePolicy(String opcode, NREWebService.WebServiceResultListener resultListener) {
		TOCCyclePolicyRequest request = new TOCCyclePolicyRequest();
		request.setOperatorCode(opcode);
		JniInterface jni = new JniInterface();
		CyclingWebService cycleService = new CyclingWebService(jni);
		return cycleService.getTOCCyclePolicy(request, resultListener);
	}

	/**
	 * method to preform the TOCCyclePolicy service.
	 * @param opCode
	 */
	protected void performTOCCyclePolicy(String opCode) {
		// Only null is checked here; onActivityCreated already filters out empty codes.
		if(opCode == null) { //no need to make service call
			Logger.d(TOCCyclingPolicyFragment.class.getSimpleName(), "Could not preform TOCCyclePolicy. Cause: opCode is null;");
			return;
		}

		NREWebService service;
		try {
			cyclePolicyResultListener = new CyclePolicyResultListener();
			// The request uses the operatorCode field, which is the same value onActivityCreated
			// passes in as opCode.
			service = getTOCCyclePolicy(operatorCode, cyclePolicyResultListener);
			// The progress bar is shown only after execute returns; if building or starting the
			// request throws, the trace is printed and the bar stays hidden.
			service.execute("");
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class CyclePolicyResultListener implements NREWebService.WebServiceResultListener {

		@Override
		public void onWebServiceResult(Object response) {
			// Hidden before the null checks, so the bar disappears even when there is no response.
			progressBar.setVisibility(View.GONE);
			if(response == null)
				return ;
			TOCCyclePolicyResult result = (TOCCyclePolicyResult) response;
			if(result == null)
				return ;

			// The text is shown whatever the success flag says, but it is only saved when the
			// result reports success.
			tocCyclingPolicyDescription.setText(result.getResult());
			if(result.isSuccess()) {
				int index = findPolicyIndex();
				if(index != INVALID_INDEX) {
					savePolicy(result.getResult(), TocUtil.getLocalSaveCyclePolicy(index), operatorName);
				}
			}
		}

		@Override
		public void onWebServiceException(Exception e) {
			progressBar.setVisibility(View.GONE);
			try {
				// Any exception that escapes rethrow lands in the catch below and starts the
				// fallback; if rethrow returns normally, the description is left unchanged.
				NREWebService.rethrow(e);
			} catch (Exception e1) {
				try {
					int index = findPolicyIndex();
					// Fallback order: the saved copy first; otherwise the shipped default is
					// stored, so a later failure finds a saved copy, and is shown when the
					// operator was found in the list.
					if(!tryLoadingSavedCopy(index)) { //could not load, so replace with shipped copy
						saveLocalCopyInSharedPref(index);
						if(index != INVALID_INDEX) {
							tocCyclingPolicyDescription.setText(TocUtil.getDefaultCyclePolicy(index));
						}
					}
				} catch (Exception e2) {
					// Reached if any step of the fallback throws.
					tocCyclingPolicyDescription.setText(getString(R.string.toc_cycling_policy_download_error_msg));
				}
			}
		}
		
		/**
		 * loads local copy form the shared preferences, stored by app
		 * @param index
		 * @return true if loaded, else false.
		 */
		private boolean tryLoadingSavedCopy(int index) {
			// The preference key comes from the operator's position in TocUtil's sorted list, so
			// findPolicyIndex and TocUtil must agree on that order.
			String saveHandle = TocUtil.getLocalSaveCyclePolicy(index);
			String tmpDescr = loadSavedPolicy(saveHandle);
			// A null or empty stored value counts as nothing loaded.
			if(!TextUtils.isEmpty(tmpDescr)) {
				tocCyclingPolicyDescription.setText(tmpDescr);
				return true;
			}
			return false;
		}
		
		private void saveLocalCopyInSharedPref(int index) {
			savePolicy(TocUtil.getDefaultCyclePolicy(index), TocUtil.getLocalSaveCyclePolicy(index), operatorName);
		}

	}

	/**
	 * returns index of policy in operators-for-cycle-policy list. invalid index otherwise
	 * @return index of policy from operators-for-cycle-policy list
	 */
	private int findPolicyIndex() {
		// operatorCode is non-null here, because the listener that calls this is only created
		// after onActivityCreated checks the code; matching ignores case and the first match wins.
		List<Toc> listOfPolicyToc = TocUtil.getSortedOperatorsForCyclePolicy();
		String operator;
		Toc tmp;
		for (int i = 0; i < listOfPolicyToc.size(); i++) {
			tmp = listOfPolicyToc.get(i);
			operator = tmp.getOperatorCode();
			if(operatorCode.equalsIgnoreCase(operator)) {
				return i;
			}
		}
		return INVALID_INDEX;
	}

	/**
	 * Returns saved policy if exists. else null.
	 * @param handle the key associated with the stored policy.
	 * @return saved policy as string. null if no such existing
	 */
	private String loadSavedPolicy(String handle) {
		String policyStr = null;
		// The same private preferences file that savePolicy writes to.
		SharedPreferences sharedPref = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
		policyStr = sharedPref.getString(handle, null);
		return policyStr;
	}

	/**
	 * saves a new cycle policy under its handle, together with the operator name as header
	 * @param policyStr
	 * @param policyHandle
	 * @param operatorName
	 */
	private void savePolicy(String policyStr, String policyHandle, String operatorName) {
		String oldName = loadSavedPolicy(policyHandle);
		// Writes when nothing is stored under the handle or the stored value differs from
		// policyStr ignoring case.
		if(oldName != null && oldName.equalsIgnoreCase(policyStr)) {
			return;
		}
		SharedPreferences sharedPref = NREApp.getAppContext().getSharedPreferences("NrePrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPref.edit();
		// Both keys go into one editor, so the policy text and its operator name header are
		// written together.
		edit.putString(policyHandle, policyStr);
		edit.putString(policyHandle+HEADER, operatorName);
		// commit writes synchronously; for example, a stored "bikes free" against a new "Bikes
		// Free" returns earlier and leaves the header unchanged.
		edit.commit();
	}
}
