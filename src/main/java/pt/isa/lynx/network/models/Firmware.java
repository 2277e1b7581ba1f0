/*
 * Firmware identity with name, code, version, a release date kept as a string, and description.
 */
package pt.isa.lynx.network.models;

/**
 * Sent inside Unit; never read by the app.
 */
public class Firmware {

    private int id;
    private String name;
    private String code;
    private String version;
    private String releaseDate;
    private String description;

    /**
     * Version-only form leaves id at 0 and name, code, releaseDate and description null.
     */
    public Firmware(String version) {
        this.version = version;
    }

    public Firmware(int id, String name, String code, String version, String releaseDate, String description) {
        this.id = id;
        this.name = name;
        this.code = code;
        this.version = version;
        this.releaseDate = releaseDate;
        this.description = description;
    }
}
