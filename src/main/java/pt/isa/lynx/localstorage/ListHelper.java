package pt.isa.lynx.localstorage;

import java.util.List;

/**
 * Helpers for the lists returned by the record queries.
 */
public class ListHelper {

    /**
     * Returns the first element of the list, or null when the list is null or empty.
     */
    public static <T> T firstOfList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }
}
