package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Measurement unit identified by its code, with a short name for display.
 */
public class MeasurementUnit extends DataRecord {

    private int apiId;
    private String code;
    private String description;
    private String smallName;

    public MeasurementUnit() {}

    public MeasurementUnit(int apiId, String code, String description, String smallName) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.smallName = smallName;
    }

    /**
     * Returns null without querying when code is null; otherwise the first record with that code.
     */
    public static MeasurementUnit findByCode(String code) {
        if (code == null) {
            return null;
        }
        return ListHelper.firstOfList(find(MeasurementUnit.class, "code = ?", code));
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getCode() {
        return code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSmallName() {
        return smallName;
    }

    public void setSmallName(String smallName) {
        this.smallName = smallName;
    }
}
