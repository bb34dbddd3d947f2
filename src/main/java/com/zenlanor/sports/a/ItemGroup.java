/*
 * Holds a named, checkable entry with an id and a count starting at 1; instances sort by name, and
 * compareTo casts its argument, so comparing with anything other than an ItemGroup throws
 * ClassCastException.
 */
package com.zenlanor.sports.a;

public final class ItemGroup implements Comparable {

    public int order;
    public boolean checked = false;
    public String name;
    public int id;
    public int count;
    public String label;

    @Override
    public final int compareTo(Object o) {
        return name.compareTo(((ItemGroup) o).name);
    }

    public ItemGroup(String name, int id) {
        this.name = name;
        this.id = id;
        this.count = 1;

    }
}
