package uk.co.welnovel.nre.webservice.JsonGson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Turns request objects into the JSON the services take. Dates are written as
 * "yyyy-MM-dd'T'HH:mm:ss.SSS"; null fields are left out.
 */
public final class GsonHelper {

	private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();

	private GsonHelper() {

	}

	public static String createJsonString(Object object) {
		return GSON.toJson(object);
	}
}
