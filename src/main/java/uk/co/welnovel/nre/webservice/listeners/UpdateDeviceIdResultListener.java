/*
 * Listens for the outcome of the device-id update call and never passes a failure on: success only
 * writes a verbose log line, and every exception ends as one debug log line. onWebServiceException
 * hands the exception to NREWebService.rethrow so the catch clauses can sort it by type.
 */
package uk.co.welnovel.nre.webservice.listeners;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import uk.co.welnovel.nre.util.Logger;
import uk.co.welnovel.nre.webservice.NREWebService;
import uk.co.welnovel.nre.webservice.NREWebServiceFaultException;
import uk.co.welnovel.nre.webservice.NoInternetException;

public class UpdateDeviceIdResultListener implements NREWebService.WebServiceResultListener {

	@Override
	public void onWebServiceResult(Object result) {
		Logger.v(UpdateDeviceIdResultListener.class.getSimpleName(), "onWebServiceResult");
	}

	@Override
	public void onWebServiceException(Exception exception) {
		try {
			// ConnectTimeoutException and SocketTimeoutException are subclasses of
			// InterruptedIOException, which is an IOException, so their clauses must stay ahead of
			// those two or the compiler rejects them as unreachable; each clause logs the same
			// message.
			NREWebService.rethrow( exception);			
		} catch (ConnectTimeoutException e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		} catch (SocketTimeoutException e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		} catch (InterruptedIOException e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		} catch (final NoInternetException e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		} catch(NREWebServiceFaultException e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		} catch(IOException e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		} catch (Exception e) {
			Logger.d(UpdateDeviceIdResultListener.class.getName().toString(), "Cannot UpdateDeviceId " + e.getMessage());
		}
		
	}

}
