/*
 * Holds one activation date as a string; no parsing happens here.
 */
package pt.isa.lynx.network.models;

public class ProtocolActivation {

    private String date;

    public String getDate() {
        return date;
    }
}
