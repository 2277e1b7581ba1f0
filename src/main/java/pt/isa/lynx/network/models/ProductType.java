/*
 * Product type tied to a customer and a measurement point category by integer ids; nothing in the
 * class assigns the fields.
 */
package pt.isa.lynx.network.models;

public class ProductType {

    private int id;
    private String description;
    private int customerId;
    private int measurementPointCategoryId;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getCustomerId() {
        return customerId;
    }

    public int getMeasurementPointCategoryId() {
        return measurementPointCategoryId;
    }
}
