/*
 * Stand-in for the app's API server (not the real server).
 * Model: the data set loaded from data.json and the match simulation (status, events, stats,
 * odds) derived from kick-off time and the current clock.
 */
package apiserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

final class Model {
    static final ZoneId SGT = ZoneId.of("Asia/Singapore");
    static final DateTimeFormatter WALL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static final class Named { final int id; final String name; final int parent;
        Named(int id, String name, int parent) { this.id = id; this.name = name; this.parent = parent; } }

    static final class Team { final int id; final String name; final League league;
        Team(int id, String name, League league) { this.id = id; this.name = name; this.league = league; } }

    static final class League { int id; String name; int country; boolean popular; final List<Team> teams = new ArrayList<>(); }

    /** One event: kind g (goal), c (corner), y (yellow card), r (red card); minute 1..90. */
    static final class Ev { final char kind; final boolean home; final int min;
        Ev(char kind, boolean home, int min) { this.kind = kind; this.home = home; this.min = min; } }

    static final class Match {
        String id; League league; Team home, away; long stm; String tip; boolean lines; String gl = "";
        List<Ev> events;
        int seed() { return id.hashCode() * 7919 + 17; }
    }

    static final class User {
        String username, password, email, languageId, expire; int type;
    }

    static final class Comment { String user, text, match; }

    /** State of a match at one instant. phase 0 = not started, 1 = in play (incl. half-time), 2 = finished. */
    static final class Snap {
        int phase, gm, perc; String sta; // sta null = not started
        int[] goals, corners, yellows, reds, htGoals;
    }

    final List<Named> countries = new ArrayList<>();
    final Map<Integer, League> leagues = new LinkedHashMap<>();
    final Map<String, Match> matches = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final long startEpoch;

    Model(Path file, long startEpoch) throws Exception {
        this.startEpoch = startEpoch;
        JSONObject root = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        JSONArray a = root.getJSONArray("countries");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            countries.add(new Named(o.getInt("id"), o.getString("name"), o.getInt("continent")));
        }
        a = root.getJSONArray("leagues");
        int teamId = 1;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            League l = new League();
            l.id = o.getInt("id"); l.name = o.getString("name"); l.country = o.getInt("country");
            l.popular = o.optBoolean("popular", false);
            JSONArray t = o.getJSONArray("teams");
            for (int j = 0; j < t.length(); j++) l.teams.add(new Team(teamId++, t.getString(j), l));
            leagues.put(l.id, l);
        }
        a = root.getJSONArray("matches");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Match m = new Match();
            m.id = o.getString("id");
            m.league = leagues.get(o.getInt("lg"));
            if (m.league == null) throw new IllegalArgumentException("match " + m.id + ": unknown league");
            m.home = m.league.teams.get(o.getInt("h"));
            m.away = m.league.teams.get(o.getInt("a"));
            m.stm = startEpoch + 60L * o.getLong("k");
            m.tip = o.has("tip") ? o.getString("tip") : null;
            m.lines = o.optInt("lines", 0) == 1;
            m.gl = o.optString("gl", "");
            m.events = o.has("ev") ? parseEvents(o.getString("ev")) : genEvents(m.seed());
            matches.put(m.id, m);
        }
        a = root.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            User u = new User();
            u.username = o.getString("username"); u.password = o.getString("password");
            u.email = o.getString("email"); u.type = o.optInt("user_type", 1);
            u.expire = o.optString("expire_time", ""); u.languageId = o.optString("language_id", "1");
            users.add(u);
        }
        a = root.optJSONArray("comments");
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            Comment c = new Comment();
            c.user = o.getString("user"); c.text = o.getString("text"); c.match = o.optString("match", "");
            comments.add(c);
        }
    }

    static List<Ev> parseEvents(String s) {
        List<Ev> l = new ArrayList<>();
        for (String part : s.split(",")) {
            String[] p = part.trim().split("\\s+");
            if (p.length == 3) l.add(new Ev(p[0].charAt(0), p[1].equals("h"), Integer.parseInt(p[2])));
        }
        l.sort(Comparator.comparingInt((Ev e) -> e.min));
        return l;
    }

    static List<Ev> genEvents(int seed) {
        Random r = new Random(seed);
        int[] goalPick = {0, 0, 1, 1, 1, 2, 2, 3};
        List<Ev> l = new ArrayList<>();
        addRandom(l, r, 'g', true, goalPick[r.nextInt(goalPick.length)]);
        addRandom(l, r, 'g', false, goalPick[r.nextInt(goalPick.length - 1)]);
        addRandom(l, r, 'c', true, 1 + r.nextInt(8));
        addRandom(l, r, 'c', false, 1 + r.nextInt(7));
        addRandom(l, r, 'y', true, r.nextInt(4));
        addRandom(l, r, 'y', false, r.nextInt(4));
        if (r.nextInt(8) == 0) addRandom(l, r, 'r', r.nextBoolean(), 1);
        l.sort(Comparator.comparingInt((Ev e) -> e.min));
        return l;
    }

    private static void addRandom(List<Ev> l, Random r, char kind, boolean home, int n) {
        for (int i = 0; i < n; i++) l.add(new Ev(kind, home, 1 + r.nextInt(90)));
    }

    // ---------------------------------------------------------------- simulation

    Snap snap(Match m, long now) {
        Snap s = new Snap();
        long mm = Math.floorDiv(now - m.stm, 60) + 1;
        if (mm <= 0) { s.phase = 0; s.gm = 0; s.sta = null; }
        else if (mm <= 45) { s.phase = 1; s.gm = (int) mm; s.sta = String.valueOf(mm); }
        else if (mm <= 60) { s.phase = 1; s.gm = 45; s.sta = "half"; }
        else if (mm <= 105) { s.phase = 1; s.gm = (int) mm - 15; s.sta = String.valueOf(mm - 15); }
        else { s.phase = 2; s.gm = 90; s.sta = "full"; }
        s.perc = Math.min(100, s.gm * 100 / 90);
        s.goals = count(m, 'g', s.gm); s.corners = count(m, 'c', s.gm);
        s.yellows = count(m, 'y', s.gm); s.reds = count(m, 'r', s.gm);
        s.htGoals = count(m, 'g', Math.min(45, s.gm));
        return s;
    }

    /** [home, away] number of events of a kind up to game minute upTo (0 = none). */
    static int[] count(Match m, char kind, int upTo) {
        int[] c = new int[2];
        for (Ev e : m.events) if (e.kind == kind && e.min <= upTo) c[e.home ? 0 : 1]++;
        return c;
    }

    static List<Ev> happened(Match m, int gm) {
        List<Ev> l = new ArrayList<>();
        for (Ev e : m.events) if (e.min <= gm) l.add(e);
        return l;
    }

    static int pos(int minute) { return Math.min(100, minute * 100 / 90); }

    /**
     * Stat rows [minute, home, away], ascending, every 5 game minutes from 0 up to gm.
     * which: 0 attacks, 1 dangerous attacks, 2 shots off target, 3 shots on target, 4 possession.
     */
    static JSONArray stats(Match m, int which, int gm, boolean started) {
        JSONArray rows = new JSONArray();
        if (!started) return rows;
        Random r = new Random(m.seed() * 31L + which);
        int h = 0, a = 0;
        rows.put(Json.arr(0, which == 4 ? 50 : 0, which == 4 ? 50 : 0));
        for (int b = 1; b <= 18 && b * 5 <= gm; b++) {
            int[] range = {7, 4, 2, 2};
            if (which == 4) {
                int p = 35 + r.nextInt(31);
                rows.put(Json.arr(b * 5, p, 100 - p));
                continue;
            }
            h += r.nextInt(range[which]); a += r.nextInt(range[which]);
            if (which == 3 || which == 1) { // shots on target and dangerous attacks include goals
                for (Ev e : m.events) if (e.kind == 'g' && e.min > (b - 1) * 5 && e.min <= b * 5) {
                    if (e.home) h++; else a++;
                }
            }
            rows.put(Json.arr(b * 5, h, a));
        }
        return rows;
    }

    // ---------------------------------------------------------------- odds

    private static final String[] HANDICAPS = {"-1", "-0.5,-1", "-0.5", "0,-0.5", "0", "0,0.5", "0.5", "0.5,1", "1"};

    /** Home-strength in [-1, 1] for this match. */
    static double strength(Match m) { return new Random(m.seed() * 13L + 5).nextDouble() * 2 - 1; }

    static String handicapLine(double d, boolean half) {
        double[] cut = {0.6, 0.35, 0.15, 0.05, -0.05, -0.15, -0.35, -0.6};
        if (half) d = d / 2;
        for (int i = 0; i < cut.length; i++) if (d > cut[i]) return HANDICAPS[i];
        return HANDICAPS[HANDICAPS.length - 1];
    }

    static String goalsLine(double d, boolean half) {
        return half ? "1" : (d > 0.5 || d < -0.5 ? "2.5,3" : "2.5");
    }

    static String fmt(double v) { return String.format(Locale.ROOT, "%.2f", Math.max(1.01, v)); }

    /** Checkpoints of odds rows: label, seconds after kick-off (or special), game minute for the score. */
    private static final String[] CP_LABEL = {"", "", "15", "30", "half", "60", "75", "85"};
    private static final int[] CP_MIN = {0, 0, 15, 30, 45, 60, 75, 85};
    private static final int[] CP_WALL = {0, -5, 15, 30, 50, 75, 90, 100}; // minutes after kick-off

    /**
     * One odds array, newest first. market: 0 = 1X2, 1 = handicap, 2 = goals, 3 = corners.
     * Only rows whose timestamp has passed and is greater than {@code since} are returned.
     */
    JSONArray odds(Match m, int market, boolean half, long now, long since, boolean blank) {
        double d = strength(m);
        List<JSONArray> rows = new ArrayList<>();
        for (int i = 0; i < CP_LABEL.length; i++) {
            if (half && CP_MIN[i] >= 45) break;
            long ts = i == 0 ? Math.min(m.stm - 86400, startEpoch - 3600) : m.stm + 60L * CP_WALL[i];
            if (ts > now || ts <= since) continue;
            Random r = new Random(m.seed() * 101L + market * 17 + (half ? 7 : 0) + i);
            int g = CP_MIN[i];
            int[] sc = market == 3 ? count(m, 'c', g) : count(m, 'g', g);
            int[] goals = count(m, 'g', g);
            String c1, c2, c3;
            if (market == 0) {
                double dd = Math.max(-1.6, Math.min(1.6, d + (goals[0] - goals[1]) * (0.8 + g / 60.0)));
                double ph = 0.40 + 0.25 * dd, pa = 0.32 - 0.22 * dd;
                ph = Math.max(0.03, ph); pa = Math.max(0.03, pa);
                double pd = Math.max(0.05, 1 - ph - pa + g / 400.0);
                double sum = ph + pa + pd, jitter = 1 + (r.nextInt(9) - 4) / 100.0;
                c1 = fmt(0.93 * sum / ph * jitter); c2 = fmt(0.93 * sum / pd); c3 = fmt(0.93 * sum / pa / jitter);
            } else {
                if (market == 1) c1 = handicapLine(d, half);
                else if (market == 2) c1 = goalsLine(d, half);
                else c1 = half ? "4.5" : "9.5";
                double up = 1.78 + r.nextInt(30) / 100.0;
                c2 = fmt(up); c3 = fmt(3.86 - up);
            }
            if (blank) { c1 = ""; c2 = ""; c3 = ""; }
            rows.add(Json.arr(CP_LABEL[i], c1, c2, c3, ts, sc[0], sc[1]));
        }
        JSONArray out = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) out.put(rows.get(i));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    static String day(long epoch) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epoch), SGT).toLocalDate().toString();
    }

    /** Result code of a finished match: "1", "x" or "2". */
    static String result(int[] goals) { return goals[0] > goals[1] ? "1" : goals[0] == goals[1] ? "x" : "2"; }
}
