/*
 * SIM card with id, number and mobile network id; the constructor sets only id and number, so
 * getMobileNetworkId returns null.
 */
package pt.isa.lynx.network.models;

public class SimCard {

    private Integer id;
    private String number;
    private Integer mobileNetworkId;

    public SimCard(Integer id, String number) {
        this.id = id;
        this.number = number;
    }

    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public Integer getMobileNetworkId() {
        return mobileNetworkId;
    }
}
