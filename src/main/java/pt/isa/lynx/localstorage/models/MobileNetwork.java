/*
 * Holds one mobile network's settings: name, APN with its user and password, message centre and
 * server phone, identified by apiId. findMobileNetworkByApiId reads a stored row back. The setters
 * change fields on the object only, and serverPhone is the only setting with a getter here.
 */
package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Mobile network of a SIM card: APN credentials, message centre and the server phone number.
 */
public class MobileNetwork extends DataRecord {

    private int apiId;
    private String name;
    private String apn;
    private String user;
    private String password;
    private String messageCenter;
    private String serverPhone;

    public MobileNetwork() {}

    public MobileNetwork(int apiId, String name, String apn, String user, String password, String messageCenter, String serverPhone) {
        this.apiId = apiId;
        this.name = name;
        this.apn = apn;
        this.user = user;
        this.password = password;
        this.messageCenter = messageCenter;
        this.serverPhone = serverPhone;
    }

    /**
     * Returns null without querying when apiId is null; otherwise the first record with that api id.
     */
    public static MobileNetwork findMobileNetworkByApiId(Integer apiId) {
        // Takes an Integer so callers can pass a missing id; null returns at once, before any
        // query.
        if (apiId == null) {
            return null;
        }
        // The api_id column holds the apiId field; the id goes in as a string argument, and with
        // several matching rows the first returned is used.
        return ListHelper.firstOfList(find(MobileNetwork.class, "api_id = ?", apiId.toString()));
    }

    public int getApiId() {
        return apiId;
    }

    public void setApiId(int apiId) {
        this.apiId = apiId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMessageCenter(String messageCenter) {
        this.messageCenter = messageCenter;
    }

    public String getServerPhone() {
        return serverPhone;
    }

    public void setServerPhone(String serverPhone) {
        this.serverPhone = serverPhone;
    }
}
