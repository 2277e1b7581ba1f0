package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.SimCard;

/**
 * Class to populate SimCards (used for testing purposes).
 *
 */
public abstract class MockSimCards {

    /**
     * Returns a list of dummy mock simcards
     *
     * @return the list of configured dummy mock simcards.
     */
    public static List<SimCard> getDummySimCards() {
        // Both ids have cases, so the list holds exactly two cards and no null.
        List<SimCard> mockSimCards = new ArrayList<>();
        mockSimCards.add(getDummySimCard(1));
        mockSimCards.add(getDummySimCard(2));
        return mockSimCards;
    }

    /**
     * Returns the simcard with the given id.
     *
     * @param id the unique id for the simcard.
     * @return the simcard configured with dummy values.
     */
    public static SimCard getDummySimCard(int id) {
        // Any id other than 1 or 2 returns null.
        switch (id) {
            case 1:
                return new SimCard(
                        1,
                        "+351963666662"
                );
            case 2:
                return new SimCard(
                    2,
                    "+351919555444"
                );
        }
        return null;
    }
}
