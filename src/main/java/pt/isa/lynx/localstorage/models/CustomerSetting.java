package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Link row giving a customer its value for one setting.
 */
public class CustomerSetting extends DataRecord {

    private Customer customer;
    private Setting setting;
    private String value;

    public CustomerSetting() {
        // Default constructor
    }

    /**
     * Building the link does not store it; save() must be called, as Customer.addCustomerSetting
     * does.
     */
    public CustomerSetting(Customer customer, Setting setting, String value) {
        this.customer = customer;
        this.setting = setting;
        this.value = value;
    }

    /**
     * Returns the stored link for this pair, or null. A null or unsaved argument returns null
     * without querying.
     */
    public static CustomerSetting exists(Customer customer, Setting setting) {
        if (customer == null || customer.getId() == null || setting == null || setting.getId() == null)
            return null;
        return ListHelper.firstOfList(find(CustomerSetting.class, "customer = ? AND setting = ?",
                String.valueOf(customer.getId()), String.valueOf(setting.getId())));
    }

    public Setting getSetting() {
        return setting;
    }

    public String getValue() {
        return value;
    }
}
