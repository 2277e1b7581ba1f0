/*
 * Holds a customer's id and name together with lists of its settings and its measurement units. It
 * is a plain holder, and both lists are stored and returned by reference without copying.
 */
package pt.isa.lynx.network.models;

import java.util.List;

public class Customer {

    private int id;
    private String name;
    private List<CustomerSetting> settings;
    private List<CustomerMeasurementUnit> measurementUnits;

    /**
     * Either list may be passed as null, since nothing here checks it. The getters then return
     * null rather than an empty list.
     */
    public Customer(int id, String name, List<CustomerSetting> settings,
                    List<CustomerMeasurementUnit> measurementUnits) {
        this.id = id;
        this.name = name;
        this.settings = settings;
        this.measurementUnits = measurementUnits;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CustomerSetting> getSettings() {
        return settings;
    }

    public void setSettings(List<CustomerSetting> settings) {
        this.settings = settings;
    }

    public List<CustomerMeasurementUnit> getMeasurementUnits() {
        return measurementUnits;
    }

    public void setMeasurementUnits(List<CustomerMeasurementUnit> measurementUnits) {
        this.measurementUnits = measurementUnits;
    }
}
