package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;

/**
 * Site of a field operation. Its units, measurement points and site-user links point back to it
 * through their own "site" column.
 */
public class Site extends DataRecord {

    private int apiId;
    private String name;
    private String address;
    private String city;
    private Integer countryId;
    private String zipCode;
    private Double latitude;
    private Double longitude;
    private String observations;
    private String region;
    /**
     * Stored in the "client" column, which Customer.getLocals queries.
     */
    private Customer client;
    private String externalReference;
    private String publicId;
    private String timeZoneId;

    public Site() {}

    public Site(int apiId, String name, String address, String city, Integer countryId, String zipCode,
                Double latitude, Double longitude, String observations, String region, Customer customer,
                String externalReference, String publicId, String timeZoneId) {
        this.apiId = apiId;
        this.name = name;
        this.address = address;
        this.city = city;
        this.countryId = countryId;
        this.zipCode = zipCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.observations = observations;
        this.region = region;
        this.client = customer;
        this.externalReference = externalReference;
        this.publicId = publicId;
        this.timeZoneId = timeZoneId;
    }

    /**
     * Returns the stored site with that api id that belongs to the field operation with that api
     * id, or null. Sites hold no field operation column, so the field operation is looked up.
     */
    public static Site findByApiId(int siteApiId, int fieldOperationApiId) {
        FieldOperation fieldOperation = FieldOperation.findByApiId(fieldOperationApiId);
        if (fieldOperation != null && fieldOperation.getSite() != null && fieldOperation.getSite().getApiId() == siteApiId) {
            return fieldOperation.getSite();
        }
        return null;
    }

    /**
     * Needs a saved site: getId() is used in the query.
     */
    public List<Unit> getUnits() {
        return Unit.find(Unit.class, "site = ?", getId().toString());
    }

    public void addUnit(Unit unit) {
        unit.setSite(this);
        unit.save();
    }

    public List<MeasurementPoint> getMeasurementPoints() {
        return MeasurementPoint.find(MeasurementPoint.class, "site = ?", getId().toString());
    }

    public List<MeasurementPoint> getMeasurementPointsSortedById() {
        return MeasurementPoint.find(MeasurementPoint.class, "site = ?", new String[]{getId().toString()}, null, "id asc", null);
    }

    /**
     * Users linked to this site through SiteUser rows.
     */
    public List<User> getUsers() {
        List<User> users = new ArrayList<>();
        for (SiteUser siteUser : SiteUser.find(SiteUser.class, "site = ?", getId().toString())) {
            if (siteUser.getUser() != null) {
                users.add(siteUser.getUser());
            }
        }
        return users;
    }

    /**
     * Stores a new link; the caller checks SiteUser.exists first.
     */
    public void addUser(User user) {
        new SiteUser(this, user).save();
    }

    /**
     * Deletes every SiteUser link of this site; the users themselves are kept.
     */
    public void removeAllUsers() {
        for (SiteUser siteUser : SiteUser.find(SiteUser.class, "site = ?", getId().toString())) {
            siteUser.delete();
        }
    }

    public int getApiId() {
        return apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setObservations(String observations) {
        this.observations = observations;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Customer getCustomer() {
        return client;
    }

    public void setCustomer(Customer customer) {
        this.client = customer;
    }

    public void setExternalReference(String externalReference) {
        this.externalReference = externalReference;
    }

    public String getPublicId() {
        return publicId;
    }

    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
