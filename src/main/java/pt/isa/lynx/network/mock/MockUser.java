/*
 * Supplies fixed User records for use where real network data is not available.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.User;

public abstract class MockUser {

    /**
     * Ids 1 and 2 map to distinct users. Any other number falls to the default branch.
     */
    public static User getDummyUser(int number) {
        switch (number) {
            case 1:
                return new User(1, "user1@mail.example", "User 1", "+351900000001");
            case 2:
                return new User(2, "user2@mail.example", "User 2", "+351900000002");
            default:
                // The default branch returns a user with the same id, email and name as user 1 but
                // with a null phone number, so callers cannot tell it apart from user 1 by id.
                return new User(1, "user1@mail.example", "User 1", null);
        }
    }

    public static List<User> getDummyUsers() {
        List<User> list = new ArrayList<>();
        // The loop runs for i = 1 and i = 2 only, so the list never includes the default user.
        for (int i = 1; i < 3; i++) {
            list.add(getDummyUser(i));
        }
        return list;
    }

}
