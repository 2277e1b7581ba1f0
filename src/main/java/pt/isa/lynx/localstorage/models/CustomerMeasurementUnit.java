/*
 * Links a customer to a measurement unit within a measurement unit category and finds such a link
 * by all three parts. Customer.addCustomerMeasurementUnit creates these records, and
 * Customer.removeAllCustomerMeasurementUnits deletes them.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class CustomerMeasurementUnit extends DataRecord {

    private Customer customer;
    private MeasurementUnit measurementUnit;
    private MeasurementUnitCategory measurementUnitCategory;

    public CustomerMeasurementUnit() {
        // Default constructor
    }

    public CustomerMeasurementUnit(Customer customer, MeasurementUnit measurementUnit, MeasurementUnitCategory measurementUnitCategory) {
        this.customer = customer;
        this.measurementUnit = measurementUnit;
        this.measurementUnitCategory = measurementUnitCategory;
    }

    /**
     * Returns null unless all three objects are present and saved, because their local ids make up
     * the query.
     */
    public static CustomerMeasurementUnit exists(Customer customer, MeasurementUnit measurementUnit, MeasurementUnitCategory measurementUnitCategory) {
        if (customer == null || customer.getId() == null || measurementUnit == null || measurementUnit.getId() == null || measurementUnitCategory == null || measurementUnitCategory.getId() == null)
            return null;
        // All three columns must match. For customer 3, unit 5 and category 2, the arguments are
        // "3", "5" and "2", and the first matching row is taken through ListHelper.firstOfList.
        return ListHelper.firstOfList(find(CustomerMeasurementUnit.class, "customer = ? AND measurement_unit = ? AND measurement_unit_category = ?",
                String.valueOf(customer.getId()), String.valueOf(measurementUnit.getId()), String.valueOf(measurementUnitCategory.getId())));
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public MeasurementUnit getMeasurementUnit() {
        return measurementUnit;
    }

    public void setMeasurementUnit(MeasurementUnit measurementUnit) {
        this.measurementUnit = measurementUnit;
    }

    public MeasurementUnitCategory getMeasurementUnitCategory() { return measurementUnitCategory; }

    public void setMeasurementUnitCategory(MeasurementUnitCategory measurementUnitCategory) {
        this.measurementUnitCategory = measurementUnitCategory;
    }
}
