package com.zenlanor.sports.a;

@SuppressWarnings("unused")
public final class MatchEvent {
    public int index;
    public int minute;
    public String symbol;
    public String label;
    public String value;
    public boolean home;
    public String extra;
}
