/*
 * Bundles one measurement point attribute with its type, a permission string and a short unit
 * name, plus the EditText that shows its value, so that a list adapter can render and validate it
 * as one row item. The list adapter reads the permission and type when validating, writes user
 * input straight into the held attribute, and stores the row's EditText here the first time the
 * row is drawn.
 */
package pt.isa.lynx.fragments.job.step1.common;

import android.widget.EditText;

import pt.isa.lynx.localstorage.models.MeasurementPointAttribute;
import pt.isa.lynx.localstorage.models.MeasurementPointType;

/**
 * Holds a measurement point attribute together with the data and view needed to edit it.
 */
public class MeasurementPointAttributeDataAdapter {

    private MeasurementPointAttribute mpAttribute;
    private MeasurementPointType mpType;
	/**
	 * Upper-cased by the list adapter and compared with the write permission to decide whether the
	 * field is editable; a null value becomes the text "null" before that comparison.
	 */
	private String permission;
    /**
     * Shown beside the value only when it is non-null and non-empty.
     */
    private String measurementUnitSmallName;

    // User Interface components
    private EditText mPointAttributeValue;

    public MeasurementPointAttributeDataAdapter(MeasurementPointAttribute mpAttribute, MeasurementPointType mpType, String permission, String measurementUnitSmallName) {
        this.mpAttribute = mpAttribute;
        this.mpType = mpType;
		this.permission = permission;
        this.measurementUnitSmallName = measurementUnitSmallName;
    }

    public MeasurementPointAttribute getMpAttribute() {
        return mpAttribute;
    }

    public void setMpAttribute(MeasurementPointAttribute mpAttribute) {
        this.mpAttribute = mpAttribute;
    }

    public String getPermission() {
		return permission;
	}

    public void setPermission(String permission) {
		this.permission = permission;
	}

    public EditText getmPointAttributeValue() {
        return mPointAttributeValue;
    }

    /**
     * The list adapter sets this only while it is still null, so the first EditText bound for this
     * item is kept.
     */
    public void setmPointAttributeValue(EditText mPointAttributeValue) {
        this.mPointAttributeValue = mPointAttributeValue;
    }

    public MeasurementPointType getMpType() {
        return mpType;
    }

    public void setMpType(MeasurementPointType mpType) {
        this.mpType = mpType;
    }

    public String getMeasurementUnitSmallName() {
        return measurementUnitSmallName;
    }

    public void setMeasurementUnitSmallName(String measurementUnitSmallName) {
        this.measurementUnitSmallName = measurementUnitSmallName;
    }

}
