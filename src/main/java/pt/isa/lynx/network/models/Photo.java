/*
 * Pairs a photo name with its file name; both fixed at construction.
 */
package pt.isa.lynx.network.models;

public class Photo {

    private String name;
    private String fileName;

    public Photo(String name, String fileName) {
        this.name = name;
        this.fileName = fileName;
    }
}
