/*
 * Holds process-wide filter state for three levels of league groups. updateGroups rebuilds one
 * level's groups from a list of matches and marks each group checked from that level's set of
 * selected ids. isSelected answers whether an id passes a level's filter. Each selected set starts
 * out holding -1, which stands for all ids, so a fresh holder lets everything through.
 */
package com.zenlanor.sports.common;

import com.zenlanor.sports.a.ItemGroup;
import com.zenlanor.sports.a.Match;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class FilterHolder {
    public FilterHolder() {
        this.firstGroups = new ArrayList<>();
        this.secondGroups = new ArrayList<>();
        this.thirdGroups = new ArrayList<>();
        this.firstSelected = new HashSet<>();
        this.secondSelected = new HashSet<>();
        this.thirdSelected = new HashSet<>();
        this.firstSelected.add(-1);
        this.secondSelected.add(-1);
        this.thirdSelected.add(-1);
    }

    private static FilterHolder instance = null;

    /**
     * Creates the shared holder on the first call; later calls return the same object, with its
     * selections intact.
     */
    public static FilterHolder getInstance() {
        if (instance == null)
            instance = new FilterHolder();
        return instance;
    }

    public Set<Integer> secondSelected, firstSelected, thirdSelected;
    public List<Match> records;
    public List<ItemGroup> firstGroups, secondGroups, thirdGroups;

    /**
     * Levels other than 1, 2 or 3 leave every field untouched. The level's group list is replaced
     * rather than merged, so checked flags on the old list are dropped and derived again from the
     * selection set.
     */
    public final void updateGroups(final List<Match> r, final int level) {
        List<ItemGroup> gs = null;
        Set<Integer> ss = null;

        if (level == 1) {
            this.firstGroups = FilterHolder.buildGroups(r);
            gs = this.firstGroups;
            ss = this.firstSelected;
        } else if (level == 2) {
            this.secondGroups = FilterHolder.buildGroups(r);
            gs = this.secondGroups;
            ss = this.secondSelected;
        } else if (level == 3) {
            this.thirdGroups = FilterHolder.buildGroups(r);
            gs = this.thirdGroups;
            ss = this.thirdSelected;
        }

        if (gs == null)
            return;

        // -1 in the selection means everything is selected
        if (ss.contains(-1)) {
            for (final ItemGroup g : gs)
                g.checked = true;
        } else {
            for (final ItemGroup g : gs) {
                if (ss.contains(g.id))
                    g.checked = true;
                else
                    g.checked = false;
            }
        }
    }

    /**
     * Levels outside 1 to 3 are not filtered and return true; for the other levels, -1 in the set
     * lets any id pass.
     */
    public final boolean isSelected(final int id, final int level) {
        Set<Integer> ss = null;
        if (level == 1)
            ss = this.firstSelected;
        else if (level == 2)
            ss = this.secondSelected;
        else if (level == 3)
            ss = this.thirdSelected;
        else
            return true;

        if (ss.contains(-1))
            return true;
        return ss.contains(id);
    }

    /**
     * Groups matches by leagueId in the order each id is first seen. Each group takes its name
     * from its first match and its label from that match's gameLive; later matches only increment
     * count. For example, ids 5, 7, 5 give groups [5, 7], with group 5's count incremented once.
     * Null input yields an empty list.
     */
    private static List<ItemGroup> buildGroups(final List<Match> r) {
        final List<ItemGroup> gs = new ArrayList<>();
        if (r != null) {
            for (final Match m : r) {
                final ItemGroup g = FilterHolder.findGroup(gs, m.leagueId);
                if (g == null) {
                    final ItemGroup ng = new ItemGroup(m.league, m.leagueId);
                    ng.label = m.gameLive;
                    gs.add(ng);
                } else {
                    g.count++;
                }
            }
        }
        return gs;
    }

    private static ItemGroup findGroup(final List<ItemGroup> gs, final int gid) {
        for (final ItemGroup g : gs) {
            if (g.id == gid)
                return g;
        }
        return null;
    }
}
