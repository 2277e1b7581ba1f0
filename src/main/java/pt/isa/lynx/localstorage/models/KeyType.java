/*
 * Persists a key type identified by an apiId and a code, with a description and a default regular
 * expression string stored alongside. findByCode looks up a stored key type by its code.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

public class KeyType extends DataRecord{

    private int apiId;
    private String code;
    private String description;
    private String defaultRegEx;

    public KeyType(){}

    public KeyType(int apiId, String code, String description, String defaultRegEx) {
        this.apiId = apiId;
        this.code = code;
        this.description = description;
        this.defaultRegEx = defaultRegEx;
    }

    public static KeyType findByCode(String code) {
        // A null code returns null without querying, but an empty code is still queried.
        if (code == null) {
            return null;
        }
        // If several key types share a code, ListHelper.firstOfList decides which one is returned.
        return ListHelper.firstOfList(find(KeyType.class, "code = ?", code));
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

    public String getDefaultRegEx() {
        return defaultRegEx;
    }

    public void setDefaultRegEx(String defaultRegEx) {
        this.defaultRegEx = defaultRegEx;
    }
}
