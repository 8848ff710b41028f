/*
 * Colours every occurrence of each London line's name in a message, using the colours in the line
 * table. getFormattedLondonUndergroundMessage wraps the text in a SpannableString and fetches the
 * line list from TFLInformationReader. For each entry, updateSpannableText scans the plain String
 * for matches and sets spans on the Spannable copy; because the Spannable is built from that same
 * text, the indices line up.
 */
package uk.co.welnovel.nre.util.JourneyPlan;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.List;

import uk.co.welnovel.nre.model.TFL.TFL_LineInformation;
import uk.co.welnovel.nre.util.TFL.TFLInformationReader;

public final class JourneyPlanLegsArrayAdapterHelper {

	private JourneyPlanLegsArrayAdapterHelper() {}

	/**
	 * If the reader returns null (no context, or no parsed data), the text comes back with no
	 * spans.
	 */
	public static Spannable getFormattedLondonUndergroundMessage(String text, Context context) {
		
		Spannable spannableText = new SpannableString(text);
		
		List<TFL_LineInformation> listOfTFLLineInformation = TFLInformationReader.getListOfTFLLineInformation(context);
		
		if(listOfTFLLineInformation != null)
			for(TFL_LineInformation lineInformation : listOfTFLLineInformation)
				updateSpannableText(text,spannableText, lineInformation);

		return spannableText;
	}
	
	private static void updateSpannableText(String text, Spannable spannableText, TFL_LineInformation lineInformation) {
		
		int currentStartIndex = -1;
		
		// Each search starts one past the previous match start, so overlapping matches are also
		// found; e.g. matches at 0 and 20 lead to searches from 1, then 21, then a stop on -1. The
		// span length comes from getName(), while the search uses getLineName().
		while(true) {
			currentStartIndex = text.indexOf(lineInformation.getLineName(), currentStartIndex + 1);
			
			if(currentStartIndex != -1) {
				updateForegroundColour(spannableText, lineInformation.getFgColour(), currentStartIndex, currentStartIndex + lineInformation.getName().length());
				updateBackgroundColour(spannableText, lineInformation.getBgColour(), currentStartIndex, currentStartIndex + lineInformation.getName().length());
			}
			else
				break;
		}
	}
	
	/**
	 * The colour string must be in a form Color.parseColor accepts, such as "#RRGGBB", or it
	 * throws IllegalArgumentException; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
	 * outside the span.
	 */
	private static void updateForegroundColour(Spannable text, String fgColour, int start, int end) {		
		text.setSpan(new ForegroundColorSpan(Color.parseColor(fgColour)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	private static void updateBackgroundColour(Spannable text, String bgColour, int start, int end) {		
		text.setSpan(new BackgroundColorSpan(Color.parseColor(bgColour)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
