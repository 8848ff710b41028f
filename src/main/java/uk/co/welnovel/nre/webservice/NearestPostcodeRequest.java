package uk.co.welnovel.nre.webservice;

/**
 * The location to find the nearest postcode for; both values start null.
 */
public class NearestPostcodeRequest
{
    private Double latitude;
    private Double longitude;

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

}
