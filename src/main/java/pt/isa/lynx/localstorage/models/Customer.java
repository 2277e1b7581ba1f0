/*
 * Stores customers and reaches their related rows: sites, per-customer settings and per-customer
 * measurement units. Each kind is found by querying the child table with this customer's local id.
 * Adding a setting or a measurement unit creates and saves a new link row, and the remove methods
 * delete those link rows one by one. The instance methods that query by id call
 * getId().toString(), so the customer must be saved before they are used.
 */
package pt.isa.lynx.localstorage.models;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class Customer extends DataRecord
{
    private int apiId;
    private String name; 
    private String country;
    private String phone;

    public Customer() {
        // Default constructor
    }

    public Customer(int apiId, String name) {
        this.apiId = apiId;
        this.name = name;
    }

    /**
     * Exact-match lookups on name, country or phone; the find-first variants take the first of the
     * matches through ListHelper.firstOfList.
     */
    public static List<Customer> findAllByName(String name) {
        return Customer.find(Customer.class, "name = ?", name);
    }

    public static Customer findFirstByName(String name) {
       return ListHelper.firstOfList(find(Customer.class, "name = ?", name));
    }
    
    public static List<Customer> findAllByCountry(String country) {
        return Customer.find(Customer.class, "country = ?", country);
    }
    
    public static List<Customer> findAllByPhone(String phone) {
        return Customer.find(Customer.class, "phone = ?", phone);
    }

    public static Customer findFirstByPhone(String phone) {
        return ListHelper.firstOfList(find(Customer.class, "phone = ?", phone));
    }

    /**
     * The int API id is turned into text for the string query argument.
     */
    public static Customer findByApiId(int apiId) {return ListHelper.firstOfList(find(Customer.class, "api_id = ?",Integer.toString(apiId))); }
    
    /**
     * Sites are linked through their client column, which holds this customer's local id.
     */
    public List<Site> getLocals() {
        return Site.find(Site.class, "client = ?", getId().toString());
    }

    /**
     * No check for an existing row comes before the save, so each call stores a fresh link for the
     * given setting and value.
     */
    public void addCustomerSetting(Setting setting, String value) {
        CustomerSetting customerSetting = new CustomerSetting(this, setting, value);
        customerSetting.save();
    }

    public void removeAllCustomerSettings() {
        // Works through the used settings rather than the link rows themselves, so a link row
        // whose setting is null is never looked up or deleted here.
        List<Setting> customerSettings = getUsedSettings();

        if(customerSettings == null || customerSettings.isEmpty()) return;

        for(Setting setting : customerSettings) {
            CustomerSetting customerSetting = CustomerSetting.exists(this, setting);

            if(customerSetting != null) {
                customerSetting.delete();
            }
        }
    }

    public List<Setting> getUsedSettings()
    {
        List<Setting> customerSettingList = new ArrayList<>();
        List<CustomerSetting> settingsForCustomer = getCustomerSettings();

        // Null means there are no link rows at all; rows that exist but all have a null setting
        // give an empty list instead.
        if(settingsForCustomer == null || settingsForCustomer.isEmpty()) return null;

        for(CustomerSetting customerSetting : settingsForCustomer) {
            if(customerSetting.getSetting() != null){
                customerSettingList.add(customerSetting.getSetting());
            }
        }
        return customerSettingList;
    }

    public List<CustomerSetting> getCustomerSettings() {
        return CustomerSetting.find(CustomerSetting.class, "customer = ?", getId().toString());
    }

    public void addCustomerMeasurementUnit(MeasurementUnit measurementUnit, MeasurementUnitCategory measurementUnitCategory) {
        CustomerMeasurementUnit customerMeasurementUnit = new CustomerMeasurementUnit(this, measurementUnit, measurementUnitCategory);
        customerMeasurementUnit.save();
    }

    public void removeAllCustomerMeasurementUnits() {
        // Unlike removeAllCustomerSettings, this deletes each link row directly, whatever its unit
        // or category.
        List<CustomerMeasurementUnit> customerMeasurementUnits = getCustomerMeasurementUnits();
        if(customerMeasurementUnits == null || customerMeasurementUnits.isEmpty()) return;

        for(CustomerMeasurementUnit customerMeasurementUnit : customerMeasurementUnits) {
            customerMeasurementUnit.delete();
        }
    }

    public List<CustomerMeasurementUnit> getCustomerMeasurementUnits() {
        return CustomerMeasurementUnit.find(CustomerMeasurementUnit.class, "customer = ?", getId().toString());
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
