/*
 * Supplies the mock material type list: a new two-element list with ids 1 and 2, built afresh on
 * each call so callers may change it freely.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.MaterialType;

public abstract class MockMaterialTypes {

    public static List<MaterialType> getDummyMaterialTypes() {
        List<MaterialType> materialTypes = new ArrayList<>();
        materialTypes.add(new MaterialType(1, "301700001", "Sensor Rochester Junior (6320S) conector Tyco", false, false));
        materialTypes.add(new MaterialType(2, "301700002", "Sensor Rochester Senior (6320S) conector Tyco", false, false));
        return materialTypes;
    }

}
