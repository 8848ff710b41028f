/*
 * Loads the London line colour table from a raw JSON resource with Gson and keeps it in a static
 * field for later calls. getListOfTFLLineInformation returns its line list, and
 * getTflInformationForSuppliedTFLName searches that list by name.
 */
package uk.co.welnovel.nre.util.TFL;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import uk.co.welnovel.nre.model.TFL.TFLInformation;
import uk.co.welnovel.nre.model.TFL.TFL_LineInformation;
import uk.co.dravovo.google.R;

public final class TFLInformationReader {

	private static TFLInformation tflInformation;

	private TFLInformationReader() {}

	public static List<TFL_LineInformation> getListOfTFLLineInformation(Context context) {
		
		TFLInformation londonUndergroundTFLInformation = getTFLInformationFromJSON(context);
		
		return (londonUndergroundTFLInformation != null) ? londonUndergroundTFLInformation.getLines() : null;
	}
	
	/**
	 * Parses only while nothing is cached and a context is given, so a null context returns the
	 * cache, which may be null. A null parse result is retried on the next call. Gson exceptions
	 * propagate after the reader is closed.
	 */
	private static TFLInformation getTFLInformationFromJSON(Context context) {
		
		if(context != null && tflInformation == null)
		{
            InputStream inputStream = context.getResources().openRawResource(R.raw.london_line_colour_info);
            if(inputStream != null)
            {
                // we have a file to parse
                Gson gson = new Gson();
                // With no charset given, InputStreamReader uses the platform default.
                Reader reader = new BufferedReader(new InputStreamReader(inputStream));

                try {
                    // Convert the JSON object to the Java Object
                    tflInformation = gson.fromJson(reader, TFLInformation.class);
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // nothing more can be done with a failed close
                    }
                }
            }
		}
		
		return tflInformation;
	}

	/**
	 * Uses a case-sensitive equals on getName() and the first match wins; returns null if nothing
	 * matches or the list is unavailable.
	 */
	public static TFL_LineInformation getTflInformationForSuppliedTFLName(Context context, String tflName) {
		
		TFL_LineInformation tfl_LineInformation = null;
		
		List<TFL_LineInformation> listOfTFLLineInformation = getListOfTFLLineInformation(context);
		
		if(listOfTFLLineInformation != null) {
			
			 for(TFL_LineInformation  lineInformation :listOfTFLLineInformation)
			 {
				 if(lineInformation.getName().equals(tflName))
				 {
					 tfl_LineInformation = lineInformation;
					 break;
				 }
			 }
		}
		
		return tfl_LineInformation;
	}

}
