package pt.isa.lynx.localstorage.models;

import pt.isa.lynx.localstorage.DataRecord;
import pt.isa.lynx.localstorage.ListHelper;

/**
 * Single-row table holding the version of the unit type hierarchy last downloaded.
 */
public class HierarchyVersion extends DataRecord {

    private int version;

    public HierarchyVersion() {}

    public HierarchyVersion(int version) {
        this.version = version;
    }

    /**
     * Returns the stored row, or null when the hierarchy was never downloaded.
     */
    public static HierarchyVersion getCurrentHierarchyVersion() {
        return ListHelper.firstOfList(listAll(HierarchyVersion.class));
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
