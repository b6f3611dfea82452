// Stand-in for the identity server (igi + isim back ends) used by the tests and the start command:
// the back end under /itim (form login, cookie session, CSRF token on writes).
package server;

import static server.IdentityServer.ISIM;
import static server.IdentityServer.arr;
import static server.IdentityServer.b;
import static server.IdentityServer.find;
import static server.IdentityServer.i;
import static server.IdentityServer.list;
import static server.IdentityServer.obj;
import static server.IdentityServer.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import server.IdentityServer.Call;
import server.IdentityServer.Op;
import server.IdentityServer.Route;
import server.IdentityServer.Token;

final class SessionBackend {
    // Wire names the app's code uses: its logout URL, the session-expiry marker its error listeners
    // compare with, the prefix of the rule keys PassRulesObserverHandler maps to views, and the
    // activity UI properties.
    static final String LOGOUT = ISIM + "/ui/ibm_security_logout";
    static final String EXPIRED = "com.ibm.isim.ui.SESSION_EXPIRED";
    static final String RULE = "com.ibm.isim.rest.passwordrules.";
    static final String UI = "ui.activities.";
    static final String[] SEARCH = {"activityName", "accessName", "serviceName", "requesteeName", "requesterName",
        "participantName", "badgeText", "justification"};
    static final Map<String, String> TEXTS = Map.of(
            "MIN_LENGTH", "The password must have at least {0} characters.",
            "MAX_LENGTH", "The password can have at most {0} characters.",
            "MIN_DIGITS", "The password must have at least {0} digits.",
            "MIN_ALPHA", "The password must have at least {0} letters.",
            "MIN_DISTINCT_CHAR", "The password must have at least {0} different characters.",
            "ALLOW_USERID", "The password cannot contain the user ID.",
            "REPEATED_HISTORY_LENGTH", "The password cannot be one of the last {0} passwords.",
            "INVALID_CHAR", "The password cannot contain these characters: {0}",
            "REQUIRED_CHAR", "The password must contain one of these characters: {0}");

    final IdentityServer srv;

    void seeded() {
        for (JsonObject a : list(srv.isim, "accounts")) {
            if (!b(a, "login") && !a.has("password")) {
                a.addProperty("password", s(person(s(a, "owner")), "password"));
            }
        }
        for (JsonObject p : list(srv.isim, "people")) {
            JsonObject hashed = new JsonObject();
            JsonObject answers = p.has("answers") ? p.getAsJsonObject("answers") : new JsonObject();
            for (String q : answers.keySet()) {
                hashed.addProperty(q, hashAnswer(answers.get(q).getAsString()));
            }
            p.add("answers", hashed);
        }
    }

    final List<Route> routes;

    SessionBackend(IdentityServer srv) {
        this.srv = srv;
        routes = List.of(
                new Route("isim.accounts", null, session(false, this::accounts)),
                new Route("isim.fpAnswers", null, this::fpAnswers),
                new Route("GET", ISIM + "/restlogin/login.jsp", this::loginPage),
                new Route("POST", ISIM + "/restlogin/j_security_check", this::check),
                new Route("POST", LOGOUT, this::logout),
                new Route("GET", ISIM + "/rest/password/configuration", this::config),
                new Route("GET", ISIM + "/rest/systemusers/me", session(false, this::me)),
                new Route("GET", ISIM + "/rest/activities/count", session(false,
                        (c, t) -> srv.json(c, 200, obj("count", pendingIds(t.user).size())))),
                new Route("GET", ISIM + "/rest/activities", session(false, this::activities)),
                new Route("PUT", ISIM + "/rest/workitems/{id}", session(true, this::decide)),
                new Route("PUT", ISIM + "/rest/workitems", session(true, this::decide)),
                new Route("PUT", ISIM + "/rest/accounts/password", this::passwords),
                new Route("GET", ISIM + "/rest/password/challengeresponse/{user}", this::lookup),
                new Route("GET", ISIM + "/rest/password/challengeresponse", session(false,
                        (c, t) -> srv.json(c, 200, questions(person(t.user))))),
                new Route("PUT", ISIM + "/rest/password/challengeresponse", session(true, this::setAnswers)));
    }

    boolean handle(Call c) {
        return IdentityServer.dispatch(c, routes);
    }

    /** Runs op with the live session of the call (and its CSRF token checked on writes). */
    Op session(boolean write, Op op) {
        return (c, none) -> {
            Token t = session(c);
            if (t != null && (!write || csrf(c, t))) {
                op.run(c, t);
            }
        };
    }

    private void loginPage(Call c, Token none) {
        Token pre = srv.issue("jsession", null);
        srv.html(c, 200, "Sign in", "Set-Cookie", "JSESSIONID=" + pre.value + "; Path=" + ISIM + "; Secure");
    }

    private void logout(Call c, Token none) {
        int n = 0;
        for (String v : c.cookies("LtpaToken2")) {
            Token s = srv.find("ltpa", v);
            n += s == null ? 0 : 1;
            srv.revoke(s);
        }
        // No clearing Set-Cookie: the app keeps every non-session Set-Cookie it sees and sends it on.
        srv.json(c, 200, obj("loggedOut", n > 0));
    }

    // ---------------------------------------------------------------- state lookups

    JsonObject person(String userName) {
        for (JsonObject p : list(srv.isim, "people")) {
            if (s(p, "userName").equalsIgnoreCase(String.valueOf(userName))) {
                return p;
            }
        }
        return null;
    }

    JsonObject account(String id) {
        return find(srv.isim, "accounts", "id", id);
    }

    JsonObject activity(String id) {
        return find(srv.isim, "activities", "id", id);
    }

    JsonObject config() {
        return srv.isim.getAsJsonObject("passwordConfig");
    }

    String accountPassword(JsonObject a) {
        return b(a, "login") ? s(person(s(a, "owner")), "password") : s(a, "password");
    }

    List<String> pendingIds(String userName) {
        List<String> out = new ArrayList<>();
        for (JsonObject a : pending(userName)) {
            out.add(s(a, "id"));
        }
        return out;
    }

    private List<JsonObject> pending(String userName) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(srv.isim, "activities")) {
            if (!a.has("result") && s(a, "approver").equalsIgnoreCase(userName)) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingDouble(a -> a.get("dueDays").getAsDouble()));
        return out;
    }

    String userSummary() {
        StringBuilder sb = new StringBuilder();
        for (JsonObject p : list(srv.isim, "people")) {
            sb.append(sb.length() == 0 ? "" : ", ").append(s(p, "userName")).append('/').append(s(p, "password"))
                    .append(p.getAsJsonObject("answers").size() == 0 ? " (no security answers yet)" : "");
        }
        return sb.toString();
    }

    static String hashAnswer(String answer) {
        return IdentityServer.sha256(answer.trim().toLowerCase());
    }

    static JsonObject err(String key, String text) {
        return obj("id", "STANDIN_" + key, "key", key, "severity", "error", "text", text);
    }

    void fail(Call c, int status, String key, String text) {
        srv.json(c, status, err(key, text));
    }

    static String last(String href) {
        return href == null ? null : href.substring(href.lastIndexOf('/') + 1);
    }

    String personHref(JsonObject p) {
        return ISIM + "/rest/people/" + s(p, "id");
    }

    // ---------------------------------------------------------------- session

    /** The live session of the LtpaToken2 cookie, or null after answering 400 SESSION_EXPIRED. */
    private Token session(Call c) {
        Token s = quietSession(c);
        if (s == null) {
            srv.text(c, 400, EXPIRED);
        }
        return s;
    }

    private Token quietSession(Call c) {
        for (String v : c.cookies("LtpaToken2")) {
            Token t = srv.find("ltpa", v);
            if (t != null && !t.expired) {
                return t;
            }
        }
        return null;
    }

    private boolean csrf(Call c, Token s) {
        if (!srv.csrfChecks || (s.csrf != null && s.csrf.equals(c.header("CSRFToken")))) {
            return true;
        }
        fail(c, 403, "CSRF_TOKEN_INVALID", "The request could not be verified (CSRF token).");
        return false;
    }

    /** Valid credentials end in a redirect (non-2xx) that sets LtpaToken2; wrong ones get the login
     *  page again with 200, as the app expects. */
    private void check(Call c, Token none) {
        boolean pre = false;
        for (String v : c.cookies("JSESSIONID")) {
            pre |= srv.find("jsession", v) != null;
        }
        JsonObject p = person(c.form("j_username"));
        if (!pre || p == null || !s(p, "password").equals(c.form("j_password"))) {
            srv.html(c, 200, pre ? "Sign in failed" : "Session expired, sign in again");
            return;
        }
        Token s = srv.issue("ltpa", s(p, "userName"));
        srv.send(c, 302, null, null, "Set-Cookie", "LtpaToken2=" + s.value + "; Path=/; Secure");
    }

    private void config(Call c, Token none) {
        JsonObject attrs = config().deepCopy();
        Token s = quietSession(c);
        if (s != null) {
            int have = person(s.user).getAsJsonObject("answers").size();
            attrs.addProperty("isChallengeResponseEnforced",
                    b(attrs, "isChallengeResponseEnforced") && have < i(attrs, "challengeNumberRequired", 1));
        }
        srv.json(c, 200, obj("_attributes", attrs));
    }

    private void me(Call c, Token s) {
        if (s.csrf == null) {
            s.csrf = IdentityServer.randomToken(18);
        }
        JsonObject p = person(s.user);
        String accounts = OpenRoutes.get("isim.accounts")[1].replace("{person}", s(p, "id"));
        srv.json(c, 200, obj("_attributes", obj("name", s(p, "userName"), "fullName", s(p, "fullName")),
                "_links", obj("self", obj("href", ISIM + "/rest/systemusers/" + s(p, "id"), "title", s(p, "userName")),
                        "owner", obj("href", personHref(p), "title", s(p, "fullName")),
                        "accounts", obj("href", accounts))), "CSRFToken", s.csrf);
    }

    // ---------------------------------------------------------------- accounts and passwords

    private List<JsonObject> accountsOf(String userName) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(srv.isim, "accounts")) {
            if (s(a, "owner").equalsIgnoreCase(userName)) {
                out.add(a);
            }
        }
        return out;
    }

    private JsonObject accountJson(JsonObject a) {
        JsonObject svc = find(srv.isim, "services", "id", s(a, "service"));
        return obj("_attributes", obj("eruid", s(a, "eruid"), "eraccountstatus", i(a, "status", 0),
                        "erobjecttype", i(a, "objectType", 1)),
                "_embedded", obj("erservice", obj("_attributes", obj("erservicename", s(svc, "name")))),
                "_links", obj("self", obj("href", ISIM + "/rest/accounts/" + s(a, "id"),
                                "title", s(a, "eruid") + " (" + s(svc, "name") + ")"),
                        "owner", obj("href", personHref(person(s(a, "owner"))))));
    }

    private void accounts(Call c, Token s) {
        JsonObject p = person(s.user);
        if (c.var("person") != null && !s(p, "id").equals(c.var("person"))) {
            fail(c, 403, "NOT_AUTHORIZED", "You can only list your own accounts.");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonObject a : accountsOf(s.user)) {
            out.add(accountJson(a));
        }
        srv.json(c, 200, out, "total", String.valueOf(out.size()));
    }

    /** Accounts named by {"requestee":{"href"}} (all of that person's) or {"accounts":[{"href"}]}. */
    private List<JsonObject> targets(Call c, JsonObject body, String userName) {
        List<JsonObject> out = new ArrayList<>();
        if (body.has("requestee")) {
            JsonObject p = find(srv.isim, "people", "id", last(s(body.getAsJsonObject("requestee"), "href")));
            if (p != null && s(p, "userName").equalsIgnoreCase(userName)) {
                out.addAll(accountsOf(userName));
            }
        } else if (body.has("accounts")) {
            for (JsonElement e : body.getAsJsonArray("accounts")) {
                JsonObject a = account(last(s(e.getAsJsonObject(), "href")));
                if (a == null || !s(a, "owner").equalsIgnoreCase(userName)) {
                    out.clear();
                    break;
                }
                out.add(a);
            }
        }
        if (out.isEmpty()) {
            fail(c, 403, "NOT_AUTHORIZED", "The accounts are not yours or do not exist.");
            return null;
        }
        return out;
    }

    private static String input(JsonObject body, String field, String name) {
        JsonArray forms = body.getAsJsonArray("_forms");
        if (forms != null) {
            for (JsonElement f : forms) {
                for (JsonElement in : f.getAsJsonObject().getAsJsonArray("_inputs")) {
                    if (name.equals(s(in.getAsJsonObject(), field))) {
                        return s(in.getAsJsonObject(), "value");
                    }
                }
            }
        }
        return null;
    }

    private void passwords(Call c, Token none) {
        JsonObject body = c.jsonObject();
        String mode = String.valueOf(c.header("X-HTTP-Method-Override"));
        String user;
        List<JsonObject> accts;
        Token fp = null;
        if (body.has("transactionid")) {
            fp = srv.find("fp", s(body, "transactionid"));
            if (fp == null) {
                srv.text(c, 400, EXPIRED);
                return;
            }
            if (srv.csrfChecks && !fp.csrf.equals(c.header("CSRFToken"))) {
                fail(c, 403, "CSRF_TOKEN_INVALID", "The request could not be verified (CSRF token).");
                return;
            }
            user = fp.user;
            accts = new ArrayList<>();
            for (JsonObject a : accountsOf(user)) {
                if (b(a, "login") || b(config(), "isSynchPassword")) {
                    accts.add(a);
                }
            }
        } else {
            Token s = session(c);
            if (s == null || !csrf(c, s) || (accts = targets(c, body, s.user)) == null) {
                return;
            }
            user = s.user;
        }
        JsonObject p = person(user);
        String pwd = input(body, "attribute", "erPassword");
        if (mode.equals("cumulate")) {
            srv.json(c, 200, obj("passwordRules", rules(accts, p, null)));
        } else if (mode.equals("validate-error-check-only") && pwd != null) {
            srv.json(c, 200, obj("passwordRules", rules(accts, p, pwd)));
        } else if (mode.equals("submit-in-batch") && pwd != null) {
            String old = input(body, "property", "itimPassword");
            boolean skip = fp != null || b(config(), "isSSOEnabled");
            if (!skip && !s(p, "password").equals(old)) {
                fail(c, 400, "INVALID_CURRENT_PASSWORD", "The current password is not correct.");
                return;
            }
            for (JsonElement r : rules(accts, p, pwd)) {
                if (!b(r.getAsJsonObject(), "passedValidation")) {
                    fail(c, 400, "PASSWORD_RULES_NOT_MET", "The new password does not meet the password rules.");
                    return;
                }
            }
            JsonArray done = new JsonArray();
            for (JsonObject a : accts) {
                JsonArray h = arr(accountPassword(a));
                if (a.has("history")) {
                    h.addAll(a.getAsJsonArray("history"));
                }
                a.add("history", h);
                if (b(a, "login")) {
                    p.addProperty("password", pwd);
                } else {
                    a.addProperty("password", pwd);
                }
                done.add(obj("href", ISIM + "/rest/accounts/" + s(a, "id"), "status", "SUBMITTED"));
            }
            srv.revoke(fp);
            srv.json(c, 200, obj("accounts", done));
        } else {
            fail(c, 400, "INVALID_REQUEST", "Unknown X-HTTP-Method-Override or no erPassword input.");
        }
    }

    /** The merged rules of the accounts' services; passedValidation is checked when pwd is given. */
    JsonArray rules(List<JsonObject> accts, JsonObject p, String pwd) {
        Map<String, JsonElement> merged = new LinkedHashMap<>();
        for (JsonObject a : accts) {
            JsonObject r = find(srv.isim, "services", "id", s(a, "service")).getAsJsonObject("rules");
            for (String k : r.keySet()) {
                JsonElement v = r.get(k);
                JsonElement had = merged.get(k);
                if (had == null) {
                    merged.put(k, v);
                } else if (v.getAsJsonPrimitive().isBoolean()) {
                    merged.put(k, IdentityServer.json(had.getAsBoolean() && v.getAsBoolean()));
                } else if (v.getAsJsonPrimitive().isNumber()) {
                    merged.put(k, IdentityServer.json(k.equals("MAX_LENGTH") ? Math.min(had.getAsInt(), v.getAsInt())
                            : Math.max(had.getAsInt(), v.getAsInt())));
                } else {
                    merged.put(k, IdentityServer.json(had.getAsString() + v.getAsString()));
                }
            }
        }
        merged.remove("ALLOW_USERID", IdentityServer.json(true));
        Map<String, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : merged.entrySet()) {
            String v = e.getValue().getAsString();
            boolean ok = pwd != null && passes(e.getKey(), e.getValue(), pwd, p, accts);
            out.put(e.getKey(), obj("key", RULE + e.getKey(),
                    "text", TEXTS.getOrDefault(e.getKey(), e.getKey()).replace("{0}", v),
                    "inserts", e.getValue().getAsJsonPrimitive().isBoolean() ? arr() : arr(v),
                    "passedValidation", ok, "composedRules", new JsonArray(), "conflictingRules", new JsonArray()));
        }
        if (merged.containsKey("MIN_LENGTH") && merged.containsKey("MAX_LENGTH")
                && merged.get("MIN_LENGTH").getAsInt() > merged.get("MAX_LENGTH").getAsInt()) {
            out.get("MAX_LENGTH").getAsJsonArray("conflictingRules").add(out.get("MIN_LENGTH").deepCopy());
        }
        JsonArray a = new JsonArray();
        out.values().forEach(a::add);
        return a;
    }

    private boolean passes(String key, JsonElement v, String pwd, JsonObject p, List<JsonObject> accts) {
        long digits = pwd.chars().filter(Character::isDigit).count();
        long letters = pwd.chars().filter(Character::isLetter).count();
        switch (key) {
            case "MIN_LENGTH":
                return pwd.length() >= v.getAsInt();
            case "MAX_LENGTH":
                return pwd.length() <= v.getAsInt();
            case "MIN_DIGITS":
                return digits >= v.getAsInt();
            case "MIN_ALPHA":
                return letters >= v.getAsInt();
            case "MIN_DISTINCT_CHAR":
                return pwd.chars().distinct().count() >= v.getAsInt();
            case "ALLOW_USERID":
                return v.getAsBoolean() || !pwd.toLowerCase().contains(s(p, "userName").toLowerCase());
            case "INVALID_CHAR":
                return v.getAsString().chars().noneMatch(ch -> pwd.indexOf(ch) >= 0);
            case "REQUIRED_CHAR":
                return v.getAsString().chars().anyMatch(ch -> pwd.indexOf(ch) >= 0);
            case "REPEATED_HISTORY_LENGTH":
                for (JsonObject a : accts) {
                    List<String> recent = new ArrayList<>();
                    recent.add(accountPassword(a));
                    recent.addAll(RestBackend.strings(a.getAsJsonArray("history")));
                    if (recent.subList(0, Math.min(v.getAsInt(), recent.size())).contains(pwd)) {
                        return false;
                    }
                }
                return true;
            default:
                return true;
        }
    }

    // ---------------------------------------------------------------- activities

    private JsonObject todoJson(JsonObject a) {
        JsonObject requestee = person(s(a, "requestee"));
        JsonObject requester = person(s(a, "requester"));
        long due = srv.days(a.get("dueDays").getAsDouble());
        String result = s(a, "result");
        String key = result == null ? (b(a, "escalated") ? "ESCALATED" : "PENDING")
                : result.equals("AA") ? "APPROVED" : "REJECTED";
        return obj("_attributes", obj("id", s(a, "id"), "name", s(a, "name"), "type", s(a, "type"),
                        "workitemId", s(a, "workitemId"), "requesteeName", s(requestee, "fullName"),
                        "requesterName", s(requester, "fullName"), "instructions", s(a, "instructions"),
                        "dueDate", due, "dueDateWarning", due - System.currentTimeMillis() < 86_400_000L,
                        "escalated", b(a, "escalated"),
                        "completedDate", a.has("completedDate") ? a.get("completedDate") : 0,
                        "totalNumberOfParticipants", i(a, "participants", 1),
                        "status", obj("key", key, "text", key.charAt(0) + key.substring(1).toLowerCase())),
                "_links", obj("workitem", obj("href", ISIM + "/rest/workitems/" + s(a, "workitemId")),
                        "requestee", obj("href", personHref(requestee), "title", s(requestee, "fullName"))),
                "request", obj("justification", s(a, "justification")),
                "uiProperties", arr(obj("name", UI + "approve.justificationRequired",
                                "value", b(a, "approveJustificationRequired")),
                        obj("name", UI + "reject.justificationRequired",
                                "value", b(a, "rejectJustificationRequired"))));
    }

    private String searchable(JsonObject a, String field) {
        switch (field) {
            case "activityName":
                return s(a, "name");
            case "requesteeName":
                return s(person(s(a, "requestee")), "fullName");
            case "requesterName":
                return s(person(s(a, "requester")), "fullName");
            case "justification":
                return s(a, "justification");
            case "serviceName":
            case "accessName":
                return s(a, "access");
            default:
                return null;
        }
    }

    private void activities(Call c, Token s) {
        JsonArray out = new JsonArray();
        for (JsonObject a : pending(s.user)) {
            boolean any = false;
            boolean hit = false;
            for (String f : SEARCH) {
                String q = c.q(f);
                if (q != null) {
                    any = true;
                    String term = q.replace("*", "").toLowerCase();
                    String v = searchable(a, f);
                    hit |= v != null && v.toLowerCase().contains(term);
                }
            }
            if (!any || hit) {
                out.add(todoJson(a));
            }
        }
        srv.json(c, 200, out);
    }

    /** PUT /rest/workitems/{id} with one decision, or /rest/workitems with a batch. */
    private void decide(Call c, Token s) {
        List<JsonObject> items = new ArrayList<>();
        JsonElement body = c.json();
        if (c.var("id") != null && body.isJsonObject()) {
            JsonObject one = body.getAsJsonObject().deepCopy();
            one.add("_links", obj("self", obj("href", ISIM + "/rest/workitems/" + c.var("id"))));
            items.add(one);
        } else if (body.isJsonArray() && "submit-in-batch".equals(c.header("X-HTTP-Method-Override"))) {
            body.getAsJsonArray().forEach(e -> items.add(e.getAsJsonObject()));
        }
        List<JsonObject> acts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonObject it : items) {
            String wid = last(s(it.getAsJsonObject("_links").getAsJsonObject("self"), "href"));
            JsonObject a = find(srv.isim, "activities", "workitemId", wid);
            String code = s(it.getAsJsonObject("action"), "code");
            String just = s(it, "justification");
            if (a == null || a.has("result") || !s(a, "approver").equalsIgnoreCase(s.user) || !seen.add(wid)) {
                fail(c, 404, "WORKITEM_NOT_FOUND", "Work item " + wid + " is not pending for you.");
                return;
            } else if (!"AA".equals(code) && !"AR".equals(code)) {
                fail(c, 400, "INVALID_ACTION", "The action code must be AA or AR.");
                return;
            } else if ((just == null || just.trim().isEmpty())
                    && b(a, code.equals("AA") ? "approveJustificationRequired" : "rejectJustificationRequired")) {
                fail(c, 400, "JUSTIFICATION_REQUIRED", "A justification is required for " + s(a, "name") + ".");
                return;
            }
            acts.add(a);
        }
        if (acts.isEmpty()) {
            fail(c, 400, "INVALID_REQUEST", "No work item in the request.");
            return;
        }
        JsonArray done = new JsonArray();
        for (int k = 0; k < acts.size(); k++) {
            JsonObject a = acts.get(k);
            a.addProperty("result", s(items.get(k).getAsJsonObject("action"), "code"));
            a.addProperty("decisionJustification", s(items.get(k), "justification"));
            a.addProperty("completedDate", System.currentTimeMillis());
            done.add(todoJson(a));
        }
        srv.json(c, 200, c.var("id") != null ? done.get(0) : done);
    }

    // ---------------------------------------------------------------- security questions

    private JsonObject questions(JsonObject p) {
        JsonArray challenges = new JsonArray();
        if (!b(config(), "isChallengeUserDefined")) {
            srv.isim.getAsJsonArray("questions").forEach(challenges::add);
        }
        JsonArray responses = new JsonArray();
        JsonObject answers = p.getAsJsonObject("answers");
        // Admin-defined: every admin question, with the stored answer's hash or "" when unanswered.
        List<String> asked = b(config(), "isChallengeUserDefined") ? new ArrayList<>(answers.keySet())
                : RestBackend.strings(challenges);
        for (String q : asked) {
            JsonElement h = answers.get(q);
            responses.add(obj("challenge", q, "response", h == null ? "" : "SHA-256:" + h.getAsString()));
        }
        return obj("challenge", challenges, "challengeResponses", responses,
                "_links", obj("self", obj("href", ISIM + "/rest/password/challengeresponse"),
                        "owner", obj("href", personHref(p))));
    }

    private void setAnswers(Call c, Token s) {
        JsonObject body = c.jsonObject();
        JsonObject p = person(s.user);
        JsonObject cfg = config();
        String pwd = s(body, "password");
        boolean sso = b(cfg, "isSSOEnabled");
        if ((!sso || (pwd != null && !pwd.isEmpty())) && !s(p, "password").equals(pwd)) {
            fail(c, 400, "INVALID_PASSWORD", "The password is not correct.");
            return;
        }
        JsonArray list = body.getAsJsonArray("challengeResponses");
        int need = i(cfg, "challengeNumberRequired", 1);
        if (list == null || list.size() != need) {
            fail(c, 400, "CHALLENGE_COUNT", "Answer exactly " + need + " questions.");
            return;
        }
        List<String> admin = RestBackend.strings(srv.isim.getAsJsonArray("questions"));
        JsonObject old = p.getAsJsonObject("answers");
        JsonObject next = new JsonObject();
        Set<String> hashes = new HashSet<>();
        for (JsonElement e : list) {
            String q = s(e.getAsJsonObject(), "challenge");
            String r = s(e.getAsJsonObject(), "response");
            String problem = null;
            if (q == null || q.trim().isEmpty() || next.has(q)) {
                problem = "Each question must be different and not empty.";
            } else if (!b(cfg, "isChallengeUserDefined") && !admin.contains(q)) {
                problem = "Unknown question: " + q;
            } else if ((r == null || r.isEmpty()) && !old.has(q)) {
                problem = "Every question needs an answer.";
            } else if (r != null && !r.isEmpty()) {
                problem = answerProblem(cfg, p, q, r);
            }
            if (problem != null) {
                fail(c, 400, "INVALID_CHALLENGE_RESPONSE", problem);
                return;
            }
            String h = r == null || r.isEmpty() ? old.get(q).getAsString() : hashAnswer(r);
            if (b(cfg, "responseUniqueAnswer") && !hashes.add(h)) {
                fail(c, 400, "INVALID_CHALLENGE_RESPONSE", "Each answer must be different.");
                return;
            }
            next.addProperty(q, h);
        }
        p.add("answers", next);
        srv.json(c, 200, questions(p));
    }

    private static String answerProblem(JsonObject cfg, JsonObject p, String q, String r) {
        if (r.trim().length() < i(cfg, "responseMinLength", 1)) {
            return "An answer must have at least " + i(cfg, "responseMinLength", 1) + " characters.";
        } else if (b(cfg, "responseDisallowUserID") && r.toLowerCase().contains(s(p, "userName").toLowerCase())) {
            return "An answer cannot contain the user ID.";
        } else if (!b(cfg, "responseMatchQuestion") && r.trim().equalsIgnoreCase(q.trim())) {
            return "An answer cannot repeat the question.";
        }
        int max = i(cfg, "responseMaxRepeatChar", 0);
        for (int k = 0, run = 1; max > 0 && k < r.length(); k++) {
            run = k > 0 && r.charAt(k) == r.charAt(k - 1) ? run + 1 : 1;
            if (run > max) {
                return "An answer cannot repeat a character more than " + max + " times.";
            }
        }
        return null;
    }

    /** Forgot password, step 1: the person's questions (no session needed). */
    private void lookup(Call c, Token none) {
        JsonObject p = person(c.var("user"));
        if (p == null) {
            fail(c, 400, "INVALID_USER", "The user name is not valid.");
        } else if (p.getAsJsonObject("answers").size() == 0) {
            fail(c, 400, "CHALLENGE_RESPONSE_NOT_SET", "No security questions are set for this user.");
        } else {
            JsonArray challenges = new JsonArray();
            JsonArray responses = new JsonArray();
            for (String q : p.getAsJsonObject("answers").keySet()) {
                challenges.add(q);
                responses.add(obj("challenge", q, "response", ""));
            }
            srv.json(c, 200, obj("challenge", challenges, "challengeResponses", responses,
                    "_links", obj("self", obj("href", ISIM + "/rest/password/challengeresponse/" + s(p, "userName")))));
        }
    }

    /** Forgot password, step 2: every answer must match; opens a transaction for the reset. */
    private void fpAnswers(Call c, Token none) {
        JsonObject p = person(c.var("user"));
        JsonElement body = c.json();
        JsonArray list = body.isJsonArray() ? body.getAsJsonArray()
                : body.isJsonObject() ? body.getAsJsonObject().getAsJsonArray("challengeResponses") : null;
        Map<String, String> given = new LinkedHashMap<>();
        if (list != null) {
            for (JsonElement e : list) {
                given.put(s(e.getAsJsonObject(), "challenge"), s(e.getAsJsonObject(), "response"));
            }
        }
        if (p == null || p.getAsJsonObject("answers").size() == 0) {
            fail(c, 400, "INVALID_USER", "The user name is not valid.");
            return;
        }
        JsonObject answers = p.getAsJsonObject("answers");
        for (String q : answers.keySet()) {
            String r = given.get(q);
            if (r == null || !hashAnswer(r).equals(answers.get(q).getAsString())) {
                fail(c, 400, "CHALLENGE_RESPONSE_FAILED", "The answers are not correct.");
                return;
            }
        }
        Token t = srv.issue("fp", s(p, "userName"));
        t.csrf = IdentityServer.randomToken(18);
        srv.json(c, 200, obj("transactionid", t.value, "userName", s(p, "userName")), "CSRFToken", t.csrf);
    }
}
