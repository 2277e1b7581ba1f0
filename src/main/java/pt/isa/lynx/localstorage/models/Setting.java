package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Customer setting key; its code is one of the localstorage.enums.Settings names.
 */
public class Setting extends DataRecord {

    private int apiId;
    private String code;
    private String description;

    public Setting() {}

    public Setting(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * Returns null without querying when code is null; otherwise the first record with that code.
     */
    public static Setting findByCode(String code) {
        if (code == null) {
            return null;
        }
        return ListHelper.firstOfList(find(Setting.class, "code = ?", code));
    }

    public String getCode() {
        return code;
    }
}
