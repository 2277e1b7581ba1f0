/*
 * Builds Site fixtures for tests by id, wiring each one to customers, units, measurement points
 * and users obtained from the other mock classes in this package. getDummySite returns fully
 * populated sites for ids 1 to 3, and getDummySiteLowInformation returns sites built from the id
 * alone. Both return null for any other id.
 */
package pt.isa.lynx.network.mock;

import java.util.Arrays;

import pt.isa.lynx.network.models.Site;

/**
 * Class to populate dummy Site (used for testing purposes).
 *
 */
public abstract class MockSite {

    /**
     * Returns the dummy site with the given id.
     *
     * @param siteId the site id.
     * @return returns the dummy site with the given id.
     */
    public static Site getDummySite(int siteId) {
        // Each case calls getDummyCustomer twice with the same id, once for the value of getId and
        // once for the customer object itself.
        switch (siteId) {
            case 2:
                // Site 2 is the only one with a unit list, built by MockUnit.getUnits from id 1.
                // It also gets measurement point 1 and user 2.
                return new Site(
                    2,
                    "Avenida Garrett",
                    "Sintra",
                    null,
                    MockCustomer.getDummyCustomer(1).getId(),
                    MockCustomer.getDummyCustomer(1),
                    "REG_DEMO",
                    "public id 2",
                    38.79637314930,
                    -9.39605712890,
                    "Quinta da Regaleira",
                    "With tanks...",
                    "Sintra",
                    null,
                    "2710-567",
                    MockUnit.getUnits(Arrays.asList(1)),
                    Arrays.asList(MockMeasurementPoints.getDummyMeasurementPoint(1)),
                    Arrays.asList(MockUser.getDummyUser(2))
                );
            case 3:
                // Site 3 passes null for both the unit list and the user list, so code that reads
                // them must handle null.
                return new Site(
                    3,
                    "Figueira da Foz",
                    "Figueira da Foz",
                    null,
                    MockCustomer.getDummyCustomer(2).getId(),
                    MockCustomer.getDummyCustomer(2),
                    "reference...",
                    "public id 3",
                    40.14894285480,
                    -8.86779069900,
                    "Parque das gaivotas",
                    "...",
                    "Figueira da Foz",
                    null,
                    "3080-395",
                    null,
                    Arrays.asList(MockMeasurementPoints.getDummyMeasurementPoint(2)),
                    null
                );
            case 1:
                // Site 1 has no units and no measurement points, only user 1.
                return new Site(
                    1,
                    "Serra da Estrela",
                    "Covilha",
                    null,
                    MockCustomer.getDummyCustomer(1).getId(),
                    MockCustomer.getDummyCustomer(1),
                    "customer reference",
                    "public id 1",
                    40.27743027050,
                    -7.50091552730,
                    "nama1",
                    "some notes",
                    "Covilha",
                    null,
                    "6200-001",
                    null,
                    null,
                    Arrays.asList(MockUser.getDummyUser(1))
                );
            default:
                return null;
        }
    }

    /**
     * Returns the dummy site with the given id with low information.
     *
     * @param siteId the site id.
     * @return returns the dummy site with the given id with low information.
     */
    public static Site getDummySiteLowInformation(int siteId) {
        // Uses the one-argument Site constructor, so this method sets only the id. Ids outside 1
        // to 3 return null, as in getDummySite.
        switch (siteId) {
            case 2:
                return new Site(2);
            case 3:
                return new Site(3);
            case 1:
                return new Site(1);
            default:
                return null;
        }
    }
}
