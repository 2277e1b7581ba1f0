package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Category of measurement units, identified by its code.
 */
public class MeasurementUnitCategory extends DataRecord {

    private int apiId;
    private String code;
    private String description;

    public MeasurementUnitCategory() {}

    public MeasurementUnitCategory(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * Returns null without querying when code is null; otherwise the first record with that code.
     */
    public static MeasurementUnitCategory findByCode(String code) {
        if (code == null) {
            return null;
        }
        return ListHelper.firstOfList(find(MeasurementUnitCategory.class, "code = ?", code));
    }

    public String getCode() {
        return code;
    }
}
