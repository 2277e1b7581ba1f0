/*
 * Returns a new hierarchy version built from the constant 10 on every call.
 */
package pt.isa.lynx.network.mock;

import pt.isa.lynx.network.models.HierarchyVersion;

public abstract class MockHierarchyVersion {

    public static HierarchyVersion getDummyHierarchyVersion() {
        return new HierarchyVersion(10);
    }
}
