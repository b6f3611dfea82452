// Stand-in for the identity server (igi + isim back ends) used by the tests and the start command:
// the routes whose URL the app's own code does not contain (network.md section 3: E17-E22, I18 and
// the forgot-password answer check). They are chosen together with the app's request code; this
// table is the one place to change them.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class OpenRoutes {
    // ================================================================================================
    //  ROUTES NOT IN THE APP'S CODE.  Status: PROVISIONAL (this stand-in's own choice) until the
    //  request code that calls them is written; then put its method and path here.
    //  {name} matches one path segment.  Paths are absolute (they start with /igi/v2 or /itim).
    // ================================================================================================
    static final String[][] TABLE = {
        // key                method  path                                         what / request / answer
        {"igi.accounts",      "GET",  "/igi/v2/agc/accounts"},
        //   E17 the token user's accounts. Answer {"totalResults":n,"resources":[SearchAccount...]}
        {"igi.accountCfgs",   "GET",  "/igi/v2/agc/accountcfg"},
        //   E18 account configurations.
        //   Answer {"totalResults":n,"resources":[{"id":"1","pwdPolicy_id":1,"pwdPolicy_name":..}]}
        {"igi.changePassword", "PUT", "/igi/v2/agc/accounts/{id}/password"},
        //   E19 one account. Body {"oldPassword":..,"newPassword":..} ("password" is read as the new one too;
        //   {id} may also come as body "id"). Answer 200 = the account; 400 {"scimType":"WRONG_PASSWORD" |
        //   "PWD_MUST_BE_DIFFERENT_LAST_PWDS" | "PWD_CHARACTER_NOT_VALID"}; 403 {"scimType":"internalError"}.
        {"igi.delegates",     "GET",  "/igi/v2/agc/delegates"},
        //   E20 people the token user may act as. Answer {"totalResults":n,"resources":[DelegateData...]}
        {"igi.entitlements",  "GET",  "/igi/v2/agc/delegates/entitlements"},
        //   E21 the delegated entitlements. Answer {"totalResults":n,"resources":[EntitlementData...]}
        {"igi.actAsSelf",     "GET",  "/igi/v2/security/login/actas"},
        //   E22 back to oneself. Answer: the new session token as text.
        {"isim.accounts",     "GET",  "/itim/rest/people/{person}/accounts"},
        //   I18 the session person's accounts ("_links.accounts.href" of /rest/systemusers/me).
        //   Answer: JSON array of ISIMAccountModel, header "total".
        {"isim.fpAnswers",    "POST", "/itim/rest/password/challengeresponse/{user}"},
        //   Forgot password: check the answers. Body {"challengeResponses":[{"challenge":..,"response":..}]}
        //   (a bare array is read too). Answer 200 {"transactionid":..,"userName":..} with header CSRFToken;
        //   400 {"id","key","severity","text"} when an answer is wrong.
    };

    private static final Map<String, String[]> BY_KEY = new LinkedHashMap<>();

    static {
        for (String[] r : TABLE) {
            BY_KEY.put(r[0], new String[] {r[1], r[2]});
        }
    }

    static String[] get(String key) {
        return BY_KEY.get(key);
    }

    /** Changes one route while running (tests or the start command may use it). */
    static void set(String key, String method, String path) {
        BY_KEY.put(key, new String[] {method, path});
    }

    private OpenRoutes() {
    }
}
