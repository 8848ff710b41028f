/*
 * Performs a Volley GET request and turns the response body into an object of the given
 * BaseResponse subclass with Gson in parseNetworkResponse. It then hands the result to the
 * listener in deliverResponse. When the response carries a Date header, its value is copied onto
 * the parsed object. Encoding or JSON syntax failures become a ParseError, which Volley routes to
 * the error listener.
 */
package uk.co.welnovel.nre.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import uk.co.welnovel.nre.model.BaseResponse;

public class JsonRequest<T> extends Request<T> {

    private final Response.Listener<T> listener;
    /**
     * This is the target type for Gson. Its result is cast to T unchecked, so a mismatch between T
     * and this class shows up only where the listener uses the value.
     */
    private final Class<? extends BaseResponse> clazz;

    protected final Gson gson;

    public JsonRequest(String url, Class<? extends BaseResponse> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.clazz = clazz;
        this.listener = listener;
        gson = new Gson();

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {

        listener.onResponse(response);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes the body with the charset named in the response headers and strips every
            // U+00C2 character before parsing.
            String json = new String(
                    response.data, HttpHeaderParser.parseCharset(response.headers)).replace("\u00c2", "");
            String date = null;
            if (response.headers != null && response.headers.containsKey("Date")) {
                date = response.headers.get("Date");
            }
            T object = (T) gson.fromJson(json, clazz);
            try {
                ((BaseResponse) object).setDate(date);
            } catch (ClassCastException e) {
                // ignore
            }

            // Cache entry data comes from Volley's header parser, so caching of this response
            // follows the server's cache headers.
            return Response.success(
                    object,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both failure kinds are wrapped the same way, so the error listener sees a ParseError
            // holding the original cause.
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }
}
