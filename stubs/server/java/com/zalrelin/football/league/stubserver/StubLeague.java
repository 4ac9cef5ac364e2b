/*
 * Builds an in-memory fantasy league from the league-seed.json resource in the constructor, then
 * answers each query by recomputing figures from that state rather than caching them. The
 * constructor reads teams, players and accounts. It turns seeded results into played fixtures
 * through playFixture, which derives conceded goals, clean sheets, bps and a 3/2/1 bonus.
 * Gameweeks with no seeded result that are not blank get roundRobin pairings. Each seeded entry
 * gets one Snapshot per gameweek from its starting event to currentEvent, each holding copies of
 * the same picks. Scoring runs from score on one Line, summed per gameweek by gwPoints, through
 * gwScore, which applies automatic substitutions checked by validFormation and the captain,
 * vice-captain and chip multipliers, up to gwNet, totalThrough and rankBy. The remaining methods
 * assemble JSON replies with the o helper, and several of their fields are fixed, such as zero
 * price changes and "0.0" index strings.
 */
package com.zalrelin.football.league.stubserver;

// Stands in for the game's web server and account pages (which cannot be had): the league state
// behind StubGameServer. It is seeded from league-seed.json; points, tables, dream teams, ranks and
// prices are computed from the seeded match stats and from what the app changed.

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

class StubLeague {

    static final int EVENTS = 38;
    static final int BUDGET = 1000;
    static final int TRANSFER_COST = 4;
    static final String[] TYPE_NAME = {"Goalkeeper", "Defender", "Midfielder", "Forward"};
    static final String[] TYPE_SHORT = {"GKP", "DEF", "MID", "FWD"};
    static final String[] TYPE_PLURAL = {"Goalkeepers", "Defenders", "Midfielders", "Forwards"};
    static final String[] TYPE_PLURAL_SHORT = {"GKP", "DEF", "MID", "FWD"};
    static final int[] SQUAD_COUNT = {2, 5, 5, 3};
    static final int[] MAX_PLAY = {1, 5, 5, 3};
    static final String[] CHIPS = {"attack", "3xc", "bboost", "wildcard"};
    static final String[] HISTORY_ZERO_KEYS = {"transfers_balance", "transfers_in", "transfers_out", "loaned_in", "loaned_out",
            "influence", "creativity", "threat", "ict_index", "ea_index", "open_play_crosses", "big_chances_created",
            "clearances_blocks_interceptions", "recoveries", "key_passes", "tackles", "winning_goals", "attempted_passes",
            "completed_passes", "penalties_conceded", "big_chances_missed", "errors_leading_to_goal",
            "errors_leading_to_goal_attempt", "tackled", "offside", "target_missed", "fouls", "dribbles"};

    static class Team {
        int id, code, strength;
        String name, shortName;
    }

    static class Player {
        int id, code, team, type, cost, chance, transfersIn, transfersOut;
        String first, second, status, news;
    }

    /** One player's stats in one fixture. */
    static class Line {
        int element, minutes, goals, assists, cleanSheets, conceded, ownGoals, penSaved, penMissed, yellow, red, saves, bonus, bps;

        void add(Line l) {
            minutes += l.minutes;
            goals += l.goals;
            assists += l.assists;
            cleanSheets += l.cleanSheets;
            conceded += l.conceded;
            ownGoals += l.ownGoals;
            penSaved += l.penSaved;
            penMissed += l.penMissed;
            yellow += l.yellow;
            red += l.red;
            saves += l.saves;
            bonus += l.bonus;
            bps += l.bps;
        }
    }

    static class Fixture {
        int id, event, h, a, hScore, aScore;
        String kickoff;
        boolean played;
        Map<Integer, Line> lines = new LinkedHashMap<>();
    }

    static class Pick {
        int element, position, purchase;
        boolean captain, vice;

        Pick copy() {
            Pick p = new Pick();
            p.element = element;
            p.position = position;
            p.purchase = purchase;
            p.captain = captain;
            p.vice = vice;
            return p;
        }
    }

    /** The team as it stood for a finished gameweek. */
    static class Snapshot {
        List<Pick> picks = new ArrayList<>();
        String chip = "";
        int transfers, cost, bank, value;
    }

    static class Entry {
        int id, startedEvent, bank, freeTransfers, eventTransfers, eventTransfersCost, totalTransfers;
        String name;
        Object email = false, favouriteTeam = JSONObject.NULL, kit = JSONObject.NULL;
        List<Pick> picks = new ArrayList<>();
        String chip = "";
        Map<String, Integer> chipsPlayed = new HashMap<>();
        TreeMap<Integer, Snapshot> history = new TreeMap<>();
    }

    static class Account {
        int playerId, region;
        String email, password, firstName, lastName, gender, dob;
        boolean confirmed, reconfirm;
        Entry entry;
        List<Integer> watched = new ArrayList<>();
    }

    final String gameUrl;
    final int currentEvent;
    final long seasonStart;
    final List<JSONObject> regions = new ArrayList<>();
    final List<Team> teams = new ArrayList<>();
    final List<Player> players = new ArrayList<>();
    final Map<Integer, List<Fixture>> fixtures = new TreeMap<>();
    final List<Account> accounts = new ArrayList<>();
    int nextPlayerId = 1, nextEntryId = 1;

    StubLeague(String gameUrl) throws IOException, JSONException {
        this.gameUrl = gameUrl;
        InputStream in = StubLeague.class.getResourceAsStream("/league-seed.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        in.close();
        JSONObject seed = new JSONObject(out.toString("UTF-8"));

        currentEvent = seed.getInt("current_event");
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            seasonStart = day.parse(seed.getString("season_start")).getTime();
        } catch (java.text.ParseException e) {
            throw new JSONException("season_start: " + e.getMessage());
        }
        JSONArray a = seed.getJSONArray("regions");
        for (int i = 0; i < a.length(); i++) regions.add(a.getJSONObject(i));
        a = seed.getJSONArray("teams");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Team t = new Team();
            t.id = j.getInt("id");
            t.code = j.getInt("code");
            t.strength = j.getInt("strength");
            t.name = j.getString("name");
            t.shortName = j.getString("short_name");
            teams.add(t);
        }
        a = seed.getJSONArray("elements");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Player p = new Player();
            p.id = j.getInt("id");
            p.type = j.getInt("type");
            p.team = j.getInt("team");
            p.cost = j.getInt("cost");
            p.code = j.getInt("code");
            p.first = j.getString("first_name");
            p.second = j.getString("second_name");
            p.status = j.optString("status", "a");
            p.news = j.optString("news", "");
            p.chance = j.optInt("chance", 100);
            players.add(p);
        }

        // Fixtures: the seeded results for played gameweeks, none in a blank gameweek, a round
        // robin for the rest.
        JSONObject results = seed.getJSONObject("results");
        List<Integer> blank = new ArrayList<>();
        for (int i = 0; i < seed.getJSONArray("blank_gameweeks").length(); i++) blank.add(seed.getJSONArray("blank_gameweeks").getInt(i));
        int fixtureId = 1;
        for (int gw = 1; gw <= EVENTS; gw++) {
            List<Fixture> list = new ArrayList<>();
            List<int[]> pairs = new ArrayList<>();
            JSONArray played = gw <= currentEvent ? results.optJSONArray(String.valueOf(gw)) : null;
            if (played != null) {
                for (int i = 0; i < played.length(); i++)
                    pairs.add(new int[]{played.getJSONObject(i).getInt("h"), played.getJSONObject(i).getInt("a")});
            } else if (!blank.contains(gw)) {
                pairs = roundRobin(gw);
            }
            for (int i = 0; i < pairs.size(); i++) {
                Fixture f = new Fixture();
                f.id = fixtureId++;
                f.event = gw;
                f.h = pairs.get(i)[0];
                f.a = pairs.get(i)[1];
                f.kickoff = date(gw, i < 2 ? 14 * 60 : 16 * 60 + 30);
                if (played != null) playFixture(f, played.getJSONObject(i));
                list.add(f);
            }
            fixtures.put(gw, list);
        }

        a = seed.getJSONArray("accounts");
        for (int i = 0; i < a.length(); i++) {
            JSONObject j = a.getJSONObject(i);
            Account acc = new Account();
            acc.email = j.getString("email");
            acc.password = j.getString("password");
            acc.playerId = j.getInt("player_id");
            acc.firstName = j.getString("first_name");
            acc.lastName = j.getString("last_name");
            acc.gender = j.getString("gender");
            acc.dob = j.getString("date_of_birth");
            acc.region = j.getInt("region");
            acc.confirmed = j.getBoolean("confirmed");
            acc.reconfirm = j.optBoolean("reconfirm");
            JSONArray w = j.getJSONArray("watched");
            for (int k = 0; k < w.length(); k++) acc.watched.add(w.getInt(k));
            nextPlayerId = Math.max(nextPlayerId, acc.playerId + 1);
            JSONObject je = j.optJSONObject("entry");
            if (je != null) {
                Entry e = new Entry();
                e.id = je.getInt("id");
                e.name = je.getString("name");
                e.startedEvent = je.getInt("started_event");
                e.freeTransfers = je.getInt("free_transfers");
                JSONArray ids = je.getJSONArray("picks");
                JSONObject paid = je.getJSONObject("purchase_prices");
                int spent = 0;
                for (int k = 0; k < ids.length(); k++) {
                    Pick p = new Pick();
                    p.element = ids.getInt(k);
                    p.position = k + 1;
                    p.purchase = paid.optInt(String.valueOf(p.element), player(p.element).cost);
                    p.captain = p.element == je.getInt("captain");
                    p.vice = p.element == je.getInt("vice_captain");
                    spent += p.purchase;
                    e.picks.add(p);
                }
                e.bank = BUDGET - spent;
                JSONObject chips = je.getJSONObject("chips");
                for (int gw = e.startedEvent; gw <= currentEvent; gw++) {
                    Snapshot s = new Snapshot();
                    for (Pick p : e.picks) s.picks.add(p.copy());
                    s.chip = chips.optString(String.valueOf(gw), "");
                    s.bank = e.bank;
                    s.value = value(e);
                    if (!s.chip.isEmpty()) e.chipsPlayed.put(s.chip, gw);
                    e.history.put(gw, s);
                }
                acc.entry = e;
                nextEntryId = Math.max(nextEntryId, e.id + 1);
            }
            accounts.add(acc);
        }
    }

    // ---------------------------------------------------------------- seed helpers and rules

    /** Circle-method round robin; home and away swap every other round and every other cycle. */
    List<int[]> roundRobin(int gw) {
        int n = teams.size();
        int round = (gw - 1) % (n - 1), cycle = (gw - 1) / (n - 1);
        List<Integer> order = new ArrayList<>();
        for (int i = 2; i <= n; i++) order.add(i);
        Collections.rotate(order, round);
        order.add(0, 1);
        List<int[]> pairs = new ArrayList<>();
        for (int i = 0; i < n / 2; i++) {
            int h = order.get(i), a = order.get(n - 1 - i);
            pairs.add((round + cycle) % 2 == 1 ? new int[]{a, h} : new int[]{h, a});
        }
        return pairs;
    }

    String date(int gw, int minutesOfDay) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date(eventDay(gw) + minutesOfDay * 60000L));
    }

    long eventDay(int gw) {
        return seasonStart + (gw - 1) * 7L * 24 * 3600 * 1000;
    }

    String deadline(int gw) {
        return date(gw, 12 * 60 + 30);
    }

    static String formatted(String isoDate, String pattern) {
        try {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat out = new SimpleDateFormat(pattern, Locale.ENGLISH);
            out.setTimeZone(TimeZone.getTimeZone("UTC"));
            return out.format(iso.parse(isoDate));
        } catch (java.text.ParseException e) {
            return isoDate;
        }
    }

    private void playFixture(Fixture f, JSONObject r) throws JSONException {
        JSONObject minutes = r.optJSONObject("minutes");
        for (Player p : players) {
            if (p.team != f.h && p.team != f.a) continue;
            Line l = new Line();
            l.element = p.id;
            l.minutes = minutes == null ? 90 : minutes.optInt(String.valueOf(p.id), 90);
            f.lines.put(p.id, l);
        }
        JSONArray goals = r.getJSONArray("goals");
        for (int i = 0; i < goals.length(); i++) {
            JSONArray g = goals.getJSONArray(i);
            Line scorer = f.lines.get(g.getInt(0));
            scorer.goals++;
            if (g.getInt(1) > 0) f.lines.get(g.getInt(1)).assists++;
            if (player(scorer.element).team == f.h) f.hScore++;
            else f.aScore++;
        }
        JSONArray own = r.optJSONArray("own_goals");
        for (int i = 0; own != null && i < own.length(); i++) {
            Line l = f.lines.get(own.getInt(i));
            l.ownGoals++;
            if (player(l.element).team == f.h) f.aScore++;
            else f.hScore++;
        }
        for (String key : new String[]{"yellow", "red", "penalties_saved", "penalties_missed"}) {
            JSONArray ids = r.optJSONArray(key);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                Line l = f.lines.get(ids.getInt(i));
                if (key.equals("yellow")) l.yellow++;
                else if (key.equals("red")) l.red++;
                else if (key.equals("penalties_saved")) l.penSaved++;
                else l.penMissed++;
            }
        }
        JSONObject saves = r.optJSONObject("saves");
        if (saves != null) {
            Iterator<String> it = saves.keys();
            while (it.hasNext()) {
                String k = it.next();
                f.lines.get(Integer.parseInt(k)).saves = saves.getInt(k);
            }
        }
        List<Line> ranked = new ArrayList<>();
        for (Line l : f.lines.values()) {
            int type = player(l.element).type;
            if (l.minutes > 0) {
                l.conceded = player(l.element).team == f.h ? f.aScore : f.hScore;
                l.cleanSheets = l.minutes >= 60 && l.conceded == 0 ? 1 : 0;
                l.bps = (l.minutes >= 60 ? 6 : 3) + l.goals * (type <= 2 ? 12 : type == 3 ? 18 : 24) + l.assists * 9
                        + (type <= 2 ? l.cleanSheets * 12 - l.conceded * 4 : 0) + l.saves * 2 + l.penSaved * 15
                        - l.penMissed * 6 - l.yellow * 3 - l.red * 9 - l.ownGoals * 6;
                ranked.add(l);
            }
        }
        // Bonus: 3, 2 and 1 for the three best bps in the match.
        Collections.sort(ranked, new Comparator<Line>() {
            @Override
            public int compare(Line x, Line y) {
                return x.bps != y.bps ? y.bps - x.bps : x.element - y.element;
            }
        });
        for (int i = 0; i < 3 && i < ranked.size(); i++) ranked.get(i).bonus = 3 - i;
        f.played = true;
    }

    /** Points of one line; when out is non-null it also gets the explain entries. */
    int score(Line l, JSONObject out) throws JSONException {
        int t = player(l.element).type;
        int total = stat(out, "minutes", "Minutes played", l.minutes, l.minutes == 0 ? 0 : l.minutes < 60 ? 1 : 2, true);
        total += stat(out, "goals_scored", "Goals scored", l.goals, l.goals * (t <= 2 ? 6 : t == 3 ? 5 : 4), false);
        total += stat(out, "assists", "Assists", l.assists, l.assists * 3, false);
        total += stat(out, "clean_sheets", "Clean sheets", l.cleanSheets, l.cleanSheets * (t <= 2 ? 4 : t == 3 ? 1 : 0), false);
        total += stat(out, "goals_conceded", "Goals conceded", l.conceded, t <= 2 ? -(l.conceded / 2) : 0, false);
        total += stat(out, "own_goals", "Own goals", l.ownGoals, l.ownGoals * -2, false);
        total += stat(out, "penalties_saved", "Penalties saved", l.penSaved, l.penSaved * 5, false);
        total += stat(out, "penalties_missed", "Penalties missed", l.penMissed, l.penMissed * -2, false);
        total += stat(out, "yellow_cards", "Yellow cards", l.yellow, -l.yellow, false);
        total += stat(out, "red_cards", "Red cards", l.red, l.red * -3, false);
        total += stat(out, "saves", "Saves", l.saves, t == 1 ? l.saves / 3 : 0, false);
        total += stat(out, "bonus", "Bonus", l.bonus, l.bonus, false);
        return total;
    }

    private static int stat(JSONObject out, String key, String name, int value, int points, boolean always) throws JSONException {
        if (out != null && (always || points != 0))
            out.put(key, o("name", name, "points", points, "value", value));
        return points;
    }

    /** Each player's lines in a gameweek (one per fixture their club played). */
    Map<Integer, List<Fixture>> gwFixturesByPlayer(int gw) {
        Map<Integer, List<Fixture>> map = new HashMap<>();
        List<Fixture> list = fixtures.get(gw);
        if (list == null) return map;
        for (Fixture f : list)
            for (Integer id : f.lines.keySet()) {
                if (!map.containsKey(id)) map.put(id, new ArrayList<Fixture>());
                map.get(id).add(f);
            }
        return map;
    }

    int gwPoints(int element, int gw) throws JSONException {
        int total = 0;
        List<Fixture> list = fixtures.get(gw);
        if (list == null) return 0;
        for (Fixture f : list)
            if (f.lines.containsKey(element)) total += score(f.lines.get(element), null);
        return total;
    }

    int gwMinutes(int element, int gw) {
        int total = 0;
        List<Fixture> list = fixtures.get(gw);
        if (list == null) return 0;
        for (Fixture f : list)
            if (f.lines.containsKey(element)) total += f.lines.get(element).minutes;
        return total;
    }

    boolean played(int gw) {
        return fixtures.containsKey(gw) && !fixtures.get(gw).isEmpty() && fixtures.get(gw).get(0).played;
    }

    /**
     * The best eleven for the given points: one keeper, at least 3 defenders, 2 midfielders and 1
     * forward, then the best of the rest within 5/5/3. Ordered keeper, defenders, midfielders,
     * forwards, so list index + 1 is the position.
     */
    List<Integer> dreamTeam(final Map<Integer, Integer> points) {
        List<Integer> ids = new ArrayList<>(points.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                return !points.get(x).equals(points.get(y)) ? points.get(y) - points.get(x) : x - y;
            }
        });
        int[] min = {1, 3, 2, 1};
        int[] count = new int[4];
        List<Integer> team = new ArrayList<>();
        for (Integer id : ids) {
            int t = player(id).type - 1;
            if (count[t] < min[t]) {
                team.add(id);
                count[t]++;
            }
        }
        for (Integer id : ids) {
            int t = player(id).type - 1;
            if (team.size() >= 11) break;
            if (!team.contains(id) && t > 0 && count[t] < MAX_PLAY[t]) {
                team.add(id);
                count[t]++;
            }
        }
        final List<Integer> order = ids;
        Collections.sort(team, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                int tx = player(x).type, ty = player(y).type;
                return tx != ty ? tx - ty : order.indexOf(x) - order.indexOf(y);
            }
        });
        return team;
    }

    Map<Integer, Integer> gwPointsOfPlayed(int gw) throws JSONException {
        Map<Integer, Integer> points = new HashMap<>();
        for (Player p : players)
            if (gwMinutes(p.id, gw) > 0) points.put(p.id, gwPoints(p.id, gw));
        return points;
    }

    List<Integer> gwDreamTeam(int gw) throws JSONException {
        return played(gw) ? dreamTeam(gwPointsOfPlayed(gw)) : new ArrayList<Integer>();
    }

    Map<Integer, Integer> seasonPointsOfPlayed() throws JSONException {
        Map<Integer, Integer> points = new HashMap<>();
        for (Player p : players) {
            int minutes = 0, total = 0;
            for (int gw = 1; gw <= currentEvent; gw++) {
                minutes += gwMinutes(p.id, gw);
                total += gwPoints(p.id, gw);
            }
            if (minutes > 0) points.put(p.id, total);
        }
        return points;
    }

    // ---------------------------------------------------------------- lookups

    Player player(int id) {
        return id >= 1 && id <= players.size() ? players.get(id - 1) : null;
    }

    Player playerByCode(int code) {
        for (Player p : players) if (p.code == code) return p;
        return null;
    }

    Team team(int id) {
        return teams.get(id - 1);
    }

    JSONObject region(int id) {
        for (JSONObject r : regions) if (r.optInt("id") == id) return r;
        return null;
    }

    Account account(String email) {
        for (Account a : accounts) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    Account accountOfEntry(int entryId) {
        for (Account a : accounts) if (a.entry != null && a.entry.id == entryId) return a;
        return null;
    }

    Fixture fixtureOf(int team, int gw) {
        for (Fixture f : fixtures.get(gw)) if (f.h == team || f.a == team) return f;
        return null;
    }

    static int sellingPrice(Pick p, int now) {
        return now > p.purchase ? p.purchase + (now - p.purchase) / 2 : now;
    }

    int value(Entry e) {
        int v = e.bank;
        for (Pick p : e.picks) v += player(p.element).cost;
        return v;
    }

    static String chipStatus(Entry e, String chip) {
        if (chip.equals(e.chip)) return "active";
        if (e.chipsPlayed.containsKey(chip)) return "played";
        return "available";
    }

    /** Scored picks of a finished gameweek, with automatic substitutions and multipliers. */
    class GwScore {
        List<Pick> picks = new ArrayList<>();
        Map<Integer, Integer> multiplier = new HashMap<>();
        JSONArray autoSubs = new JSONArray();
        int points, bench;
    }

    GwScore gwScore(Entry e, int gw) throws JSONException {
        Snapshot s = e.history.get(gw);
        GwScore g = new GwScore();
        for (Pick p : s.picks) g.picks.add(p.copy());
        sortByPosition(g.picks);
        if (!s.chip.equals("bboost")) {
            for (int pos = 1; pos <= 11; pos++) {
                Pick out = g.picks.get(pos - 1);
                if (gwMinutes(out.element, gw) > 0) continue;
                boolean keeper = player(out.element).type == 1;
                for (int b = keeper ? 12 : 13; b <= (keeper ? 12 : 15); b++) {
                    Pick in = g.picks.get(b - 1);
                    if (gwMinutes(in.element, gw) == 0) continue;
                    out.position = b;
                    in.position = pos;
                    if (keeper || validFormation(g.picks, s.chip.equals("attack"))) {
                        g.autoSubs.put(o("entry", e.id, "element_in", in.element, "element_out", out.element, "event", gw));
                        sortByPosition(g.picks);
                        break;
                    }
                    out.position = pos;
                    in.position = b;
                }
            }
        }
        Pick captain = null, vice = null;
        for (Pick p : g.picks) {
            if (p.captain) captain = p;
            if (p.vice) vice = p;
        }
        Pick leader = captain != null && captain.position <= 11 && gwMinutes(captain.element, gw) > 0 ? captain
                : vice != null && vice.position <= 11 && gwMinutes(vice.element, gw) > 0 ? vice : null;
        for (Pick p : g.picks) {
            int m = p.position <= 11 || s.chip.equals("bboost") ? 1 : 0;
            if (p == leader) m = s.chip.equals("3xc") ? 3 : 2;
            g.multiplier.put(p.element, m);
            int pts = gwPoints(p.element, gw);
            g.points += m * pts;
            if (m == 0) g.bench += pts;
        }
        return g;
    }

    static void sortByPosition(List<Pick> picks) {
        Collections.sort(picks, new Comparator<Pick>() {
            @Override
            public int compare(Pick x, Pick y) {
                return x.position - y.position;
            }
        });
    }

    /** Starting eleven (positions 1..11): one keeper, 3+ defenders (2+ with all-out attack), 2+ midfielders, 1+ forward. */
    boolean validFormation(List<Pick> picks, boolean attack) {
        int[] count = new int[4];
        for (Pick p : picks) if (p.position <= 11) count[player(p.element).type - 1]++;
        return count[0] == 1 && count[1] >= (attack ? 2 : 3) && count[2] >= 2 && count[3] >= 1;
    }

    int gwNet(Entry e, int gw) throws JSONException {
        return e.history.containsKey(gw) ? gwScore(e, gw).points - e.history.get(gw).cost : 0;
    }

    int totalThrough(Entry e, int gw) throws JSONException {
        int total = 0;
        for (int g : e.history.keySet()) if (g <= gw) total += gwNet(e, g);
        return total;
    }

    int gwGross(Entry e, int gw) throws JSONException {
        return e.history.containsKey(gw) ? gwScore(e, gw).points : 0;
    }

    int rankBy(Entry me, int gw, boolean overall) throws JSONException {
        int mine = overall ? totalThrough(me, gw) : gwGross(me, gw);
        int rank = 1;
        for (Account a : accounts)
            if (a.entry != null && a.entry != me && (overall ? totalThrough(a.entry, gw) : gwGross(a.entry, gw)) > mine)
                rank++;
        return rank;
    }

    // ---------------------------------------------------------------- JSON documents

    static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        return j;
    }

    static String oneDecimal(double d) {
        return String.format(Locale.ENGLISH, "%.1f", d);
    }

    int entryCount() {
        int n = 0;
        for (Account a : accounts) if (a.entry != null) n++;
        return n;
    }

    JSONObject bootstrapStatic() throws JSONException {
        List<Integer> dream = gwDreamTeam(currentEvent);
        int entries = entryCount();
        JSONArray elements = new JSONArray();
        for (Player p : players) {
            Line sum = new Line();
            int total = 0, appearances = 0, dreamCount = 0, form = 0, formWeeks = 0, owners = 0;
            for (int gw = 1; gw <= currentEvent; gw++) {
                List<Fixture> list = fixtures.get(gw);
                for (Fixture f : list) {
                    Line l = f.lines.get(p.id);
                    if (l == null) continue;
                    sum.add(l);
                    if (l.minutes > 0) appearances++;
                }
                int pts = gwPoints(p.id, gw);
                total += pts;
                if (gw > currentEvent - 3) {
                    form += pts;
                    formWeeks++;
                }
                if (gwDreamTeam(gw).contains(p.id)) dreamCount++;
            }
            for (Account a : accounts)
                if (a.entry != null)
                    for (Pick k : a.entry.picks) if (k.element == p.id) owners++;
            Team team = team(p.team);
            String formText = oneDecimal(formWeeks == 0 ? 0 : form / (double) formWeeks);
            elements.put(o("id", p.id, "photo", p.code + ".jpg", "web_name", p.second, "team_code", team.code,
                    "status", p.status, "code", p.code, "first_name", p.first, "second_name", p.second, "squad_number", null,
                    "news", p.news, "now_cost", p.cost,
                    "chance_of_playing_this_round", p.status.equals("a") ? null : p.chance,
                    "chance_of_playing_next_round", p.status.equals("a") ? null : p.chance,
                    "value_form", oneDecimal(form / (double) Math.max(1, formWeeks) / (p.cost / 10.0)),
                    "value_season", oneDecimal(total / (p.cost / 10.0)),
                    "cost_change_start", 0, "cost_change_event", 0, "cost_change_start_fall", 0, "cost_change_event_fall", 0,
                    "dreamteam_count", dreamCount,
                    "selected_by_percent", oneDecimal(entries == 0 ? 0 : owners * 100.0 / entries),
                    "form", formText, "transfers_out", p.transfersOut, "transfers_in", p.transfersIn,
                    "transfers_out_event", p.transfersOut, "transfers_in_event", p.transfersIn,
                    "loans_in", 0, "loans_out", 0, "loaned_in", 0, "loaned_out", 0,
                    "total_points", total, "event_points", gwPoints(p.id, currentEvent),
                    "points_per_game", oneDecimal(appearances == 0 ? 0 : total / (double) appearances),
                    "ep_this", formText, "ep_next", formText,
                    "minutes", sum.minutes, "goals_scored", sum.goals, "assists", sum.assists, "clean_sheets", sum.cleanSheets,
                    "goals_conceded", sum.conceded, "own_goals", sum.ownGoals, "penalties_saved", sum.penSaved,
                    "penalties_missed", sum.penMissed, "yellow_cards", sum.yellow, "red_cards", sum.red, "saves", sum.saves,
                    "bonus", sum.bonus, "bps", sum.bps, "influence", "0.0", "creativity", "0.0", "threat", "0.0",
                    "ict_index", "0.0", "ea_index", 0, "element_type", p.type, "team", p.team,
                    "in_dreamteam", dream.contains(p.id), "special", false));
        }

        // League table from the played fixtures.
        final Map<Integer, int[]> table = new HashMap<>(); // played, win, draw, loss, points, goal difference
        for (Team t : teams) table.put(t.id, new int[6]);
        for (List<Fixture> list : fixtures.values())
            for (Fixture f : list) {
                if (!f.played) continue;
                int[] h = table.get(f.h), a = table.get(f.a);
                h[0]++;
                a[0]++;
                h[5] += f.hScore - f.aScore;
                a[5] += f.aScore - f.hScore;
                if (f.hScore > f.aScore) {
                    h[1]++;
                    a[3]++;
                    h[4] += 3;
                } else if (f.hScore < f.aScore) {
                    a[1]++;
                    h[3]++;
                    a[4] += 3;
                } else {
                    h[2]++;
                    a[2]++;
                    h[4]++;
                    a[4]++;
                }
            }
        List<Integer> standing = new ArrayList<>(table.keySet());
        Collections.sort(standing, new Comparator<Integer>() {
            @Override
            public int compare(Integer x, Integer y) {
                int[] a = table.get(x), b = table.get(y);
                return a[4] != b[4] ? b[4] - a[4] : a[5] != b[5] ? b[5] - a[5] : x - y;
            }
        });
        JSONArray teamsJson = new JSONArray();
        for (Team t : teams) {
            int[] row = table.get(t.id);
            int s = 1000 + t.strength * 50;
            teamsJson.put(o("id", t.id, "current_event_fixture", eventFixture(t.id, currentEvent),
                    "next_event_fixture", currentEvent < EVENTS ? eventFixture(t.id, currentEvent + 1) : new JSONArray(),
                    "name", t.name, "code", t.code, "short_name", t.shortName, "strength", t.strength,
                    "position", standing.indexOf(t.id) + 1, "played", row[0], "win", row[1], "loss", row[3], "draw", row[2],
                    "points", row[4], "form", null, "link_url", "",
                    "strength_overall_home", s + 20, "strength_overall_away", s, "strength_attack_home", s + 30,
                    "strength_attack_away", s + 10, "strength_defence_home", s + 10, "strength_defence_away", s - 10,
                    "team_division", 1, "unavailable", false));
        }

        JSONArray events = new JSONArray();
        for (int gw = 1; gw <= EVENTS; gw++) events.put(event(gw));

        JSONArray types = new JSONArray();
        for (int t = 0; t < 4; t++) {
            int count = 0;
            for (Player p : players) if (p.type == t + 1) count++;
            types.put(o("id", t + 1, "singular_name", TYPE_NAME[t], "singular_name_short", TYPE_SHORT[t],
                    "plural_name", TYPE_PLURAL[t], "plural_name_short", TYPE_PLURAL_SHORT[t],
                    "squad_select", SQUAD_COUNT[t], "element_count", count));
        }

        JSONArray stats = new JSONArray();
        String[][] options = {{"Total points", "total_points"}, {"Round points", "event_points"}, {"Price", "now_cost"},
                {"Selected by %", "selected_by_percent"}, {"Form", "form"}, {"Minutes played", "minutes"},
                {"Goals scored", "goals_scored"}, {"Assists", "assists"}, {"Clean sheets", "clean_sheets"},
                {"Saves", "saves"}, {"Bonus", "bonus"}, {"Transfers in", "transfers_in"}, {"Transfers out", "transfers_out"}};
        for (String[] option : options) stats.put(o("name", option[0], "key", option[1]));

        return o("elements", elements, "teams", teamsJson, "events", events, "element_types", types,
                "stats_options", stats, "total-players", entries, "current-event", currentEvent,
                "next-event", currentEvent < EVENTS ? currentEvent + 1 : null, "last-entry-event", EVENTS);
    }

    JSONArray eventFixture(int team, int gw) throws JSONException {
        JSONArray a = new JSONArray();
        Fixture f = fixtureOf(team, gw);
        if (f != null)
            a.put(o("id", f.id, "is_home", f.h == team, "opponent", f.h == team ? f.a : f.h, "event_day", 1,
                    "day", Integer.parseInt(formatted(f.kickoff, "d")), "month", Integer.parseInt(formatted(f.kickoff, "M"))));
        return a;
    }

    JSONObject event(int gw) throws JSONException {
        int sum = 0, count = 0;
        Integer best = null, bestEntry = null;
        if (played(gw))
            for (Account a : accounts)
                if (a.entry != null && a.entry.history.containsKey(gw)) {
                    int pts = gwGross(a.entry, gw);
                    sum += pts;
                    count++;
                    if (best == null || pts > best) {
                        best = pts;
                        bestEntry = a.entry.id;
                    }
                }
        String deadline = deadline(gw);
        return o("id", gw, "name", "Gameweek " + gw, "deadline_time", deadline,
                "average_entry_score", count == 0 ? 0 : sum / count, "highest_scoring_entry", bestEntry,
                "deadline_time_epoch", (eventDay(gw) + (12 * 60 + 30) * 60000L) / 1000, "deadline_time_game_offset", 0,
                "deadline_time_formatted", formatted(deadline, "dd MMM HH:mm"), "highest_score", best == null ? 0 : best,
                "finished", gw <= currentEvent, "data_checked", gw <= currentEvent, "is_previous", gw == currentEvent - 1,
                "is_current", gw == currentEvent, "is_next", gw == currentEvent + 1);
    }

    JSONObject fixture(Fixture f) throws JSONException {
        JSONArray stats = new JSONArray();
        if (f.played) {
            String[] keys = {"goals_scored", "assists", "own_goals", "penalties_saved", "penalties_missed", "yellow_cards",
                    "red_cards", "saves", "bonus", "bps"};
            for (String key : keys) {
                JSONArray h = new JSONArray(), a = new JSONArray();
                List<Line> lines = new ArrayList<>(f.lines.values());
                if (key.equals("bps"))
                    Collections.sort(lines, new Comparator<Line>() {
                        @Override
                        public int compare(Line x, Line y) {
                            return y.bps - x.bps;
                        }
                    });
                for (Line l : lines) {
                    int v = key.equals("goals_scored") ? l.goals : key.equals("assists") ? l.assists
                            : key.equals("own_goals") ? l.ownGoals : key.equals("penalties_saved") ? l.penSaved
                            : key.equals("penalties_missed") ? l.penMissed : key.equals("yellow_cards") ? l.yellow
                            : key.equals("red_cards") ? l.red : key.equals("saves") ? l.saves
                            : key.equals("bonus") ? l.bonus : l.bps;
                    if (v == 0 && !(key.equals("bps") && l.minutes > 0)) continue;
                    (player(l.element).team == f.h ? h : a).put(o("element", l.element, "value", v));
                }
                stats.put(o(key, o("a", a, "h", h)));
            }
        }
        return o("id", f.id, "code", 100000 + f.id, "event", f.event, "kickoff_time", f.kickoff,
                "kickoff_time_formatted", formatted(f.kickoff, "dd MMM HH:mm"), "deadline_time", deadline(f.event),
                "deadline_time_formatted", formatted(deadline(f.event), "dd MMM HH:mm"), "event_day", 1,
                "team_h", f.h, "team_a", f.a, "team_h_score", f.played ? f.hScore : null,
                "team_a_score", f.played ? f.aScore : null, "started", f.played, "finished", f.played,
                "finished_provisional", f.played, "provisional_start_time", false, "minutes", f.played ? 90 : 0,
                "team_h_difficulty", team(f.a).strength, "team_a_difficulty", team(f.h).strength, "stats", stats);
    }

    JSONArray fixturesJson(Integer gw) throws JSONException {
        JSONArray a = new JSONArray();
        for (List<Fixture> list : fixtures.values())
            for (Fixture f : list) if (gw == null || f.event == gw) a.put(fixture(f));
        return a;
    }

    /** Live document of a gameweek: every element with its stats and per-fixture explain. */
    JSONObject live(int gw) throws JSONException {
        List<Integer> dream = gwDreamTeam(gw);
        JSONObject elements = new JSONObject();
        for (Player p : players) elements.put(String.valueOf(p.id), liveElement(p.id, gw, dream));
        return o("fixtures", fixturesJson(gw), "elements", elements);
    }

    JSONObject liveElement(int id, int gw, List<Integer> dream) throws JSONException {
        Line sum = new Line();
        JSONArray explain = new JSONArray();
        int total = 0;
        for (Fixture f : fixtures.get(gw)) {
            Line l = f.lines.get(id);
            if (l == null) continue;
            JSONObject parts = new JSONObject();
            total += score(l, parts);
            explain.put(new JSONArray().put(parts).put(f.id));
            sum.add(l);
        }
        JSONObject stats = o("minutes", sum.minutes, "goals_scored", sum.goals, "assists", sum.assists,
                "clean_sheets", sum.cleanSheets, "goals_conceded", sum.conceded, "own_goals", sum.ownGoals,
                "penalties_saved", sum.penSaved, "penalties_missed", sum.penMissed, "yellow_cards", sum.yellow,
                "red_cards", sum.red, "saves", sum.saves, "bonus", sum.bonus, "bps", sum.bps,
                "total_points", total, "in_dreamteam", dream.contains(id));
        return o("stats", stats, "explain", explain);
    }

    JSONObject dreamTeamGw(int gw) throws JSONException {
        List<Integer> dream = gwDreamTeam(gw);
        JSONArray team = new JSONArray();
        int topId = 0, topPoints = Integer.MIN_VALUE;
        for (int i = 0; i < dream.size(); i++) {
            int id = dream.get(i);
            JSONObject live = liveElement(id, gw, dream);
            int pts = live.getJSONObject("stats").getInt("total_points");
            team.put(o("element", id, "position", i + 1, "points", pts, "explain", live.getJSONArray("explain"),
                    "stats", live.getJSONObject("stats")));
            if (pts > topPoints) {
                topPoints = pts;
                topId = id;
            }
        }
        return o("team", team, "fixtures", fixturesJson(gw), "top_player", o("id", topId, "points", topPoints));
    }

    JSONObject dreamTeamSeason() throws JSONException {
        Map<Integer, Integer> points = seasonPointsOfPlayed();
        List<Integer> dream = dreamTeam(points);
        JSONArray team = new JSONArray();
        int topId = 0, topPoints = Integer.MIN_VALUE;
        for (int i = 0; i < dream.size(); i++) {
            int id = dream.get(i);
            team.put(o("element", id, "position", i + 1, "points", points.get(id),
                    "stats", o("total_points", points.get(id), "in_dreamteam", true)));
        }
        for (Map.Entry<Integer, Integer> e : points.entrySet())
            if (e.getValue() > topPoints || (e.getValue() == topPoints && e.getKey() < topId)) {
                topPoints = e.getValue();
                topId = e.getKey();
            }
        return o("team", team, "top_player", o("id", topId, "points", topPoints));
    }

    JSONObject elementSummary(Player p) throws JSONException {
        JSONArray upcoming = new JSONArray();
        for (int gw = currentEvent + 1; gw <= EVENTS; gw++) {
            Fixture f = fixtureOf(p.team, gw);
            if (f == null) continue;
            boolean home = f.h == p.team;
            Team opp = team(home ? f.a : f.h);
            upcoming.put(o("id", f.id, "kickoff_time", f.kickoff, "kickoff_time_formatted", formatted(f.kickoff, "dd MMM HH:mm"),
                    "opponent_name", opp.name, "opponent_short_name", opp.shortName, "is_home", home, "event", gw,
                    "event_name", "Gameweek " + gw, "difficulty", opp.strength, "team_h", f.h, "team_a", f.a,
                    "team_h_score", null, "team_a_score", null, "finished", false, "started", false, "minutes", 0));
        }
        JSONArray history = new JSONArray();
        int row = 1, owners = 0;
        for (Account a : accounts)
            if (a.entry != null)
                for (Pick k : a.entry.picks) if (k.element == p.id) owners++;
        for (int gw = 1; gw <= currentEvent; gw++) {
            Fixture f = fixtureOf(p.team, gw);
            if (f == null || !f.played) continue;
            Line l = f.lines.get(p.id);
            boolean home = f.h == p.team;
            JSONObject h = o("id", row++, "kickoff_time", f.kickoff, "kickoff_time_formatted", formatted(f.kickoff, "dd MMM HH:mm"),
                    "team_h_score", f.hScore, "team_a_score", f.aScore, "was_home", home, "round", gw,
                    "total_points", score(l, null), "value", p.cost, "selected", owners,
                    "minutes", l.minutes, "goals_scored", l.goals, "assists", l.assists, "clean_sheets", l.cleanSheets,
                    "goals_conceded", l.conceded, "own_goals", l.ownGoals, "penalties_saved", l.penSaved,
                    "penalties_missed", l.penMissed, "yellow_cards", l.yellow, "red_cards", l.red, "saves", l.saves,
                    "bonus", l.bonus, "bps", l.bps, "element", p.id, "fixture", f.id, "opponent_team", home ? f.a : f.h);
            for (String key : HISTORY_ZERO_KEYS) h.put(key, key.equals("influence") || key.equals("creativity")
                    || key.equals("threat") || key.equals("ict_index") ? "0.0" : "0");
            history.put(h);
        }
        JSONObject past = o("id", 1, "season_name", "2017/18", "element_code", p.code, "start_cost", p.cost,
                "end_cost", p.cost, "total_points", 0, "minutes", 0, "goals_scored", 0, "assists", 0, "clean_sheets", 0,
                "goals_conceded", 0, "own_goals", 0, "penalties_saved", 0, "penalties_missed", 0, "yellow_cards", 0,
                "red_cards", 0, "saves", 0, "bonus", 0, "bps", 0, "influence", "0.0", "creativity", "0.0",
                "threat", "0.0", "ict_index", "0.0", "ea_index", 0, "season", 10);
        return o("fixtures", upcoming, "history", history, "history_past", new JSONArray().put(past));
    }

    JSONObject player(Account a) throws JSONException {
        JSONObject r = region(a.region);
        return o("id", a.playerId, "first_name", a.firstName, "last_name", a.lastName, "email", a.email,
                "gender", a.gender, "date_of_birth", a.dob, "region", a.region,
                "region_name", r == null ? "" : r.getString("name"), "entry", a.entry == null ? null : a.entry.id);
    }

    JSONObject entry(Account a) throws JSONException {
        Entry e = a.entry;
        JSONObject r = region(a.region);
        return o("id", e.id, "name", e.name, "player", a.playerId, "player_first_name", a.firstName,
                "player_last_name", a.lastName, "player_region_id", a.region,
                "player_region_name", r == null ? "" : r.getString("name"),
                "player_region_short_iso", r == null ? "" : r.getString("short_iso"),
                "summary_overall_points", totalThrough(e, currentEvent), "summary_overall_rank", rankBy(e, currentEvent, true),
                "summary_event_points", gwGross(e, currentEvent), "summary_event_rank", rankBy(e, currentEvent, false),
                "started_event", e.startedEvent, "current_event", currentEvent, "bank", e.bank, "value", value(e),
                "event_transfers", e.eventTransfers, "event_transfers_cost", e.eventTransfersCost,
                "total_transfers", e.totalTransfers, "extra_free_transfers", 0, "deleted", false,
                "email", e.email, "favourite_team", e.favouriteTeam, "kit", e.kit);
    }

    JSONObject bootstrapDynamic(Account a) throws JSONException {
        JSONArray watched = new JSONArray();
        for (Integer code : a.watched) watched.put(code);
        return o("player", player(a), "entry", a.entry == null ? null : entry(a), "watched", watched);
    }

    /** my-team document: the team for the next gameweek with chips. */
    JSONObject myTeam(Entry e) throws JSONException {
        List<Pick> picks = new ArrayList<>(e.picks);
        sortByPosition(picks);
        JSONArray a = new JSONArray();
        for (Pick p : picks) {
            int m = p.position <= 11 || e.chip.equals("bboost") ? 1 : 0;
            if (p.captain) m = e.chip.equals("3xc") ? 3 : 2;
            a.put(o("element", p.element, "position", p.position, "selling_price", sellingPrice(p, player(p.element).cost),
                    "purchase_price", p.purchase, "multiplier", m, "can_sub", true, "has_played", false,
                    "is_sub", p.position > 11, "can_captain", true, "is_captain", p.captain, "is_vice_captain", p.vice));
        }
        JSONArray chips = new JSONArray();
        for (String chip : CHIPS)
            chips.put(o("name", chip, "status_for_entry", chipStatus(e, chip),
                    "played_by_entry", e.chipsPlayed.containsKey(chip) ? new JSONArray().put(e.chipsPlayed.get(chip)) : new JSONArray(),
                    "chip_type", chip.equals("wildcard") ? "transfer" : "team"));
        return o("picks", a, "chips", chips);
    }

    /** transfers document: picks ordered keepers, defenders, midfielders, forwards. */
    JSONObject transfers(Entry e) throws JSONException {
        List<Pick> picks = new ArrayList<>(e.picks);
        Collections.sort(picks, new Comparator<Pick>() {
            @Override
            public int compare(Pick x, Pick y) {
                int tx = player(x.element).type, ty = player(y.element).type;
                return tx != ty ? tx - ty : x.position - y.position;
            }
        });
        JSONArray a = new JSONArray();
        for (Pick p : picks)
            a.put(o("element", p.element, "position", p.position, "selling_price", sellingPrice(p, player(p.element).cost),
                    "purchase_price", p.purchase, "multiplier", p.position <= 11 ? (p.captain ? 2 : 1) : 0,
                    "is_captain", p.captain, "is_vice_captain", p.vice));
        boolean unlimited = e.chip.equals("wildcard");
        return o("picks", a,
                "helper", o("transfers_state", o("status", unlimited ? "unlimited" : "cost", "free", e.freeTransfers,
                        "event", currentEvent + 1), "bank", e.bank, "value", value(e),
                        "wildcard_status", chipStatus(e, "wildcard"), "pending", false),
                "entry", o("id", e.id, "event_transfers", e.eventTransfers, "event_transfers_cost", e.eventTransfersCost,
                        "total_transfers", e.totalTransfers, "bank", e.bank, "value", value(e)));
    }

    /** picks document of a finished gameweek, or null when the entry has no team for it. */
    JSONObject gwPicks(Entry e, int gw) throws JSONException {
        Snapshot s = e.history.get(gw);
        if (s == null) return null;
        GwScore g = gwScore(e, gw);
        JSONArray a = new JSONArray();
        for (Pick p : g.picks)
            a.put(o("element", p.element, "position", p.position, "multiplier", g.multiplier.get(p.element),
                    "is_captain", p.captain, "is_vice_captain", p.vice));
        return o("active_chip", s.chip, "automatic_subs", g.autoSubs,
                "entry_history", o("id", gw, "entry", e.id, "event", gw, "points", g.points,
                        "total_points", totalThrough(e, gw), "rank", rankBy(e, gw, false), "overall_rank", rankBy(e, gw, true),
                        "event_transfers", s.transfers, "event_transfers_cost", s.cost, "value", s.value, "bank", s.bank,
                        "points_on_bench", g.bench),
                "event", event(gw), "picks", a);
    }
}
