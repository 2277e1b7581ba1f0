/*
 * A stored settings record that holds one value, the API endpoint version, which callers read and
 * replace through its getter and setter on the DataRecord base.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;

public class AppSettings extends DataRecord {

    private String apiEndpointVersion;

    public AppSettings() {
        // Default constructor
    }

    public AppSettings(String apiEndpointVersion) {
        this.apiEndpointVersion = apiEndpointVersion;
    }

    public String getApiEndpointVersion() {
        return apiEndpointVersion;
    }

    public void setApiEndpointVersion(String apiEndpointVersion) {
        this.apiEndpointVersion = apiEndpointVersion;
    }
}
