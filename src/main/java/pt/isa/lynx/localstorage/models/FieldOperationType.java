package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Type of a field operation; its code is one of the localstorage.enums.FieldOperationType names.
 */
public class FieldOperationType extends DataRecord {

    private int apiId;
    private String code;
    private String description;

    public FieldOperationType() {}

    public FieldOperationType(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * Returns null without querying when code is null; otherwise the first record with that code.
     */
    public static FieldOperationType findByCode(String code) {
        if (code == null) {
            return null;
        }
        return ListHelper.firstOfList(find(FieldOperationType.class, "code = ?", code));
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
}
