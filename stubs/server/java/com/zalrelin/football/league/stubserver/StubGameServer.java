package com.zalrelin.football.league.stubserver;

// Stands in for the game's web server and account pages (which cannot be had), so the app's own
// code can run against it in tests. Plain com.sun.net.httpserver on the loopback host and port of the
// "league.server" system property (e.g. http://127.0.0.1:18765), the same property SFRestClient
// reads. Game root: /game/ (home page, /game/drf/...). Accounts root: /users/.
// The league state lives in StubLeague, seeded from league-seed.json; reset() reseeds it.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubGameServer implements HttpHandler {

    private static StubGameServer running, stopped;

    private final HttpServer server;
    private final ExecutorService executor;
    private final String gameUrl, accountsUrl;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new HashMap<>(); // sessionid -> email
    private StubLeague league;

    /**
     * Starts the server at the port of "league.server"; a second call returns the running one. After
     * a stop it comes back with the league and sessions it had, as after an outage.
     */
    public static synchronized StubGameServer start() {
        if (running != null) return running;
        String property = System.getProperty("league.server");
        if (property == null) throw new IllegalStateException("System property league.server is not set");
        try {
            running = new StubGameServer(property);
            if (stopped != null) {
                running.league = stopped.league;
                running.sessions.putAll(stopped.sessions);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server at " + property, e);
        }
        return running;
    }

    private StubGameServer(String root) throws IOException {
        gameUrl = root + "/game/";
        accountsUrl = root + "/users/";
        reseed();
        server = HttpServer.create(new InetSocketAddress(URI.create(root).getHost(), URI.create(root).getPort()), 0);
        server.createContext("/", this);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-game-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
    }

    /** Stops the running server, if any. */
    public static synchronized void stop() {
        if (running == null) return;
        running.server.stop(0);
        running.executor.shutdownNow();
        stopped = running;
        running = null;
    }

    /** Reseeds the league and forgets every session (starting the server if needed). */
    public static void reset() {
        start().reseed();
    }

    private synchronized void reseed() {
        try {
            league = new StubLeague(gameUrl);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read league-seed.json", e);
        }
        sessions.clear();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static class Reply {
        int status = 200;
        String type = "application/json";
        String body = "";
        String location;
        List<String> cookies = new ArrayList<>();

        Reply(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static class Request {
        String method, path, query, body;
        Map<String, String> cookies = new HashMap<>();
        HttpExchange exchange;

        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    private static Reply json(int status, Object body) {
        return new Reply(status, "application/json", body.toString());
    }

    private static Reply detail(int status, String text) throws JSONException {
        return json(status, StubLeague.o("detail", text));
    }

    private static Reply html(int status, String title, String inner) {
        return new Reply(status, "text/html; charset=utf-8",
                "<!DOCTYPE html><html><head><title>" + title + "</title></head><body>" + inner + "</body></html>");
    }

    private static Reply redirect(String location) {
        Reply r = new Reply(302, "text/html; charset=utf-8", "");
        r.location = location;
        return r;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = new Request();
            req.exchange = exchange;
            req.method = exchange.getRequestMethod().toUpperCase();
            req.path = exchange.getRequestURI().getRawPath();
            req.query = exchange.getRequestURI().getRawQuery();
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            req.body = out.toString("UTF-8");
            List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
            if (cookieHeaders != null)
                for (String header : cookieHeaders)
                    for (String part : header.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0) req.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
            synchronized (this) {
                reply = route(req);
            }
        } catch (JSONException e) {
            reply = new Reply(400, "application/json", "{\"detail\":\"JSON parse error - " + e.getMessage().replace("\"", "'") + "\"}");
        } catch (RuntimeException e) {
            reply = new Reply(500, "text/plain", "Server error: " + e);
        }
        byte[] bytes = reply.body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.location != null) exchange.getResponseHeaders().set("Location", reply.location);
        for (String cookie : reply.cookies) exchange.getResponseHeaders().add("Set-Cookie", cookie);
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private Reply route(Request req) throws JSONException {
        String path = req.path;
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.equals("/game")) return req.method.equals("GET") ? homePage(req) : html(405, "Method not allowed", "");
        if (path.startsWith("/game/drf/")) return api(req, path.substring("/game/drf/".length()).split("/"));
        if (path.equals("/users/accounts/login"))
            return req.method.equals("POST") ? login(req) : html(200, "Log in", loginForm(req, ""));
        if (path.equals("/users/accounts/reconfirm"))
            return html(200, "Re-confirm account", "<p>Log in here in a browser to re-confirm your account.</p>");
        if (path.equals("/users/accounts/confirm-resend") && req.method.equals("POST"))
            return html(200, "Confirmation sent", "<p>A new confirmation e-mail has been sent.</p>");
        if (path.equals("/users/accounts/password-reset"))
            return html(200, "Password reset", req.method.equals("POST")
                    ? "<p>If the address is registered, reset instructions have been sent.</p>"
                    : "<form method=\"post\"><input name=\"email\"></form>");
        if (path.equals("/users/drf/bootstrap-static") && req.method.equals("GET")) {
            JSONArray regions = new JSONArray();
            for (JSONObject r : league.regions) regions.put(StubLeague.o("id", r.getInt("id"), "name", r.getString("name")));
            return json(200, StubLeague.o("regions", regions));
        }
        if (path.equals("/users/drf/accounts/signup") && req.method.equals("POST")) return signup(req);
        if (path.startsWith("/game/drf") || path.startsWith("/users/drf")) return detail(404, "Not found.");
        return html(404, "Not found", "<p>Not found.</p>");
    }

    // ---------------------------------------------------------------- HTML pages and accounts

    private String token() {
        return Long.toHexString(random.nextLong() | Long.MIN_VALUE) + Long.toHexString(random.nextLong() | Long.MIN_VALUE);
    }

    private String loginForm(Request req, String extra) {
        String csrf = req.cookies.containsKey("csrftoken") ? req.cookies.get("csrftoken") : "";
        return "<form method=\"post\" action=\"" + accountsUrl + "accounts/login/\">"
                + "<input type=\"hidden\" name=\"csrfmiddlewaretoken\" value=\"" + csrf + "\">"
                + "<input type=\"hidden\" name=\"app\" value=\"league-web\">"
                + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + gameUrl + "a/login\">" + extra
                + "<input type=\"email\" name=\"login\"><input type=\"password\" name=\"password\"></form>";
    }

    /** Game home page: the login form; gives a csrftoken cookie to a browser that has none. */
    private Reply homePage(Request req) {
        Reply r;
        if (!req.cookies.containsKey("csrftoken")) {
            String csrf = token();
            req.cookies.put("csrftoken", csrf);
            r = html(200, "Home", loginForm(req, ""));
            r.cookies.add("csrftoken=" + csrf + "; Path=/");
        } else {
            r = html(200, "Home", loginForm(req, ""));
        }
        return r;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    /**
     * Good credentials: new session (sessionid and csrftoken cookies), then a redirect to the game
     * home page. Bad ones: redirect with ?state=fail&reason=credentials. Unconfirmed account: an
     * empty sessionid cookie and a page with a "state" input for the resend form. Account to
     * re-confirm: no session, a redirect to the re-confirm page.
     */
    private Reply login(Request req) {
        Map<String, String> data = form(req.body);
        String email = data.containsKey("login") ? data.get("login") : "";
        String password = data.containsKey("password") ? data.get("password") : "";
        StubLeague.Account a = league.account(email);
        if (a == null || !a.password.equals(password))
            return redirect(accountsUrl + "accounts/login/?state=fail&reason=credentials");
        if (a.reconfirm) return redirect(accountsUrl + "accounts/reconfirm/");
        String csrf = token();
        if (!a.confirmed) {
            req.cookies.put("csrftoken", csrf);
            Reply r = html(200, "Unconfirmed account", "<p>Please confirm your e-mail address.</p>"
                    + loginForm(req, "<input type=\"hidden\" name=\"state\" value=\"" + token() + "\">"));
            r.cookies.add("sessionid=; Path=/");
            r.cookies.add("csrftoken=" + csrf + "; Path=/");
            return r;
        }
        String session = token();
        sessions.put(session, a.email);
        Reply r = redirect(gameUrl);
        r.cookies.add("sessionid=" + session + "; Path=/; HttpOnly");
        r.cookies.add("csrftoken=" + csrf + "; Path=/");
        return r;
    }

    private Reply signup(Request req) throws JSONException {
        JSONObject b = new JSONObject(req.body);
        String email = b.optString("email", "").trim();
        JSONObject errors = new JSONObject();
        if (email.isEmpty() || !email.contains("@")) errors.put("email", new JSONArray().put("Enter a valid email address."));
        else if (league.account(email) != null)
            errors.put("email", new JSONArray().put("A user is already registered with this e-mail address."));
        if (b.optString("password", "").trim().length() < 8)
            errors.put("password", new JSONArray().put("Password must be a minimum of 8 characters."));
        for (String key : new String[]{"first_name", "last_name", "date_of_birth"})
            if (b.optString(key, "").trim().isEmpty()) errors.put(key, new JSONArray().put("This field may not be blank."));
        if (!b.optString("gender", "").matches("[MFU]")) errors.put("gender", new JSONArray().put("Not a valid choice."));
        int region = -1;
        try {
            region = Integer.parseInt(b.optString("region", ""));
        } catch (NumberFormatException e) {
            // reported below
        }
        if (league.region(region) == null) errors.put("region", new JSONArray().put("Not a valid choice."));
        if (errors.length() > 0) return json(400, StubLeague.o("detail", errors));

        StubLeague.Account a = new StubLeague.Account();
        a.playerId = league.nextPlayerId++;
        a.email = email;
        a.password = b.getString("password");
        a.firstName = b.getString("first_name").trim();
        a.lastName = b.getString("last_name").trim();
        a.gender = b.getString("gender");
        a.dob = b.getString("date_of_birth");
        a.region = region;
        // The stand-in confirms the address at once, as the e-mail link would.
        a.confirmed = true;
        league.accounts.add(a);
        return json(201, StubLeague.o("account-status", "created"));
    }

    // ---------------------------------------------------------------- JSON API under /game/drf/

    private StubLeague.Account user(Request req) {
        String email = sessions.get(req.cookies.get("sessionid"));
        return email == null ? null : league.account(email);
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Reply api(Request req, String[] s) throws JSONException {
        String m = req.method;
        String name = s[0];
        // Public data.
        if (!m.equals("GET") && isPublic(name)) return notAllowed(m);
        if (name.equals("bootstrap-static") && s.length == 1) return json(200, league.bootstrapStatic());
        if (name.equals("fixtures") && s.length == 1) {
            Integer gw = null;
            if (req.query != null)
                for (Map.Entry<String, String> e : form(req.query).entrySet())
                    if (e.getKey().equals("event")) gw = number(e.getValue());
            return json(200, league.fixturesJson(gw));
        }
        if (name.equals("event") && s.length == 3 && s[2].equals("live")) {
            int gw = number(s[1]);
            if (gw < 1 || gw > StubLeague.EVENTS) return detail(404, "Not found.");
            return json(200, league.live(gw));
        }
        if (name.equals("dream-team") && s.length == 1) return json(200, league.dreamTeamSeason());
        if (name.equals("dream-team") && s.length == 2) {
            int gw = number(s[1]);
            if (gw < 1 || gw > league.currentEvent) return detail(404, "Not found.");
            return json(200, league.dreamTeamGw(gw));
        }
        if (name.equals("element-summary") && s.length == 2) {
            StubLeague.Player p = league.player(number(s[1]));
            return p == null ? detail(404, "Not found.") : json(200, league.elementSummary(p));
        }
        if (name.equals("entry") && s.length == 5 && s[2].equals("event") && s[4].equals("picks")) {
            StubLeague.Account owner = league.accountOfEntry(number(s[1]));
            JSONObject picks = owner == null ? null : league.gwPicks(owner.entry, number(s[3]));
            return picks == null ? detail(404, "Not found.") : json(200, picks);
        }

        // Per-user data: a session is needed, and writes need X-CSRFToken equal to the csrftoken cookie.
        boolean known = name.equals("bootstrap-dynamic") || name.equals("squad-selection") || name.equals("my-team")
                || name.equals("transfers") || name.equals("entry-details") || name.equals("watchlist");
        if (!known) return detail(404, "Not found.");
        StubLeague.Account a = user(req);
        if (a == null) return detail(403, "Authentication credentials were not provided.");
        if (!m.equals("GET")) {
            String csrf = req.cookies.get("csrftoken");
            if (csrf == null || csrf.isEmpty() || !csrf.equals(req.header("X-CSRFToken")))
                return detail(403, "CSRF Failed: CSRF token missing or incorrect.");
        }
        if (name.equals("bootstrap-dynamic") && s.length == 1) return m.equals("GET") ? json(200, league.bootstrapDynamic(a)) : notAllowed(m);
        if (name.equals("squad-selection") && s.length == 1) return m.equals("POST") ? squadSelection(a, req) : notAllowed(m);
        if (name.equals("watchlist") && s.length == 3 && s[1].equals("element")) return watchlist(a, m, number(s[2]));
        if (a.entry == null) return detail(404, "Not found.");
        StubLeague.Entry e = a.entry;
        if (name.equals("my-team") && s.length == 2) {
            if (number(s[1]) != e.id) return detail(404, "Not found.");
            if (m.equals("GET")) return json(200, league.myTeam(e));
            return m.equals("POST") ? saveTeam(e, req) : notAllowed(m);
        }
        if (name.equals("transfers") && s.length == 1) {
            if (m.equals("GET")) return json(200, league.transfers(e));
            return m.equals("POST") ? makeTransfers(e, req) : notAllowed(m);
        }
        if (name.equals("entry-details") && s.length == 1) return m.equals("PUT") ? entryDetails(e, req) : notAllowed(m);
        return detail(404, "Not found.");
    }

    private static boolean isPublic(String name) {
        return name.equals("bootstrap-static") || name.equals("fixtures") || name.equals("event")
                || name.equals("dream-team") || name.equals("element-summary") || name.equals("entry");
    }

    private static Reply notAllowed(String method) throws JSONException {
        return detail(405, "Method \"" + method + "\" not allowed.");
    }

    /** Creates the entry and its 15 picks: 2 GKP, 5 DEF, 5 MID, 3 FWD, at most 3 per club, within budget. */
    private Reply squadSelection(StubLeague.Account a, Request req) throws JSONException {
        if (a.entry != null) return detail(400, "You have already selected a squad.");
        JSONObject b = new JSONObject(req.body);
        String teamName = b.getJSONObject("entry").optString("name", "").trim();
        if (teamName.isEmpty() || teamName.length() > 20) return detail(400, "Enter a team name of 1 to 20 characters.");
        JSONArray picks = b.getJSONArray("picks");
        if (picks.length() != 15) return detail(400, "A squad has 15 players.");
        List<StubLeague.Player> chosen = new ArrayList<>();
        for (int i = 0; i < picks.length(); i++) {
            StubLeague.Player p = league.player(picks.getJSONObject(i).getInt("element"));
            if (p == null || chosen.contains(p)) return detail(400, "Invalid or repeated player.");
            chosen.add(p);
        }
        String problem = squadProblem(chosen);
        if (problem != null) return detail(400, problem);
        int spent = 0;
        for (StubLeague.Player p : chosen) spent += p.cost;
        if (spent > StubLeague.BUDGET) return detail(400, "The squad costs more than the budget.");

        StubLeague.Entry e = new StubLeague.Entry();
        e.id = league.nextEntryId++;
        e.name = teamName;
        e.startedEvent = league.currentEvent;
        e.bank = StubLeague.BUDGET - spent;
        e.freeTransfers = 1;
        // Starting 1-4-4-2: first keeper, four defenders, four midfielders, two forwards; the
        // last keeper, defender, midfielder and forward on the bench (12..15).
        int[] seen = new int[4];
        int[][] starters = {{1}, {2, 3, 4, 5}, {6, 7, 8, 9}, {10, 11}};
        int[] bench = {12, 13, 14, 15};
        StubLeague.Pick captain = null, vice = null;
        for (StubLeague.Player p : chosen) {
            int t = p.type - 1;
            StubLeague.Pick k = new StubLeague.Pick();
            k.element = p.id;
            k.purchase = p.cost;
            k.position = seen[t] < starters[t].length ? starters[t][seen[t]] : bench[t];
            seen[t]++;
            e.picks.add(k);
            if (k.position <= 11) {
                if (captain == null || p.cost > league.player(captain.element).cost) {
                    vice = captain;
                    captain = k;
                } else if (vice == null || p.cost > league.player(vice.element).cost) {
                    vice = k;
                }
            }
        }
        captain.captain = true;
        vice.vice = true;
        a.entry = e;
        return json(201, league.entry(a));
    }

    /** Null when the players make a valid squad by type and club, else the reason. */
    private String squadProblem(List<StubLeague.Player> squad) {
        int[] types = new int[4];
        Map<Integer, Integer> clubs = new HashMap<>();
        for (StubLeague.Player p : squad) {
            types[p.type - 1]++;
            clubs.put(p.team, clubs.containsKey(p.team) ? clubs.get(p.team) + 1 : 1);
        }
        for (int t = 0; t < 4; t++)
            if (types[t] != StubLeague.SQUAD_COUNT[t])
                return "A squad has 2 goalkeepers, 5 defenders, 5 midfielders and 3 forwards.";
        for (int count : clubs.values()) if (count > 3) return "At most 3 players from one club.";
        return null;
    }

    /** Saves positions, captain, vice-captain and the chip played for the next gameweek. */
    private Reply saveTeam(StubLeague.Entry e, Request req) throws JSONException {
        JSONObject b = new JSONObject(req.body);
        JSONArray picks = b.getJSONArray("picks");
        Set<Integer> squad = new HashSet<>(), positions = new HashSet<>();
        for (StubLeague.Pick p : e.picks) squad.add(p.element);
        if (picks.length() != 15) return detail(400, "Send all 15 players.");
        Map<Integer, Integer> newPosition = new HashMap<>();
        int captain = 0, vice = 0, captains = 0, vices = 0;
        for (int i = 0; i < picks.length(); i++) {
            JSONObject p = picks.getJSONObject(i);
            int element = p.getInt("element"), position = p.optInt("position", 0);
            if (!squad.contains(element) || newPosition.containsKey(element)) return detail(400, "These are not the players of your squad.");
            if (position < 1 || position > 15 || !positions.add(position)) return detail(400, "Invalid positions.");
            newPosition.put(element, position);
            if (p.getBoolean("is_captain")) {
                captain = element;
                captains++;
            }
            if (p.getBoolean("is_vice_captain")) {
                vice = element;
                vices++;
            }
        }
        if (captains != 1 || vices != 1 || captain == vice) return detail(400, "Choose one captain and a different vice-captain.");

        String chip = e.chip;
        JSONObject chips = b.optJSONObject("chips");
        if (chips != null) {
            String delete = chips.optString("delete", ""), play = chips.optString("play", "");
            if (!delete.isEmpty()) {
                if (!delete.equals(chip)) return detail(400, "The chip " + delete + " is not active.");
                if (delete.equals("wildcard")) return detail(400, "An active wildcard cannot be cancelled.");
                chip = "";
            }
            if (!play.isEmpty()) {
                if (!play.equals("attack") && !play.equals("3xc") && !play.equals("bboost"))
                    return detail(400, "Unknown chip " + play + ".");
                if (!chip.isEmpty()) return detail(400, "Only one chip can be played in a gameweek.");
                if (e.chipsPlayed.containsKey(play)) return detail(400, "The chip " + play + " has already been played.");
                chip = play;
            }
        }

        List<StubLeague.Pick> trial = new ArrayList<>();
        for (StubLeague.Pick p : e.picks) {
            StubLeague.Pick k = p.copy();
            k.position = newPosition.get(p.element);
            trial.add(k);
        }
        if (!league.validFormation(trial, chip.equals("attack")))
            return detail(400, "Invalid formation: 1 goalkeeper, at least " + (chip.equals("attack") ? 2 : 3)
                    + " defenders, 2 midfielders and 1 forward must start.");
        // Starters are numbered keeper, defenders, midfielders, forwards; the bench keeper is 12.
        StubLeague.sortByPosition(trial);
        int next = 1, benchNext = 13;
        for (int t = 1; t <= 4; t++)
            for (StubLeague.Pick k : trial)
                if (k.position <= 11 && league.player(k.element).type == t) k.position = -(next++);
        for (StubLeague.Pick k : trial)
            if (k.position > 11) k.position = league.player(k.element).type == 1 ? -12 : -(benchNext++);
        for (StubLeague.Pick p : e.picks)
            for (StubLeague.Pick k : trial)
                if (k.element == p.element) {
                    p.position = -k.position;
                    p.captain = p.element == captain;
                    p.vice = p.element == vice;
                }
        e.chip = chip;
        return json(200, league.myTeam(e));
    }

    /**
     * Preview (confirmed false): costs of the transfers, echoing the wildcard flag. Confirmed:
     * swaps the players, keeping each slot, and charges bank, free transfers and points.
     */
    private Reply makeTransfers(StubLeague.Entry e, Request req) throws JSONException {
        JSONObject b = new JSONObject(req.body);
        boolean confirmed = b.getBoolean("confirmed"), wildcard = b.optBoolean("wildcard", false);
        if (number(b.optString("entry", "")) != e.id) return detail(400, "Wrong entry.");
        if (b.getInt("event") != league.currentEvent + 1)
            return detail(400, "Transfers are for gameweek " + (league.currentEvent + 1) + ".");
        JSONArray list = b.getJSONArray("transfers");
        if (list.length() == 0) return detail(400, "No transfers were made.");

        Map<Integer, StubLeague.Pick> slots = new HashMap<>();
        for (StubLeague.Pick p : e.picks) slots.put(p.element, p.copy());
        int bank = e.bank;
        List<int[]> moves = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject t = list.getJSONObject(i);
            int out = t.getInt("element_out"), in = t.getInt("element_in");
            StubLeague.Player pIn = league.player(in), pOut = league.player(out);
            if (pIn == null || pOut == null || !slots.containsKey(out) || slots.containsKey(in))
                return detail(400, "Invalid transfer " + out + " -> " + in + ".");
            if (pIn.type != pOut.type) return detail(400, "A player can only be replaced by one of the same position.");
            StubLeague.Pick slot = slots.remove(out);
            bank += StubLeague.sellingPrice(slot, pOut.cost) - pIn.cost;
            slot.element = in;
            slot.purchase = pIn.cost;
            slots.put(in, slot);
            moves.add(new int[]{in, out});
        }
        if (bank < 0) return detail(400, "Not enough money in the bank.");
        List<StubLeague.Player> squad = new ArrayList<>();
        for (Integer id : slots.keySet()) squad.add(league.player(id));
        String problem = squadProblem(squad);
        if (problem != null) return detail(400, problem);

        boolean wildcardActive = e.chip.equals("wildcard");
        boolean wildcardAvailable = StubLeague.chipStatus(e, "wildcard").equals("available") && e.chip.isEmpty();
        boolean playWildcard = wildcard && wildcardAvailable;
        boolean free = wildcardActive || playWildcard;
        JSONArray transfers = new JSONArray();
        int spent = 0;
        for (int i = 0; i < moves.size(); i++) {
            int cost = free || i < e.freeTransfers ? 0 : StubLeague.TRANSFER_COST;
            spent += cost;
            transfers.put(StubLeague.o("element_in", moves.get(i)[0], "element_out", moves.get(i)[1], "cost", cost));
        }
        JSONObject reply = StubLeague.o("transfers", transfers, "spent_points", spent,
                "wildcard", wildcard && (wildcardAvailable || wildcardActive), "event", league.currentEvent + 1,
                "entry", e.id, "confirmed", confirmed);
        if (!confirmed) return json(200, reply);

        for (StubLeague.Pick p : e.picks)
            for (int[] move : moves)
                if (p.element == move[1]) {
                    league.player(move[1]).transfersOut++;
                    league.player(move[0]).transfersIn++;
                    p.element = move[0];
                    p.purchase = league.player(move[0]).cost;
                    break;
                }
        e.bank = bank;
        if (playWildcard) e.chip = "wildcard";
        if (!free) e.freeTransfers = Math.max(0, e.freeTransfers - moves.size());
        e.eventTransfers += moves.size();
        e.totalTransfers += moves.size();
        e.eventTransfersCost += spent;
        return json(200, reply);
    }

    private Reply entryDetails(StubLeague.Entry e, Request req) throws JSONException {
        JSONObject b = new JSONObject(req.body);
        String name = b.optString("name", "").trim();
        if (name.isEmpty() || name.length() > 20) return detail(400, "Enter a team name of 1 to 20 characters.");
        e.name = name;
        if (b.has("email")) e.email = b.get("email");
        if (b.has("favourite_team")) e.favouriteTeam = b.get("favourite_team");
        if (b.has("kit")) e.kit = b.get("kit");
        return json(200, StubLeague.o("email", e.email, "favourite_team", e.favouriteTeam, "kit", e.kit, "name", e.name));
    }

    /** POST adds and DELETE removes a player code; the reply is the whole list. */
    private Reply watchlist(StubLeague.Account a, String method, int code) throws JSONException {
        if (league.playerByCode(code) == null) return detail(404, "Not found.");
        if (method.equals("POST")) {
            if (!a.watched.contains(code)) a.watched.add(code);
        } else if (method.equals("DELETE")) {
            a.watched.remove(Integer.valueOf(code));
        } else {
            return notAllowed(method);
        }
        JSONArray list = new JSONArray();
        for (Integer c : a.watched) list.put(c);
        return json(200, list);
    }
}
