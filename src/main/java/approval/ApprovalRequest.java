/*
 * Declares the operations one back end offers the screens: sign-in and session calls, account and
 * password calls, and approval work items. Most methods report through the RequestResultListener
 * passed in, while search, fetchRedirectUsers, redirect and sendBack take no listener. The lists
 * are raw. ChangePasswordActivity obtains its implementation from AuthRequestFactory.createRequest
 * for the stored BaseUrl.
 */
package approval;

import com.ibm.security.model.WorkFlowActivity;

import java.util.List;

import api.RequestResultListener;

/**
 * Calls of one back end: com.ibm.security.igi.ApiService for igi, app.isim.IsimClient for isim.
 */
public interface ApprovalRequest {

    void search(String query);

    void fetchRedirectUsers(String workFlowID);

    void syncISIMPasswordPolicy(RequestResultListener callback);

    void logout(RequestResultListener callback);

    void invalidateTokens(RequestResultListener callback);

    void loadAccounts(RequestResultListener callback);

    void loadApprovals(RequestResultListener callback);

    void approve(RequestResultListener callback, List selectedActivities);

    void reject(RequestResultListener callback, List selectedActivities);

    void fetchActivityDetails(RequestResultListener callback, String activityId);

    void redirect(WorkFlowActivity workFlowActivity, String redirectedPersonUid);

    void sendBack(WorkFlowActivity workFlowActivity);

    void authenticate(String userName, String password, String baseUrl, RequestResultListener callback);

    void fetchPasswordRules(RequestResultListener callback, List ids, boolean requestee);

    void changePassword(String oldPassword, String newPassword, List accounts, boolean checkOnly, RequestResultListener callback);
}
