/*
 * Wraps one integer version number, fixed at construction and only read.
 */
package pt.isa.lynx.network.models;

public class HierarchyVersion {

    private int version;

    public HierarchyVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
