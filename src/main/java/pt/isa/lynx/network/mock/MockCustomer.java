/*
 * Builds fixed Customer objects for offline use: a lookup by id with a fallback, and a list built
 * by calling that lookup for ids 1 and 2.
 */
package pt.isa.lynx.network.mock;

import java.util.ArrayList;
import java.util.List;

import pt.isa.lynx.network.models.Customer;

public abstract class MockCustomer {

    /**
     * Any id other than 2 yields the id-1 customer, so for example 0 or 99 returns id 1.
     */
    public static Customer getDummyCustomer(int customerId) {
        switch (customerId) {
            case 1:
                return new Customer(1, "Example Fuel Co", null, null);
            case 2:
                return new Customer(2, "Sample Heating Co", null, null);
            default:
                return new Customer(1, "Example Fuel Co", null, null);
        }
    }

    public static List<Customer> getDummyCustomers() {
        List<Customer> customers = new ArrayList<>();

        for (int i = 1; i < 3; ++i) {
            customers.add(getDummyCustomer(i));
        }

        return customers;
    }
}
