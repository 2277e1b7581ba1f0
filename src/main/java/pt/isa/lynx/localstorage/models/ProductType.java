/*
 * Product type record with an API id, description, and the customer and category it belongs to
 * held as plain int ids rather than linked records, found by api_id or by customer.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class ProductType extends DataRecord {

    private int apiId;
    private String description;
    private int customerId;
    /**
     * A plain int, not a MeasurementPointCategory reference; nothing in this class resolves it to
     * a category record.
     */
    private int measurementPointCategoryId;

    public ProductType() {
    }

    public ProductType(int apiId, String description, int customerId, int measurementPointCategoryId) {
        this.apiId = apiId;
        this.description = description;
        this.customerId = customerId;
        this.measurementPointCategoryId = measurementPointCategoryId;
    }

    /**
     * Returns the first product type whose api_id column equals the int's decimal string.
     */
    public static ProductType findByApiId(int apiId) {
        return ListHelper.firstOfList(ProductType.find(ProductType.class, "api_id = ?", Integer.toString(apiId)));
    }

    /**
     * Returns every product type whose customer_id column equals customerId's decimal string;
     * several may match.
     */
    public static List<ProductType> GetProductTypesByCustomer(Integer customerId) {
        return ProductType.find(ProductType.class, "customer_id = ? ", customerId.toString());
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public int getMeasurementPointCategoryId() {
        return measurementPointCategoryId;
    }

    public void setMeasurementPointCategoryId(int measurementPointCategoryId) {
        this.measurementPointCategoryId = measurementPointCategoryId;
    }
}
