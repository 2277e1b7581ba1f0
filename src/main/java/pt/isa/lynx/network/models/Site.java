/*
 * Describes a site with location, address, customer link, time zone and its units, measurement
 * points and users; three constructors fill progressively more fields, and everything is read
 * through getters.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class Site {

    private int id;
    private String name;
    private String address;
    private String city;
    /**
     * Boxed Integer and Double fields stay null when a constructor does not set them, while id and
     * customerId default to 0.
     */
    private Integer countryId;
    private String zipCode;
    private Double latitude;
    private Double longitude;
    private String observations;
    private String region;
    private String externalReference;
    private String publicId;
    private String timeZoneId;
    /**
     * customerId and customer are assigned together, and only by the full constructor.
     */
    private int customerId;
    private Customer customer;
    private List<Unit> units;
    private List<MeasurementPoint> measurementPoints;
    private List<User> users;

    /**
     * Id-only form: every other field stays null or 0, so getName, getUnits and the other getters
     * return null.
     */
    public Site(int id) {
        this.id = id;
    }

    /**
     * Location and units only; name, address, customer, measurement points and users stay null.
     */
    public Site(int id, Double latitude, Double longitude, List<Unit> units) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.units = units;
    }

    /**
     * Parameter order differs from field order: address comes second and name only after latitude
     * and longitude, so check positions when calling.
     */
    public Site(int id, String address, String city, Integer countryId, int customerId, Customer customer, String externalReference, String publicId, Double latitude, Double longitude, String name, String observations, String region, String timeZoneId, String zipCode, List<Unit> units, List<MeasurementPoint> measurementPoints, List<User> users) {
        this.id = id;
        this.address = address;
        this.city = city;
        this.countryId = countryId;
        this.customerId = customerId;
        this.customer = customer;
        this.externalReference = externalReference;
        this.publicId = publicId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.name = name;
        this.observations = observations;
        this.region = region;
        this.timeZoneId = timeZoneId;
        this.zipCode = zipCode;
        this.units = units;
        this.measurementPoints = measurementPoints;
        this.users = users;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getObservations() {
        return observations;
    }

    public String getRegion() {
        return region;
    }

    public String getExternalReference() {
        return externalReference;
    }

    public String getPublicId() {
        return publicId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public Customer getCustomer() {
        return customer;
    }

    /**
     * Returns the list passed in, not a copy, so changes by the caller show up here.
     */
    public List<Unit> getUnits() {
        return units;
    }

    public List<MeasurementPoint> getMeasurementPoints() {
        return measurementPoints;
    }

    public List<User> getUsers() {
        return users;
    }
}
