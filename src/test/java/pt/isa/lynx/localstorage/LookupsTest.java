/*
 * Saves two customers and two unit types directly, with no API, and checks the lookups by country,
 * phone and material id, including the null returned when nothing matches.
 */
package pt.isa.lynx.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.isa.lynx.localstorage.models.Customer;
import pt.isa.lynx.localstorage.models.Material;
import pt.isa.lynx.localstorage.models.UnitType;

/** Customers are found by country and phone, and unit types by their material's API id. */
@RunWith(RobolectricTestRunner.class)
public class LookupsTest {

    @Test
    public void findsCustomersAndUnitTypesByTheirColumns() {
        Customer customer = new Customer(1, "Example Fuel Co");
        customer.setCountry("PT");
        customer.setPhone("+351210000000");
        customer.save();
        // The second customer has no country or phone set, so it matches neither lookup and the
        // counts stay at 1.
        new Customer(2, "Sample Heating Co").save();
        assertEquals(1, Customer.findAllByCountry("PT").size());
        assertEquals(1, Customer.findAllByPhone("+351210000000").size());
        assertEquals("Example Fuel Co", Customer.findFirstByPhone("+351210000000").getName());
        assertNull(Customer.findFirstByPhone("+351219999999"));

        UnitType logger = new UnitType(5, "ILOGGER", "iLogger", null, null);
        // Only the first unit type gets a material id, and Material.findUnitType(7) must reach the
        // same row as UnitType.findByMaterialId(7).
        logger.setMaterialId(7);
        logger.save();
        new UnitType(6, "TEKELEK", "Tekelek", null, null).save();
        assertEquals("ILOGGER", UnitType.findByMaterialId(7).getCode());
        assertEquals("ILOGGER", Material.findUnitType(7).getCode());
        // No unit type has material id 8, so the lookup returns null rather than throwing.
        assertNull(UnitType.findByMaterialId(8));
    }
}
