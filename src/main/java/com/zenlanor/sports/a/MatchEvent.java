/*
 * Plain holder for one match event; Match.sortStats reads its minute, type and home fields.
 */
package com.zenlanor.sports.a;

@SuppressWarnings("unused")
public final class MatchEvent {
    public int position;
    public int minute;
    public String type;
    public String kind;
    public String text;
    public boolean home;
    public String half;
}
