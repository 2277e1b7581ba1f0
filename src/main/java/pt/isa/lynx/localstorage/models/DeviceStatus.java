/*
 * Stores a device status code and description as received from the API, with a lookup for the
 * first status that matches a code.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class DeviceStatus extends DataRecord {

    private int apiId;
    private String code;
    private String description;

    public DeviceStatus() {
        // Default constructor
    }

    public DeviceStatus(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * A null code returns null without running a query; otherwise the first row with exactly that
     * code is taken through ListHelper.firstOfList.
     */
    public static DeviceStatus findByCode(String code) {
        if (code != null)
            return ListHelper.firstOfList(find(DeviceStatus.class, "code = ?", code));
        else
            return null;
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

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
