/*
 * Builds a fixed in-memory list of 25 sample items when the class loads, and indexes each item by
 * its id for lookup. Both collections are filled once, in the static block, and hold the same Item
 * objects.
 */
package com.zenlanor.sports.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemCatalog {

    /**
     * Items in creation order, ids "1" to "25".
     */
    public static final List<Item> items = new ArrayList<>();
    /**
     * Same items keyed by id; ids are unique, so no entry is overwritten.
     */
    public static final Map<String, Item> itemsById = new HashMap<>();

    /**
     * Text grows with index: for index 2 it is the header line plus two extra detail lines.
     */
    private static String buildDetails(final int index) {
        final StringBuilder builder = new StringBuilder();
        builder.append("Details about Item: ").append(index);
        for (int i = 0; i < index; i++) {
            builder.append("\nMore details information here.");
        }
        return builder.toString();
    }

    static {
        // Fill the list and the lookup map with generated items.
        for (int i = 1; i <= 25; i++) {
            final Item item = new Item(String.valueOf(i), "Item " + i, buildDetails(i));
            items.add(item);
            itemsById.put(item.id, item);
        }
    }

    public static final class Item {

        public final String id;
        public final String name;
        public final String details;

        public Item(final String id, final String name, final String details) {
            this.id = id;
            this.name = name;
            this.details = details;
        }

        @Override
        public final String toString() {
            // The name is returned, so list widgets that print items show "Item 1" and not the
            // object.
            return name;
        }
    }
}
