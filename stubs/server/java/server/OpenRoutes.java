// Stand-in for the identity server (igi + isim back ends) used by the tests and the start command:
// the routes whose URL the app's own code does not contain (network.md section 3: E17-E22, I18 and
// the forgot-password answer check). They are chosen together with the app's request code; this
// table is the one place to change them.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

final class OpenRoutes {
    // ================================================================================================
    //  ROUTES NOT IN THE FIRST COMMIT'S CODE.  Each now matches the request code written for it
    //  (file named per row); if that code changes its URL, change the row here.
    //  {name} matches one path segment.  Paths are absolute (they start with /igi/v2 or /itim).
    // ================================================================================================
    static final String[][] TABLE = {
        // key                  method  path
        {"igi.accounts",        "POST", "/igi/v2/agc/accounts/.search"},
        //   E17, igi/AccountService.fetchAccounts: the token user's accounts. Body: a SCIM SearchRequest.
        //   Answer {"totalResults":n,"resources":[SearchAccount...]}
        {"igi.accountCfgs",     "POST", "/igi/v2/agc/accountcfg/.search"},
        //   E18, igi/AccountService.fetchAccountConfig: account configurations. Body: a SCIM SearchRequest.
        //   Answer {"totalResults":n,"resources":[{"id":"1","pwdPolicy_id":1,"pwdPolicy_name":..}]}
        {"igi.changePassword",  "PUT",  "/igi/v2/agc/accounts/{id}/password"},
        //   E19, igi/AccountService.changePassword: one account. Body {"oldPassword":..,"newPassword":..}.
        //   Answer 200 = the account; 400 {"scimType":"WRONG_PASSWORD" | "PWD_MUST_BE_DIFFERENT_LAST_PWDS" |
        //   "PWD_CHARACTER_NOT_VALID"}; 403 {"scimType":"internalError"} (not the user's account).
        {"igi.delegates",       "GET",  "/igi/v2/agc/delegates"},
        //   E20, ui/DelegateListActivity: whom the token user may act as. Answer {"resources":[DelegateData..]}
        {"igi.entitlements",    "GET",  "/igi/v2/agc/delegates/entitlements"},
        //   E21, ui/DelegateListActivity: the delegated entitlements. Answer {"resources":[EntitlementData..]}
        {"igi.actAsSelf",       "GET",  "/igi/v2/security/login/actas"},
        //   E22, ui/DelegateListActivity: back to oneself. Answer: the new session token as text.
        {"isim.accounts",       "GET",  "/itim/rest/accounts"},
        //   I18, app/isim/AccountResponseListener (after /rest/systemusers/me): the session person's
        //   accounts. Answer: JSON array of ISIMAccountModel and header "total". A {person} segment,
        //   if the path gets one, must be the session person's id.
        {"isim.fpAnswers",      "POST", "/itim/rest/password/challengeresponse/{user}"},
        //   ui/FPQuestionAnsActivity, forgot password: check the answers.
        //   Body {"challengeResponses":[{"challenge":..,"response":..}]} (a bare array is read too).
        //   Answer 200 {"transactionid":..,"userName":..} with header CSRFToken; 400 {"id","key",
        //   "severity","text"} when an answer is wrong.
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
