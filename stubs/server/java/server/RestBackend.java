// Stand-in for the identity server (igi + isim back ends) used by the tests and the start command:
// the back end under /igi/v2 (bearer tokens, SCIM-style JSON), its root-level /ideas/oauth/login and
// /device calls, and the device registration that a registration QR names.
package server;

import static server.IdentityServer.IGI;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import server.IdentityServer.Call;
import server.IdentityServer.Op;
import server.IdentityServer.Route;
import server.IdentityServer.Token;

final class RestBackend {
    // Schema-extension prefix of the keys the app's models read (EntitlementData, DelegatorUser, ...).
    static final String EXT = "urn:ibm:params:scim:schemas:extension:bean:";
    // requestStatus values of decided activities (AppUtils.getStatusText: approved, rejected, performed, ...).
    static final Set<Integer> DONE = Set.of(3, 5, 6, 7, 8);

    final IdentityServer srv;

    /** Non-default accounts without a password of their own start with the owner's one. */
    void seeded() {
        for (JsonObject a : list(srv.igi, "accounts")) {
            if (i(a, "isDefault", 0) != 1 && !a.has("password")) {
                a.addProperty("password", s(user(s(a, "owner")), "password"));
            }
        }
    }

    final List<Route> routes;

    RestBackend(IdentityServer srv) {
        this.srv = srv;
        routes = List.of(
                new Route("POST", IdentityServer.REGISTER_PATH, this::register),
                new Route("GET", "/ideas/oauth/login", this::oauthLogin),
                new Route("POST", "/device/refresh_token", this::refreshDevice),
                new Route("POST", "/device/invalidate_token", this::invalidate),
                new Route("igi.accounts", null, signedIn(true, this::accounts)),
                new Route("igi.accountCfgs", null, signedIn(true, this::accountCfgs)),
                new Route("igi.changePassword", null, signedIn(true, this::changePassword)),
                new Route("igi.delegates", null, signedIn(false, this::delegates)),
                new Route("igi.entitlements", null, signedIn(false, this::entitlements)),
                new Route("igi.actAsSelf", null, signedIn(false, (c, t) -> newSession(c, t, null))),
                new Route("GET", IGI + "/security/login", this::login),
                new Route("GET", IGI + "/security/refresh", this::refresh),
                new Route("GET", IGI + "/security/logout", this::logout),
                new Route("GET", IGI + "/security/login/actas/{code}", signedIn(false, this::actAs)),
                new Route("GET", IGI + "/agc/users/{id}", signedIn(false, this::userDetails)),
                new Route("GET", IGI + "/agc/accountcfg/password/policy", signedIn(true, this::policy)),
                new Route("POST", IGI + "/arm/workflows/.search", signedIn(false, this::workflows)),
                new Route("POST", IGI + "/arm/{wf}/requests/.search", signedIn(false, this::requests)),
                new Route("GET", IGI + "/arm/requests/{id}", signedIn(false, this::details)),
                new Route("POST", IGI + "/arm/requests/{id}", signedIn(false, this::decide)),
                new Route("GET", IGI + "/arm/{wf}/requests/redirect/{id}", signedIn(false, this::redirect)),
                new Route("GET", IGI + "/arm/{wf}/requests/redirect/back/{id}", signedIn(false, this::sendBack)),
                new Route("POST", IGI + "/arm/{wf}/users/redirect/.search", signedIn(false, this::redirectUsers)));
    }

    boolean handle(Call c) {
        return IdentityServer.dispatch(c, routes);
    }

    // ---------------------------------------------------------------- state lookups

    JsonObject user(String userName) {
        for (JsonObject u : list(srv.igi, "users")) {
            if (s(u, "userName").equalsIgnoreCase(String.valueOf(userName))) {
                return u;
            }
        }
        return null;
    }

    JsonObject userById(String id) {
        return find(srv.igi, "users", "id", id);
    }

    JsonObject account(String id) {
        return find(srv.igi, "accounts", "id", id);
    }

    JsonObject activity(String id) {
        return find(srv.igi, "activities", "id", id);
    }

    JsonObject device(String deviceId) {
        return find(srv.igi, "devices", "deviceId", deviceId);
    }

    String codeOwner(String code) {
        return s(find(srv.igi, "registrationCodes", "code", code), "user");
    }

    String accountPassword(JsonObject a) {
        return i(a, "isDefault", 0) == 1 ? s(user(s(a, "owner")), "password") : s(a, "password");
    }

    List<String> pendingIds(String userName) {
        List<String> out = new ArrayList<>();
        for (JsonObject a : list(srv.igi, "activities")) {
            if (pending(a) && s(a, "assignee").equalsIgnoreCase(userName)) {
                out.add(s(a, "id"));
            }
        }
        return out;
    }

    static boolean pending(JsonObject a) {
        return !DONE.contains(i(a, "requestStatus", 9));
    }

    String userSummary() {
        StringBuilder sb = new StringBuilder();
        for (JsonObject u : list(srv.igi, "users")) {
            sb.append(sb.length() == 0 ? "" : ", ").append(s(u, "userName")).append('/').append(s(u, "password"))
                    .append(b(u, "mustChangePassword") ? " (must change password: 205)" : "");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- tokens

    static String bearer(Call c) {
        String h = c.header("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : null;
    }

    /** The session token of a data call, or null after answering 401 EXPIRED_TOKEN (unknown or
     *  expired) or 500 WARNING_FORCE_CHANGE_PWD (the password must be changed first). */
    Token auth(Call c, boolean allowedBeforeChange) {
        Token t = srv.find("auth", bearer(c));
        if (t == null || t.expired) {
            fail(c, 401, "EXPIRED_TOKEN", "The session token is not valid or has expired.");
            return null;
        }
        if (!allowedBeforeChange && b(user(t.user), "mustChangePassword")) {
            fail(c, 500, "WARNING_FORCE_CHANGE_PWD", "The password must be changed first.");
            return null;
        }
        return t;
    }

    void fail(Call c, int status, String scimType, String detail) {
        srv.json(c, status, obj("scimType", scimType, "detail", detail));
    }

    /** Runs op with the session token of the call (see auth). */
    Op signedIn(boolean allowedBeforeChange, Op op) {
        return (c, none) -> {
            Token t = auth(c, allowedBeforeChange);
            if (t != null) {
                op.run(c, t);
            }
        };
    }

    private void logout(Call c, Token none) {
        Token old = srv.find("auth", bearer(c));
        srv.revoke(old);
        srv.json(c, 200, obj("loggedOut", old != null));
    }

    /** The user whose data a token sees: the delegator while acting as one. */
    static String subject(Token t) {
        return t.actor != null ? t.actor : t.user;
    }

    Token session(String userName, String actor, String deviceId) {
        Token t = srv.issue("auth", s(user(userName), "userName"));
        t.actor = actor;
        t.deviceId = deviceId;
        return t;
    }

    // ---------------------------------------------------------------- login, tokens, device

    private void login(Call c, Token none) {
        String h = c.header("Authorization");
        String pair = "";
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                pair = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                pair = "";
            }
        }
        int colon = pair.indexOf(':');
        JsonObject u = colon < 0 ? null : user(pair.substring(0, colon));
        if (u == null) {
            fail(c, 401, "invalidValue", "Unknown user name.");
            return;
        }
        int max = i(srv.igi, "maxWrongPasswords", 5);
        int wrong = i(u, "wrongPasswords", 0);
        if (wrong >= max) {
            fail(c, 401, "EXCESSIVE_WRONG_PASSWORD", "The account is locked.");
            return;
        }
        if (!pair.substring(colon + 1).equals(s(u, "password"))) {
            u.addProperty("wrongPasswords", wrong + 1);
            srv.json(c, 401, obj("scimType", wrong + 1 >= max ? "EXCESSIVE_WRONG_PASSWORD" : "WRONG_PASSWORD",
                    "detail", "The password is not correct."));
            return;
        }
        u.addProperty("wrongPasswords", 0);
        Token t = session(s(u, "userName"), null, null);
        srv.text(c, b(u, "mustChangePassword") ? 205 : 200, t.value);
    }

    private void refresh(Call c, Token none) {
        Token t = srv.find("auth", bearer(c));
        if (t == null) {
            fail(c, 400, "invalidValue", "Unknown session token.");
        } else if (b(user(t.user), "mustChangePassword")) {
            fail(c, 500, "WARNING_FORCE_CHANGE_PWD", "The password must be changed first.");
        } else {
            srv.revoke(t);
            srv.text(c, 200, session(t.user, t.actor, t.deviceId).value);
        }
    }

    /** A device access token buys a session token; a bad one gets the sign-in page (HTML). */
    private void oauthLogin(Call c, Token none) {
        Token a = srv.find("access", bearer(c));
        if (a == null || a.expired || device(a.deviceId) == null) {
            srv.html(c, 200, "Sign in");
            return;
        }
        Token t = session(a.user, null, a.deviceId);
        srv.text(c, b(user(a.user), "mustChangePassword") ? 205 : 200, t.value);
    }

    private void refreshDevice(Call c, Token none) {
        JsonObject body = c.jsonObject();
        Token r = srv.find("refresh", s(body, "refreshToken"));
        if (r == null || r.expired) {
            fail(c, 401, "invalidValue", "Unknown refresh token.");
        } else if (!Objects.equals(r.deviceId, s(body, "deviceId")) || device(r.deviceId) == null) {
            fail(c, 403, "invalidValue", "The token belongs to another device.");
        } else {
            dropDeviceTokens(r.deviceId, "access", "refresh");
            srv.json(c, 200, deviceTokens(r.user, r.deviceId));
        }
    }

    private JsonObject deviceTokens(String user, String deviceId) {
        Token a = srv.issue("access", user);
        Token r = srv.issue("refresh", user);
        a.deviceId = deviceId;
        r.deviceId = deviceId;
        return obj("accessToken", a.value, "refreshToken", r.value, "expiresIn", 3600);
    }

    private int dropDeviceTokens(String deviceId, String... kinds) {
        int n = 0;
        for (Token t : new ArrayList<>(srv.tokens.values())) {
            if (deviceId != null && deviceId.equals(t.deviceId) && List.of(kinds).contains(t.kind)) {
                srv.revoke(t);
                n++;
            }
        }
        return n;
    }

    /** Deregisters the device of the given tokens; answers 200 also when they are already gone. */
    private void invalidate(Call c, Token none) {
        JsonObject body = c.jsonObject();
        Token r = srv.find("refresh", s(body, "refreshToken"));
        Token a = srv.find("access", s(body, "accessToken"));
        String deviceId = r != null ? r.deviceId : a != null ? a.deviceId : null;
        int n = dropDeviceTokens(deviceId, "access", "refresh", "auth");
        JsonObject d = device(deviceId);
        if (d != null) {
            srv.igi.getAsJsonArray("devices").remove(d);
        }
        srv.json(c, 200, obj("deviceId", deviceId, "deregistered", d != null, "invalidatedTokens", n));
    }

    private void register(Call c, Token none) {
        JsonObject body = c.jsonObject();
        JsonObject attrs = body.has("attributes") ? body.getAsJsonObject("attributes") : new JsonObject();
        JsonObject code = find(srv.igi, "registrationCodes", "code", s(body, "code"));
        String deviceId = s(attrs, "deviceId");
        if (code == null || deviceId == null) {
            fail(c, 406, "invalidValue", "Unknown or used registration code.");
            return;
        }
        String user = s(code, "user");
        JsonObject d = device(deviceId);
        if (d != null) {
            boolean same = s(d, "user").equalsIgnoreCase(user);
            srv.json(c, same ? 300 : 409, obj("scimType", "uniqueness", "detail",
                    same ? "The device is already registered." : "The device is registered by another user."));
            return;
        }
        srv.igi.getAsJsonArray("registrationCodes").remove(code);
        String id = IdentityServer.randomToken(9);
        srv.igi.getAsJsonArray("devices").add(obj("id", id, "deviceId", deviceId, "user", user, "attributes", attrs));
        JsonObject out = deviceTokens(user, deviceId);
        out.addProperty("id", id);
        out.add("metadata", obj("registrationUri", srv.registrationUri(), "serviceName", "Identity server",
                "customAttributes", obj("baseUri", srv.igiUrl(), "userId", user,
                        "tokenInvalidateUri", srv.baseUrl() + "/device/invalidate_token",
                        "tokenRegenerateUri", srv.baseUrl() + "/device/refresh_token")));
        srv.json(c, 200, out);
    }

    // ---------------------------------------------------------------- people, delegation

    JsonObject userJson(JsonObject u) {
        JsonArray groups = new JsonArray();
        for (JsonObject g : list(u, "groups")) {
            groups.add(obj("id", i(g, "id", 0), EXT + "agc:2.0:Group", obj("code", s(g, "code"),
                    "description", s(g, "description"), "hierarchy_name", s(g, "hierarchy_name"),
                    "name", s(g, "name"))));
        }
        return obj("id", s(u, "id"), "userName", s(u, "userName"),
                "name", obj("givenName", s(u, "givenName"), "familyName", s(u, "familyName")),
                "emails", arr(obj("value", s(u, "email"))), "phoneNumbers", arr(obj("value", s(u, "phone"))),
                "groups", groups, EXT + "agc:2.0:User", obj("organizationalunit_name", s(u, "organizationalUnit"),
                        "persontype_name", s(u, "personType")));
    }

    private void userDetails(Call c, Token t) {
        JsonObject u = userById(c.var("id"));
        if (u == null) {
            fail(c, 404, "invalidValue", "Unknown user.");
        } else {
            srv.json(c, 200, userJson(u));
        }
    }

    private static String fullName(JsonObject u) {
        return s(u, "givenName") + " " + s(u, "familyName");
    }

    /** The delegations whose delegate is the token's own user. */
    private List<JsonObject> delegations(Token t) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject d : list(srv.igi, "delegations")) {
            if (s(d, "delegate").equalsIgnoreCase(t.user)) {
                out.add(d);
            }
        }
        return out;
    }

    private void delegates(Call c, Token t) {
        JsonArray res = new JsonArray();
        for (JsonObject d : delegations(t)) {
            JsonObject me = user(s(d, "delegate"));
            JsonObject del = user(s(d, "delegator"));
            res.add(obj("codePerson", s(me, "userName"), "codePersonDelegator", s(del, "userName"),
                    "idEmployment", i(d, "idEmployment", 0), "idEntitlement", i(d, "idEntitlement", 0),
                    "idPerson", i(me, "id", 0), "idPersonDelegator", i(del, "id", 0),
                    "namePerson", fullName(me), "namePersonDelegator", fullName(del)));
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }

    private void entitlements(Call c, Token t) {
        JsonArray res = new JsonArray();
        for (JsonObject d : delegations(t)) {
            JsonObject del = user(s(d, "delegator"));
            for (JsonObject e : list(d, "entitlements")) {
                res.add(obj("id", s(e, "id"), "type", i(e, "type", 1), EXT + "agc:2.0:Entitlement", obj(
                        "application_description", s(e, "application_description"),
                        "application_id", i(e, "application_id", 0), "application_name", s(e, "application_name"),
                        "code", s(e, "code"), "codePersonDelegator", s(del, "userName"),
                        "enddate", srv.days(e.get("endDays").getAsDouble()), "name", s(e, "name"),
                        "represented_code", s(del, "userName"), "represented_id", i(del, "id", 0),
                        "represented_name", s(del, "givenName"), "represented_surname", s(del, "familyName"),
                        "startdate", srv.days(e.get("startDays").getAsDouble()))));
            }
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }

    private void actAs(Call c, Token t) {
        long now = System.currentTimeMillis();
        for (JsonObject d : delegations(t)) {
            if (!s(d, "delegator").equalsIgnoreCase(c.var("code"))) {
                continue;
            }
            for (JsonObject e : list(d, "entitlements")) {
                long start = srv.days(e.get("startDays").getAsDouble());
                if (start <= now && now <= srv.days(e.get("endDays").getAsDouble())) {
                    newSession(c, t, s(user(s(d, "delegator")), "userName"));
                    return;
                }
            }
        }
        fail(c, 403, "internalError", "No active delegation from " + c.var("code") + ".");
    }

    /** A new session token for the same person acting as actor (null = as oneself). */
    private void newSession(Call c, Token t, String actor) {
        srv.revoke(t);
        srv.text(c, 200, session(t.user, actor, t.deviceId).value);
    }

    // ---------------------------------------------------------------- accounts, password rules

    private List<JsonObject> accountsOf(String userName) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : list(srv.igi, "accounts")) {
            if (s(a, "owner").equalsIgnoreCase(userName)) {
                out.add(i(a, "isDefault", 0) == 1 ? 0 : out.size(), a);
            }
        }
        return out;
    }

    private static JsonObject accountJson(JsonObject a) {
        return obj("id", s(a, "id"), "code", s(a, "code"), "pwdcfg_name", s(a, "pwdcfg_name"),
                "accountType_name", s(a, "accountType_name"), "disabled", i(a, "disabled", 0),
                "isDefault", i(a, "isDefault", 0), "pwdcfg_id", i(a, "pwdcfg_id", 0),
                "pwdcfg_sync", i(a, "pwdcfg_sync", 0));
    }

    private void accounts(Call c, Token t) {
        JsonArray res = new JsonArray();
        for (JsonObject a : accountsOf(subject(t))) {
            res.add(accountJson(a));
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }

    private void accountCfgs(Call c, Token t) {
        JsonArray res = new JsonArray();
        for (JsonObject cfg : list(srv.igi, "accountConfigs")) {
            JsonObject p = find(srv.igi, "passwordPolicies", "id", s(cfg, "pwdPolicy_id"));
            res.add(obj("id", s(cfg, "id"), "pwdPolicy_id", i(cfg, "pwdPolicy_id", -1), "pwdPolicy_name", s(p, "name"),
                    "name", s(cfg, "name")));
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }

    private String policyOf(JsonObject account) {
        return s(find(srv.igi, "accountConfigs", "id", s(account, "pwdcfg_id")), "pwdPolicy_id");
    }

    /** The rules (PasswordRulesModel) of an account configuration. */
    JsonObject rulesOfCfg(String cfgId) {
        JsonObject cfg = find(srv.igi, "accountConfigs", "id", cfgId);
        JsonObject p = cfg == null ? null : find(srv.igi, "passwordPolicies", "id", s(cfg, "pwdPolicy_id"));
        return p == null ? null : p.getAsJsonObject("rules");
    }

    private void policy(Call c, Token t) {
        List<String> ids = c.query.getOrDefault("pwdcfg_id", List.of());
        JsonObject merged = null;
        for (String id : ids) {
            JsonObject r = rulesOfCfg(id);
            if (r == null) {
                fail(c, 404, "invalidValue", "Unknown account configuration " + id + ".");
                return;
            }
            merged = merged == null ? r.deepCopy() : merge(merged, r);
        }
        if (merged == null) {
            fail(c, 400, "invalidValue", "No pwdcfg_id given.");
        } else {
            srv.json(c, 200, merged);
        }
    }

    /** The stricter of two rule sets. */
    private static JsonObject merge(JsonObject a, JsonObject r) {
        a.addProperty("label", s(a, "label") + " + " + s(r, "label"));
        a.addProperty("minLenght", Math.max(i(a, "minLenght", 0), i(r, "minLenght", 0)));
        int ma = i(a, "maxLenght", 0);
        int mr = i(r, "maxLenght", 0);
        a.addProperty("maxLenght", ma == 0 ? mr : mr == 0 ? ma : Math.min(ma, mr));
        a.addProperty("lastNPassword", Math.max(i(a, "lastNPassword", 0), i(r, "lastNPassword", 0)));
        int ra = i(a, "maxRepeatedChar", 0);
        int rr = i(r, "maxRepeatedChar", 0);
        a.addProperty("maxRepeatedChar", ra == 0 ? rr : rr == 0 ? ra : Math.min(ra, rr));
        for (String k : List.of("checkPersonalData", "checkPwdRule", "checkPasswordBuild",
                "repeatedCharCaseSensitive")) {
            a.addProperty(k, b(a, k) || b(r, k));
        }
        for (String k : List.of("allowEmptyPassword", "useExtendedASCII")) {
            a.addProperty(k, b(a, k) && b(r, k));
        }
        for (String k : List.of("lowerCase", "upperCase", "number", "specialChar")) {
            JsonObject x = a.getAsJsonObject(k);
            JsonObject y = r.getAsJsonObject(k);
            x.addProperty("allowed", b(x, "allowed") && b(y, "allowed"));
            x.addProperty("min", Math.max(i(x, "min", 0), i(y, "min", 0)));
        }
        JsonArray chars = new JsonArray();
        JsonObject sa = a.getAsJsonObject("specialChar");
        JsonObject sr = r.getAsJsonObject("specialChar");
        Set<String> other = new HashSet<>(strings(sr.getAsJsonArray("allowedCharacters")));
        for (String ch : strings(sa.getAsJsonArray("allowedCharacters"))) {
            if (other.contains(ch)) {
                chars.add(ch);
            }
        }
        sa.add("allowedCharacters", chars);
        return a;
    }

    static List<String> strings(JsonArray a) {
        List<String> out = new ArrayList<>();
        if (a != null) {
            for (JsonElement e : a) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    /** What a password breaks in a rule set (empty = it passes). */
    static List<String> broken(JsonObject r, String pwd, JsonObject user) {
        List<String> out = new ArrayList<>();
        if (pwd.isEmpty() && !b(r, "allowEmptyPassword")) {
            out.add("empty");
        }
        if (pwd.length() < i(r, "minLenght", 0) || (i(r, "maxLenght", 0) > 0 && pwd.length() > i(r, "maxLenght", 0))) {
            out.add("length");
        }
        int lower = 0;
        int upper = 0;
        int digit = 0;
        List<Character> special = new ArrayList<>();
        for (char ch : pwd.toCharArray()) {
            if (Character.isLowerCase(ch)) {
                lower++;
            } else if (Character.isUpperCase(ch)) {
                upper++;
            } else if (Character.isDigit(ch)) {
                digit++;
            } else {
                special.add(ch);
            }
            if (!b(r, "useExtendedASCII") && (ch < 32 || ch > 126)) {
                out.add("extended character");
            }
        }
        classRule(out, "lowerCase", r.getAsJsonObject("lowerCase"), lower);
        classRule(out, "upperCase", r.getAsJsonObject("upperCase"), upper);
        classRule(out, "number", r.getAsJsonObject("number"), digit);
        JsonObject sc = r.getAsJsonObject("specialChar");
        classRule(out, "specialChar", sc, special.size());
        List<String> allowed = strings(sc == null ? null : sc.getAsJsonArray("allowedCharacters"));
        for (char ch : special) {
            if (!allowed.isEmpty() && !allowed.contains(String.valueOf(ch))) {
                out.add("special character " + ch);
            }
        }
        int maxRun = i(r, "maxRepeatedChar", 0);
        String p = b(r, "repeatedCharCaseSensitive") ? pwd : pwd.toLowerCase();
        for (int k = 0, run = 1; maxRun > 0 && k < p.length(); k++) {
            run = k > 0 && p.charAt(k) == p.charAt(k - 1) ? run + 1 : 1;
            if (run > maxRun) {
                out.add("repeated characters");
                break;
            }
        }
        if (b(r, "checkPersonalData") && user != null) {
            for (String k : List.of("userName", "givenName", "familyName")) {
                String v = s(user, k);
                if (v != null && v.length() >= 3 && pwd.toLowerCase().contains(v.toLowerCase())) {
                    out.add("personal data");
                }
            }
        }
        return out;
    }

    private static void classRule(List<String> out, String name, JsonObject rule, int count) {
        if (rule != null && ((!b(rule, "allowed") && count > 0) || count < i(rule, "min", 0))) {
            out.add(name);
        }
    }

    private void changePassword(Call c, Token t) {
        JsonObject body = c.jsonObject();
        String id = c.var("id") != null ? c.var("id") : s(body, "id") != null ? s(body, "id") : s(body, "accountId");
        String oldPwd = s(body, "oldPassword") != null ? s(body, "oldPassword") : s(body, "currentPassword");
        String newPwd = s(body, "newPassword") != null ? s(body, "newPassword") : s(body, "password");
        JsonObject a = account(id);
        if (a == null || !s(a, "owner").equalsIgnoreCase(subject(t))) {
            fail(c, 403, "internalError", "No permission to change this account.");
            return;
        }
        if (newPwd == null || !Objects.equals(oldPwd, accountPassword(a))) {
            fail(c, 400, "WRONG_PASSWORD", "The current password is not correct.");
            return;
        }
        JsonObject rules = rulesOfCfg(s(a, "pwdcfg_id"));
        JsonObject owner = user(s(a, "owner"));
        List<String> broken = rules == null ? List.of() : broken(rules, newPwd, owner);
        if (!broken.isEmpty()) {
            fail(c, 400, "PWD_CHARACTER_NOT_VALID", "Rules not met: " + broken);
            return;
        }
        JsonArray history = a.has("history") ? a.getAsJsonArray("history") : new JsonArray();
        List<String> recent = new ArrayList<>();
        recent.add(accountPassword(a));
        recent.addAll(strings(history));
        int lastN = rules == null ? 1 : Math.max(1, i(rules, "lastNPassword", 1));
        if (recent.subList(0, Math.min(lastN, recent.size())).contains(newPwd)) {
            srv.json(c, 400, obj("scimType", "PWD_MUST_BE_DIFFERENT_LAST_PWDS", "detail",
                    "The password was used in the last " + lastN + "."));
            return;
        }
        // A password is set per password policy: the owner's other accounts under the same policy change with it.
        String policy = policyOf(a);
        for (JsonObject same : accountsOf(s(a, "owner"))) {
            if (same == a || (policy != null && policy.equals(policyOf(same)))) {
                JsonArray h = arr(accountPassword(same));
                h.addAll(same.has("history") ? same.getAsJsonArray("history") : new JsonArray());
                same.add("history", h);
                if (i(same, "isDefault", 0) == 1) {
                    owner.addProperty("password", newPwd);
                    owner.addProperty("mustChangePassword", false);
                } else {
                    same.addProperty("password", newPwd);
                }
            }
        }
        srv.json(c, 200, accountJson(a));
    }

    // ---------------------------------------------------------------- workflows and activities

    private static final Pattern MODE = Pattern.compile("activityMode\\s+eq\\s+\"([^\"]*)\"");

    private void workflows(Call c, Token t) {
        Matcher m = MODE.matcher(String.valueOf(s(c.jsonObject(), "filter")));
        String mode = m.find() ? m.group(1) : null;
        JsonArray res = new JsonArray();
        for (JsonObject w : list(srv.igi, "workflows")) {
            if (mode == null || mode.equals(s(w, "activityMode"))) {
                res.add(obj("id", s(w, "id"), "name", s(w, "name"), "activityMode", s(w, "activityMode")));
            }
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }

    JsonObject activityJson(JsonObject a) {
        JsonObject ap = user(s(a, "applicant"));
        JsonObject be = user(s(a, "beneficiary"));
        JsonObject w = find(srv.igi, "workflows", "id", s(a, "workflow"));
        List<String> redirectIds = new ArrayList<>();
        for (String u : strings(w.getAsJsonArray("redirectUsers"))) {
            redirectIds.add(s(user(u), "id"));
        }
        return obj("id", s(a, "id"), "activityid", s(a, "activityid"), "requestid", s(a, "requestid"),
                "parentRequest_id", s(a, "parentRequest_id"),
                "applicant_id", i(ap, "id", 0), "applicant_code", s(ap, "userName"),
                "applicant_name", s(ap, "givenName"), "applicant_surname", s(ap, "familyName"),
                "beneficiary_id", i(be, "id", 0), "beneficiary_code", s(be, "userName"),
                "beneficiary_name", s(be, "givenName"), "beneficiary_surname", s(be, "familyName"),
                "beneficiary_emails", s(be, "email"),
                "createdOn", String.valueOf(srv.days(a.get("createdDays").getAsDouble())),
                "expirationDate", String.valueOf(srv.days(a.get("dueDays").getAsDouble())),
                "dueDate", String.valueOf(srv.days(a.get("dueDays").getAsDouble())),
                "notes", s(a, "notes"), "redirectUserid", s(a, "redirectUserid") == null ? "" : s(a, "redirectUserid"),
                "senderUserid", s(a, "senderUserid") == null ? "" : s(a, "senderUserid"),
                "possibleRedirectUsers", String.join(",", redirectIds),
                "reqtype", i(a, "reqtype", 0), "requestStatus", i(a, "requestStatus", 9),
                "workflowPriority", i(a, "workflowPriority", -1));
    }

    private void requests(Call c, Token t) {
        JsonArray res = new JsonArray();
        for (JsonObject a : list(srv.igi, "activities")) {
            if (s(a, "workflow").equals(c.var("wf")) && pending(a) && s(a, "assignee").equalsIgnoreCase(subject(t))) {
                res.add(activityJson(a));
            }
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }

    /** The pending activity of the URL that the token's subject holds, or null after a 404. */
    private JsonObject mine(Call c, Token t) {
        JsonObject a = activity(c.var("id"));
        if (a == null || !pending(a) || !s(a, "assignee").equalsIgnoreCase(subject(t))
                || (c.var("wf") != null && !c.var("wf").equals(s(a, "workflow")))) {
            fail(c, 404, "invalidValue", "No pending activity " + c.var("id") + " here.");
            return null;
        }
        return a;
    }

    private void details(Call c, Token t) {
        JsonObject a = activity(c.var("id"));
        if (a == null) {
            fail(c, 404, "invalidValue", "Unknown activity.");
            return;
        }
        JsonObject e = a.getAsJsonObject("entitlement");
        JsonArray roles = new JsonArray();
        if (e != null) {
            roles.add(obj(EXT + "arm:2.0:Entitlement", e.deepCopy()));
        }
        srv.json(c, 200, obj("id", s(a, "id"), "notes", s(a, "notes"),
                EXT + "arm:2.0:RequestUserAccess", obj("rolesToAdd", roles)));
    }

    private static String notes(Call c) {
        String n = c.q("notes");
        return n == null || n.equals("null") ? "" : n;
    }

    private void addNote(JsonObject a, Token t, String what, String note) {
        JsonArray h = a.has("history") ? a.getAsJsonArray("history") : new JsonArray();
        h.add(obj("by", t.user, "as", subject(t), "action", what, "notes", note));
        a.add("history", h);
    }

    private void decide(Call c, Token t) {
        String action = c.q("action");
        if (!"accept".equals(action) && !"revoke".equals(action)) {
            fail(c, 400, "invalidValue", "action must be accept or revoke.");
            return;
        }
        JsonObject a = mine(c, t);
        if (a != null) {
            a.addProperty("requestStatus", "accept".equals(action) ? 3 : 5);
            addNote(a, t, action, notes(c));
            srv.json(c, 200, activityJson(a));
        }
    }

    private void redirect(Call c, Token t) {
        JsonObject a = mine(c, t);
        if (a == null) {
            return;
        }
        JsonObject target = userById(c.q("userId"));
        JsonObject w = find(srv.igi, "workflows", "id", s(a, "workflow"));
        if (target == null || s(target, "userName").equalsIgnoreCase(subject(t))
                || !strings(w.getAsJsonArray("redirectUsers")).contains(s(target, "userName"))) {
            fail(c, 400, "invalidValue", "This activity cannot go to that user.");
            return;
        }
        a.addProperty("senderUserid", s(user(subject(t)), "id"));
        a.addProperty("redirectUserid", s(target, "id"));
        a.addProperty("assignee", s(target, "userName"));
        addNote(a, t, "redirect", notes(c));
        srv.json(c, 200, activityJson(a));
    }

    private void sendBack(Call c, Token t) {
        JsonObject a = mine(c, t);
        if (a == null) {
            return;
        }
        JsonObject sender = userById(s(a, "senderUserid"));
        if (sender == null) {
            fail(c, 400, "invalidValue", "This activity was not redirected.");
            return;
        }
        a.addProperty("assignee", s(sender, "userName"));
        a.addProperty("senderUserid", "");
        a.addProperty("redirectUserid", "");
        addNote(a, t, "sendback", notes(c));
        srv.json(c, 200, activityJson(a));
    }

    private void redirectUsers(Call c, Token t) {
        JsonObject w = find(srv.igi, "workflows", "id", c.var("wf"));
        if (w == null) {
            fail(c, 404, "invalidValue", "Unknown workflow.");
            return;
        }
        JsonArray res = new JsonArray();
        for (String name : strings(w.getAsJsonArray("redirectUsers"))) {
            JsonObject u = user(name);
            if (!name.equalsIgnoreCase(subject(t))) {
                res.add(obj("id", s(u, "id"), "userName", s(u, "userName"),
                        "name", obj("givenName", s(u, "givenName"), "familyName", s(u, "familyName")),
                        EXT + "arm:2.0:User", obj("persontype_name", s(u, "personType"))));
            }
        }
        srv.json(c, 200, obj("totalResults", res.size(), "resources", res));
    }
}
