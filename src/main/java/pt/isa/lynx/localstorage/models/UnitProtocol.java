/*
 * Lookup record for a unit protocol, identified by a code and carrying an API id and a
 * description. findByCode gets a stored protocol from its code.
 */
package pt.isa.lynx.localstorage.models;

import java.util.List;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class UnitProtocol extends DataRecord {
    /**
     * A primitive int, so a protocol built with the no-argument constructor has apiId 0 rather
     * than null.
     */
    private int apiId;
    private String code;
    private String description;

    public UnitProtocol() {
    }

    public UnitProtocol(int apiId, String code, String description) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
    }

    /**
     * A null code returns null without querying; otherwise the rows whose code column matches go
     * to ListHelper.firstOfList.
     */
    public static UnitProtocol findByCode(String code) {
        UnitProtocol unitProtocol = null;
        if (code != null) {
            unitProtocol = ListHelper.firstOfList(UnitProtocol.find(UnitProtocol.class, "code = ?", code));
        }
        return unitProtocol;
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
