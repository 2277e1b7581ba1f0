package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.MobileNetwork;

/**
 * Class to populate MobileNetworks (used for testing purposes).
 *
 */
public abstract class MockMobileNetworks {

    /**
     * Returns a list of dummy mock mobile networks
     *
     * @return the list of configured dummy mock mobile networks.
     */
    public static List<MobileNetwork> getDummyMobileNetworks() {
        List<MobileNetwork> mockMobileNetwork = new ArrayList<>();
        // All three ids have cases, so the list holds three distinct networks in id order.
        mockMobileNetwork.add(getDummyMobileNetwork(1));
        mockMobileNetwork.add(getDummyMobileNetwork(2));
        mockMobileNetwork.add(getDummyMobileNetwork(3));
        return mockMobileNetwork;
    }

    /**
     * Returns the dummy mobile network with the id.
     *
     * @param id the unique id for the mobile network.
     * @return the mobile network configured with dummy values.
     */
    public static MobileNetwork getDummyMobileNetwork(int id) {
        // An unknown id falls back to network 1 instead of null, so the returned id may differ
        // from the requested one. For example, asking for 9 gives id 1. Case 1 shares that branch
        // with the default.
        switch (id) {
            case 2:
                return new MobileNetwork(
                    2,
                    "Dummy 2",
                    "dummy2.network.example",
                    "user2",
                    "user2123",
                    "+351916666662",
                    "+351919999992"
                );
            case 3:
                return new MobileNetwork(
                    3,
                    "Dummy 3",
                    "dummy3.network.example",
                    "user3",
                    "user3123",
                    "+351916666663",
                    "+351919999993"
                );
            case 1:
            default:
                return new MobileNetwork(
                    1,
                    "Dummy 1",
                    "dummy1.network.example",
                    "user1",
                    "user1123",
                    "+351916666661",
                    "+351919999991"
                );
        }
    }
}
