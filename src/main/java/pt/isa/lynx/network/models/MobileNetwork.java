/*
 * Mobile network access settings: name, APN with user and password, message center and server
 * phone, all set by the constructor and exposed through getters.
 */
package pt.isa.lynx.network.models;

public class MobileNetwork {

    private int id;
    private String name;
    private String apn;
    private String user;
    private String password;
    /**
     * Message center and server phone are kept as strings, so any number format passes through
     * unchecked.
     */
    private String messageCenter;
    private String serverPhone;

    public MobileNetwork(int id, String name, String apn, String user, String password, String messageCenter, String serverPhone) {
        this.id = id;
        this.name = name;
        this.apn = apn;
        this.user = user;
        this.password = password;
        this.messageCenter = messageCenter;
        this.serverPhone = serverPhone;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getApn() {
        return apn;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public String getMessageCenter() {
        return messageCenter;
    }

    public String getServerPhone() {
        return serverPhone;
    }
}
