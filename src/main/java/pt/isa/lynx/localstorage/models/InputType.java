package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Kind of input of a device that a tag is read from.
 */
public class InputType extends DataRecord {

    private int apiId;
    private String code;
    private String description;

    public InputType() {}

    public InputType(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * Returns null without querying when code is null; otherwise the first record with that code.
     */
    public static InputType findByCode(String code) {
        if (code == null) {
            return null;
        }
        return ListHelper.firstOfList(find(InputType.class, "code = ?", code));
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
