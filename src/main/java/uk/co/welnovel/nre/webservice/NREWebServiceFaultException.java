/*
 * SOAP fault built from a given fault code and fault string by setting the inherited ksoap2
 * fields.
 */
package uk.co.welnovel.nre.webservice;

import org.ksoap2.SoapFault;

public class NREWebServiceFaultException extends SoapFault {

    public NREWebServiceFaultException(String faultcode, String faultstring)
    {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

}
