/*
 * Runs web service calls on their own threads and sends each outcome back to a listener through an
 * Android Handler. A subclass calls setCall from a thread that has a Looper. execute then starts
 * the thread, and its run method makes one of the calls below and posts the stored
 * WebServiceResultListenerRunnable, filled with a result or an exception, to that Handler. The
 * SOAP/XML, handshake and JSON calls share one lazily built HttpClient, while ticket-provider
 * posts build and shut down a client of their own. Every call checks connectivity before sending,
 * accepts only HTTP 200, and inflates gzip bodies the server marks as such, except the handshake,
 * which never asks for gzip.
 */
package uk.co.welnovel.nre.webservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import uk.co.welnovel.nre.NREApp;
import uk.co.welnovel.nre.jni.JniInterface;
import uk.co.welnovel.nre.jni.JsonServiceType;
import uk.co.welnovel.nre.jni.ServiceType;
import uk.co.welnovel.nre.util.Logger;

/**
 * Extends Thread so each instance carries one call, and like any Thread an instance can be started
 * only once.
 */
public abstract class NREWebService extends Thread {

    /**
     * Named outcomes of service operations, with Ok first; this class only declares them and never
     * sets or compares them.
     */
    public enum ResponseEnum {
        Ok,
        InsecureConnection,
        InvalidCredentials,
        InvalidPassword,
        InvalidEmail,
        InvalidMobile,
        EmailAlreadyExists,
        MobileAlreadyExists,
        EmailAndMobileAlreadyExist,
        MobileVerificationRequirementMissing,
        EmailIsNotAnonymous,
        MobileIsNotAnonymous,
        EmailAndMobileAreNotAnonymous,
        MobileAlreadyVerified,
        MobileNotVerified,
        PasswordNotRequired,
        AccountNotFoundOrPasswordWrong,
        UpdatedEmailBlank,
        UpdatedMobileNumberBlank,
        UpdatedSecurityAnswerBlank,
        SecurityQuestionNotProvided,
        SecurityAnswerNotProvided,
        TooManyJourneys,
        TooManyMyStations,
        HomeDefaultNotAvailable,
        WorkDefaultNotAvailable,
        StoppingPatternNotSpecified,
        DepartureBoardTimeout,
        UnknownJourneyId,
        UnknownMyStationId,
        UnknownRailcardCode,
        NoPassword,
        NoEmail,
        NoMobile,
        NoMobileAuthentication,
        NoFavouriteJourneysFound,
        NoRecentJourneysFound,
        NoMyStationsFound,
        NoJourneysOrStationsFound,
        StationDoesNotExist,
        StationsAreTheSame,
        JourneyDepartureBeforeNow,
        JourneyOriginAndDestinationAreTheSame,
        JourneyArrivalBeforeDeparture,
        LegOriginAndDestinationAreTheSame,
        LegArrivalEarlierThanDeparture,
        LegsDestinationAndOriginDoNotMatch,
        LegsDepartureEarlierThanArrival,
        ReturnDepartureEarlierThanOutward,
        DeliveryChannelUnavailable,
        SelectedAlertWithDays,
        SelectedAlertWithDuration,
        NoAlertsFound,
        AlertLimitExceeded,
        SingleAlertNotFound,
        StartDateEarlierThanToday,
        SuspensionEndDateEarlierThanStartDate,
        AlertingNotSuspended,
        TpaMailException,
        TpaSmsException,
        TpaTwitterException,
        AlertStartWindowAfterEnd,
        AlertDaysOfWeekSpecifiedForSelectedAlert,
        AlertDurationSpecifiedForSelectedAlert,
        AlertDaysOfWeekNotSpecifiedForFrequentAlert,
        AlertDurationNotSpecifiedForFrequentAlert,
        AlertTypeMismatchWithCredentials,
        TrainUidNotFound,
        TrainOperatingCompanyNotFound,
        DatabaseMisconfiguration,
        AdminUsernameAlreadyExists,
        AdminUserUsernameOrPasswordInvalid,
        AdminUserDoesNotExist,
        AdminUsersNotPresent,
        OutwardDateTimeInThePast,
        ReturnDateTimeInThePast,
        ReturnDateTimeBeforeOutwardDate,
        ViaStationSameAsFrom,
        AvoidStationSameAsFrom,
        IncludeStationSameAsFrom,
        ExcludeStationSameAsFrom,
        ViaStationSameAsTo,
        AvoidStationSameAsTo,
        IncludeStationSameAsTo,
        ExcludeStationSameAsTo,
        NoJourneysFound,
        JourneyPlanTimeout,
        JourneyPlanBadSearchStatus,
        JourneyPlanNrsError,
        JourneyPlanNrsBadStatus,
        JourneyPlanError,
        MatchingJourneyNotFound,
        CallingPointsError,
        OperationNotAllowedError,
        InvalidFromAndToStationCombination,
        InvalidViaStation,
        InvalidAvoidStation,
        InvalidInterchangeStation,
        InvalidExcludeStation,
        TwitterAlertNotAllowed,
        TwitterScreenNameRequired,
        TwitterScreenNameDoesNotExist,
        TwitterScreenNameDoesNotBelongToUser,
        TwitterScreenNameBelongsToAnotherUser,
        PostcodeMustBeProvided,
        PostcodeDoesNotHaveAnyStations,
        PostcodeNotAllowedForFromAndTo,
        InvalidPostcode,
        OJPOtherError
    }

    /**
     * Callbacks reached through WebServiceResultListenerRunnable on the Handler's thread; each
     * delivery calls exactly one of the two methods.
     */
    public interface WebServiceResultListener {
        void onWebServiceResult(Object object);
        void onWebServiceException(Exception exception);
    }

    /**
     * Shared by every instance and created on first use inside getHttpClient under the class lock;
     * the code here assigns it only that once.
     */
    protected static DefaultHttpClient httpClient = null;
    /**
     * Format template with a single %s inside the Body element, so String.format with a body
     * element string yields a complete envelope.
     */
    public static final String SOAP_ENVELOPE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:jpd=\"http://www.thalesgroup.com/ojp/jpdlr\" xmlns:com=\"http://www.thalesgroup.com/ojp/common\"><soapenv:Header/><soapenv:Body>%s</soapenv:Body></soapenv:Envelope>";
    public static final int RESPONSE_STATUS_OK = 200;
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    /**
     * Used in milliseconds for both the connect and the read timeout, so each phase of a call can
     * wait up to 40 seconds.
     */
    protected static final int SOCKET_TIMEOUT = 40000;

    protected JniInterface jniInterface;
    protected Handler handler = null;
    /**
     * Request object stored by setCall and read by a subclass's run to choose which call to make.
     */
    protected Object request = null;
    /**
     * Created by setCall; run fills it with a result or an exception before posting it, and
     * interrupt removes it from the Handler queue.
     */
    protected WebServiceResultListenerRunnable resultListenerRunnable = null;

    public NREWebService(JniInterface jniInterface) {
        // Names the thread after the concrete subclass, so logs show, for example,
        // NearestPostcodeWebService instead of a generic thread name.
        setName(getClass().getSimpleName());
        Logger.v(getClass().getSimpleName(), "New Web service call thread: Id=" + getId() + "; Name=" + getName());
        this.jniInterface = jniInterface;
    }

    protected HttpClient getHttpClient() {
        // Holding the class lock makes the null check and the creation one step, so concurrent
        // call threads cannot build two clients and later callers all get the same instance.
        synchronized (NREWebService.class) {
        if (httpClient == null) {
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            // Maps http to port 80 with plain sockets and https to port 443 with SSL sockets;
            // other URL schemes have no registered handler.
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));

            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), HTTPS_PORT));

            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, SOCKET_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

            // ThreadSafeClientConnManager lets the one shared client serve several call threads at
            // the same time.
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            httpClient = new DefaultHttpClient(cm, params);
            // Enables Expect: 100-continue, so a POST sends its headers and waits for the server's
            // go-ahead before sending the body.
            HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);
        }
        return httpClient;
        }
    }

    /**
     * @param serviceType ServiceType enum
     * @param soapAction  Declares SOAP action used
     * @param request     request body
     * @param addAuth     Add Authorisation: header to request header
     * @param json        Send the request body as JSON instead of XML
     * @return response
     * @throws IOException
     */
    public String callWebService(ServiceType serviceType, String soapAction, String request, boolean addAuth, boolean json) throws IOException {

        // The URL comes from the native interface before the connectivity check; with no network
        // the call then fails with NoInternetException, an IOException, before any request is
        // built.
        String serviceUrl = jniInterface.getServiceUrl(serviceType);

        long startTime = System.currentTimeMillis();

        if (!isOnline())
            throw new NoInternetException("No internet connection");

        HttpClient httpClient = getHttpClient();

        HttpPost httppost = new HttpPost(serviceUrl);
        // The SOAPAction header is sent only for a non-empty soapAction, so callers may pass null
        // or an empty string to leave it off.
        if (soapAction != null && !"".equals(soapAction))
            httppost.setHeader("SOAPAction", soapAction);

        // The json flag only switches the Content-Type header; the body string is sent unchanged
        // in both cases, encoded as UTF-8.
        if (json) {
            httppost.setHeader("Content-Type", "application/json");
        } else {
            httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
        }
        // Asks for gzip, but the handler below inflates only when the server sets a gzip
        // Content-Encoding, so uncompressed replies are read as they are.
        httppost.setHeader("Accept-Encoding", "gzip");

        if (addAuth) {
            // Builds HTTP Basic credentials for this service type: username a and password b give
            // a:b, which encodes to YTpi and so the header Basic YTpi. NO_WRAP keeps a line break
            // out of the header value.
            String auth = "Basic " + Base64.encodeToString((jniInterface.getServiceUsername(serviceType) + ":" + jniInterface.getServicePassword(serviceType)).getBytes("UTF-8"), Base64.NO_WRAP);
            httppost.addHeader("Authorization", auth);
        }

        StringEntity entity = new StringEntity(request, HTTP.UTF_8);
        httppost.setEntity(entity);

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                int status = response.getStatusLine().getStatusCode();
                // Only status 200 yields a body; any other status, other 2xx codes included,
                // raises an IOException carrying the reason phrase, which execute passes on to the
                // caller.
                if (status == RESPONSE_STATUS_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    Header encoding = httpEntity.getContentEncoding();
                    if (encoding != null) {
                        for (HeaderElement element : encoding.getElements()) {
                            // Content-Encoding may list several elements; the first gzip match
                            // swaps in an inflating wrapper around the original entity and ends
                            // the search.
                            if (element.getName().equalsIgnoreCase("gzip")) {
                                httpEntity = new InflatingEntity(response.getEntity());
                                break;
                            }
                        }
                    }
                    // The whole body is read into memory before it is turned into the returned
                    // String.
                    byte[] bytes = EntityUtils.toByteArray(httpEntity);
                    return new StringBuffer().append(new String(bytes, 0, bytes.length)).toString();

                } else {
                    throw new IOException(response.getStatusLine().getReasonPhrase());
                }

            }
        };

        // execute runs the handler and frees the connection back to the shared manager once the
        // handler returns or throws.
        String responseString = httpClient.execute(httppost, responseHandler);

        // Elapsed time is logged in seconds, for example 1234 ms as 1.234, followed by the full
        // response text.
        Logger.v(getClass().getSimpleName(), "Web service call time: " + Double.toString((System.currentTimeMillis() - startTime) / 1000d) + "; responseString=\n" + responseString);

        return responseString;
    }

    /**
     * @param serviceUrl URL of the handshake service
     * @param request    request XML
     * @return response
     * @throws IOException
     */
    public String callWebServiceHandshake(String serviceUrl, String request) throws IOException {

        // Unlike callWebService, the handshake sends only a Content-Type header, with no auth,
        // SOAPAction or gzip request, so its handler reads the body without looking for
        // compression.
        long startTime = System.currentTimeMillis();

        if (!isOnline()) {
            throw new NoInternetException("No internet connection");
        }

        HttpClient httpClient = getHttpClient();

        HttpPost httppost = new HttpPost(serviceUrl);

        httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

        StringEntity entity = new StringEntity(request, HTTP.UTF_8);
        httppost.setEntity(entity);

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                int status = response.getStatusLine().getStatusCode();
                if (status == RESPONSE_STATUS_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    byte[] bytes = EntityUtils.toByteArray(httpEntity);
                    return new StringBuffer().append(new String(bytes, 0, bytes.length)).toString();

                } else {
                    throw new IOException(response.getStatusLine().getReasonPhrase());
                }
            }
        };

        // Runs on the shared client, so it is bound by the same 40-second timeouts as the other
        // calls.
        String responseString = httpClient.execute(httppost, responseHandler);

        Logger.v(getClass().getSimpleName(), "Handshake service call time: " + Double.toString((System.currentTimeMillis() - startTime) / 1000d) + "; responseString=\n" + responseString);

        return responseString;
    }

    /**
     * Wraps a gzip-encoded entity so that reading its content yields the decompressed bytes, while
     * the other entity properties still come from the wrapped entity.
     */
    private static class InflatingEntity extends HttpEntityWrapper {
        public InflatingEntity(HttpEntity wrapped) {
            super(wrapped);
        }

        @Override
        public InputStream getContent() throws IOException {
            // Each call opens a new GZIPInputStream over the wrapped content, which throws
            // IOException if the data does not start with a gzip header.
            return new GZIPInputStream(wrappedEntity.getContent());
        }

        @Override
        public long getContentLength() {
            // Returns -1 because the inflated size is unknown; the wrapped length is the
            // compressed size and would not match the bytes read.
            return -1;
        }

    }

    /**
     * Posts XML journey to the ticket provider and returns its response
     *
     * @param url
     * @param journeyXml
     * @return response
     * @throws IOException
     */
    public String postToTicketProvider(final String url, final String journeyXml) throws IOException {

        if (!isOnline())
            throw new NoInternetException("No internet connection");

        // Unlike the other calls, this builds its own scheme registry, connection manager and
        // client on every call instead of using the shared client, with the same ports and
        // 40-second timeouts.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), HTTP_PORT));

        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        schemeRegistry.register(new Scheme("https", sslSocketFactory, HTTPS_PORT));

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, SOCKET_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
        HttpClient httpClient = new DefaultHttpClient(cm, params);
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

        final HttpPost httpPost = new HttpPost(url);

        httpPost.setHeader("Referer", "http://ojp.dravovo.co.uk/service/timesandfares/purchase");
        httpPost.setHeader("Accept-Encoding", "gzip");

        Logger.v(getClass().getSimpleName(), "XML POST request" + journeyXml);

        // The journey XML travels as a single URL-encoded UTF-8 form field named journey, not as a
        // raw XML body.
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("journey", journeyXml));
        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));

        ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

                int status = response.getStatusLine().getStatusCode();

                if (status == RESPONSE_STATUS_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    Header encoding = httpEntity.getContentEncoding();
                    if (encoding != null) {
                        for (HeaderElement element : encoding.getElements()) {
                            if (element.getName().equalsIgnoreCase("gzip")) {
                                httpEntity = new InflatingEntity(response.getEntity());
                                break;
                            }
                        }
                    }

                    byte[] bytes = EntityUtils.toByteArray(httpEntity);
                    return new StringBuffer().append(new String(bytes, 0, bytes.length)).toString();

                } else {
                    throw new IOException(response.getStatusLine().getReasonPhrase());
                }

            }
        };
        // The finally block shuts down this call's own connection manager whether execute returns
        // or throws, so its connections are closed at the end of each post.
        try {
            return httpClient.execute(httpPost, responseHandler);
        } finally {
            cm.shutdown();
        }
    }

    /**
     * JSON web service
     *
     * @param jsonServiceType
     * @return response String
     * @throws IOException
     */
    public String callWebServiceJSON(JsonServiceType jsonServiceType, boolean addAuth) throws IOException {
        // Looks up the URL for the service type and hands it to the overload, which issues a GET.
        Logger.i(getClass().getSimpleName(), "callWebServiceJSON jsonServiceType = " + jsonServiceType.toString());
        return callWebServiceJSON(jsonServiceType, jniInterface.getJsonServiceUrl(jsonServiceType), addAuth);
    }

    /**
     * JSON web service
     *
     * @param jsonServiceType
     * @param serviceUrl
     * @return response String
     * @throws IOException
     */
    public String callWebServiceJSON(JsonServiceType jsonServiceType, String serviceUrl, boolean addAuth) throws IOException {

        long startTime = System.currentTimeMillis();

        if (!isOnline()) {
            throw new NoInternetException("No internet connection");
        }

        HttpClient httpClient = getHttpClient();

        // serviceUrl is used as given, so a caller can pass a template it has already filled in,
        // as the nearest-postcode call does; the request is a GET with no body.
        HttpGet httpget = new HttpGet(serviceUrl);
        httpget.setHeader("Accept-Encoding", "gzip");
        httpget.setHeader("Content-Type", "application/json; charset=utf-8");
        if (addAuth) {
            // Uses the same Basic encoding as callWebService, but takes the username and password
            // from the JSON service entries for this type.
            String auth = "Basic " + Base64.encodeToString((jniInterface.getJsonServiceUsername(jsonServiceType) + ":" + jniInterface.getJsonServicePassword(jsonServiceType)).getBytes("UTF-8"), Base64.NO_WRAP);
            httpget.addHeader("Authorization", auth);
        }

        final ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

            @Override
            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                int status = response.getStatusLine().getStatusCode();
                if (status == RESPONSE_STATUS_OK) {
                    HttpEntity httpEntity = response.getEntity();
                    Header encoding = httpEntity.getContentEncoding();
                    if (encoding != null) {
                        for (HeaderElement element : encoding.getElements()) {
                            if (element.getName().equalsIgnoreCase("gzip")) {
                                httpEntity = new InflatingEntity(response.getEntity());
                                break;
                            }
                        }
                    }
                    byte[] bytes = EntityUtils.toByteArray(httpEntity);
                    return new StringBuffer().append(new String(bytes, 0, bytes.length)).toString();

                } else {
                    throw new IOException(response.getStatusLine().getReasonPhrase());
                }

            }
        };

        String responseString = httpClient.execute(httpget, responseHandler);

        Logger.v(getClass().getSimpleName(), "JSON web service call time: " + Double.toString((System.currentTimeMillis() - startTime) / 1000d) + "; responseString=\n" + responseString);

        return responseString;
    }

    /**
     * Looks up the connectivity service through the application context. A network that is still
     * connecting counts as online; no active network counts as offline.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) NREApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Reports online only when an active network exists and is connected or connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, and results are later delivered on that thread. It must also run before execute,
     * because run and interrupt use handler and resultListenerRunnable.
     */
    protected void setCall(Object request, WebServiceResultListener resultListener) {
        this.request = request;
        handler = new Handler();
        resultListenerRunnable = new WebServiceResultListenerRunnable(resultListener);
    }

    /**
     * Goes through interrupt, which also withdraws any result already queued on the Handler.
     */
    public void cancel(boolean mayInterruptIfRunning) {
        interrupt();
    }

    /**
     * Starts the thread and returns this, so setup and start chain, as in
     * getNearestPostcode(request, listener).execute(task).
     */
    public NREWebService execute(String task) {
        start();
        return this;
    }

    /**
     * Throws ex unchanged, so the method never returns normally.
     */
    public static void rethrow(Exception ex) throws Exception {
        throw ex;
    }

    /**
     * Only logs the thread id; it does not stop or interrupt the thread.
     */
    public void destroy() {
        Logger.v(getClass().getSimpleName(), "Destroying thread id=" + getId());
    }

    /**
     * Removing the queued runnable first means an outcome already posted is not delivered, and the
     * interrupt flag set afterwards makes run skip posting. It reads handler, so setCall must have
     * run first.
     */
    public void interrupt() {
        Logger.v(getClass().getSimpleName(), "Interrupting thread id=" + getId());
        handler.removeCallbacks(resultListenerRunnable);
        super.interrupt();
    }

    /**
     * Overridden to parse result specific to each web service
     *
     * @param result
     * @return true if parse is ok
     */
    public boolean parseResult(String result) {
        // Default accepts every result; subclasses override it to parse their own response.
        return true;
    }

    /**
     * Carries one call's outcome from the worker thread to the Handler's thread: the worker calls
     * a setter before posting, and run reads the fields on the Handler thread.
     */
    protected static class WebServiceResultListenerRunnable implements Runnable {

        private WebServiceResultListener resultListener = null;
        private Object result = null;
        private Exception exception = null;

        public WebServiceResultListenerRunnable(WebServiceResultListener resultListener) {
            this.resultListener = resultListener;
        }

        /**
         * With no listener nothing is delivered. Otherwise a set exception takes precedence, so if
         * both fields were set only the exception would reach the listener.
         */
        public void run() {
            if (resultListener == null)
                return;
            if (exception == null) {
                resultListener.onWebServiceResult(result);
            } else {
                resultListener.onWebServiceException(exception);
            }
        }

        public void setResult(Object result) {
            this.result = result;
        }

        public void setException(Exception exception) {
            this.exception = exception;
        }
    }

}
