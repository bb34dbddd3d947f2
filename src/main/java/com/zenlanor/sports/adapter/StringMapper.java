/*
 * A single-method string transform; the checkable adapter applies it to each label.
 */
package com.zenlanor.sports.adapter;

public interface StringMapper {
    String map(String arg);
}
