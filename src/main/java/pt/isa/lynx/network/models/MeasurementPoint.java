/*
 * Holds a measurement point with description and attribute list in one of two shapes chosen by
 * constructor; getters expose id, description, type object and attributes.
 */
package pt.isa.lynx.network.models;

import java.util.List;

/**
 * Sent with both the api id and the local id, and the site and type by id; read from the API with the type object.
 */
public class MeasurementPoint {

    private Integer id;
    /**
     * Set only by the first constructor; the second leaves it null.
     */
    private Long localId;
    private String description;
    /**
     * siteId and measurementPointTypeId are assigned only by the first constructor.
     */
    private Integer siteId;
    private Integer measurementPointTypeId;
    /**
     * Only the second constructor sets this, so a point built from ids returns null from
     * getMeasurementPointType.
     */
    private MeasurementPointType measurementPointType;
    private List<MeasurementPointAttribute> measurementPointAttributes;

    public MeasurementPoint(Integer id, Long localId, String description, Integer siteId, Integer measurementPointTypeId, List<MeasurementPointAttribute> measurementPointAttributes) {
        this.id = id;
        this.localId = localId;
        this.description = description;
        this.siteId = siteId;
        this.measurementPointTypeId = measurementPointTypeId;
        this.measurementPointAttributes = measurementPointAttributes;
    }

    /**
     * Leaves localId, siteId and measurementPointTypeId null.
     */
    public MeasurementPoint(Integer id, String description, MeasurementPointType measurementPointType, List<MeasurementPointAttribute> measurementPointAttributes) {
        this.id = id;
        this.description = description;
        this.measurementPointType = measurementPointType;
        this.measurementPointAttributes = measurementPointAttributes;
    }

    public Integer getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public MeasurementPointType getMeasurementPointType() {
        return measurementPointType;
    }

    public List<MeasurementPointAttribute> getMeasurementPointAttributes() {
        return measurementPointAttributes;
    }
}
