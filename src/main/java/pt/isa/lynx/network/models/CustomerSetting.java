/*
 * Links one Setting to the string value held for it, read back through getters.
 */
package pt.isa.lynx.network.models;

public class CustomerSetting {

    private int id;
    private Setting setting;
    private String value;

    public Setting getSetting() {
        return setting;
    }

    public String getValue() {
        return value;
    }
}
