/*
 * Static holders for the most recent XML and vendor-list request and response strings. Each getter
 * returns whatever its setter last stored, and null if nothing has been set yet.
 */
package uk.co.welnovel.nre;

/**
 * This is debug configuration class. It is responsible
 * for keeping debug variables required by all build versions.
 */
public class DebugConfig
{

    /**
     * The four fields are process-wide. A later set overwrites the earlier value for every reader.
     */
    private static String xmlRequest;
    private static String xmlReponse;
    private static String vendorListRequest;
    private static String vendorListResponse;

    public static String getVendorListRequest()
    {
        return vendorListRequest;
    }

    public static void setVendorListRequest(String vendorListRequest)
    {
        DebugConfig.vendorListRequest = vendorListRequest;
    }

    public static String getXmlRequest()
    {
        return xmlRequest;
    }

    public static void setXmlRequest(String xmlRequest)
    {
        DebugConfig.xmlRequest = xmlRequest;
    }

    public static String getVendorListResponse()
    {
        return vendorListResponse;
    }

    public static void setVendorListResponse(String vendorListResponse)
    {
        DebugConfig.vendorListResponse = vendorListResponse;
    }

    public static String getXmlReponse()
    {
        return xmlReponse;
    }

    public static void setXmlReponse(String xmlReponse)
    {
        DebugConfig.xmlReponse = xmlReponse;
    }

}
