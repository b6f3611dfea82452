/*
 * Handles the delegate entitlement fetch result for DelegateListActivity. After hiding progress,
 * on success it attaches each returned EntitlementData to every delegate whose delegator id equals
 * the entitlement's represented id and sets a new adapter over the activity's delegates; on error
 * it hands the exception to DelegateListActivity.handleFetchError. Either way it then sets a fresh
 * adapter and shows the list when delegates has entries, or the empty view when it has none.
 */
package com.ibm.security.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import com.ibm.security.model.DelegateLiveData;
import com.ibm.security.model.EntitlementData;

import java.util.ArrayList;
import java.util.List;

public final class DelegateListObserver implements Observer {
    public final DelegateListCallback host;

    public DelegateListObserver(DelegateListCallback callback) {
        this.host = callback;
    }

    @Override
    public void onChanged(Object o) {
        DelegateLiveData delegateLiveData = (DelegateLiveData) o;
        host.activity.hideProgress();
        if (delegateLiveData.getException() == null) {
            List<EntitlementData> entitlementDataList = (List<EntitlementData>) delegateLiveData.getSuccessObj();
            // Every delegate is compared with every entitlement, so one entitlement goes to each
            // delegate whose getIdPersonDelegator matches its represented id; 3 delegates and 5
            // entitlements make 15 comparisons.
            for (int i = 0; i < host.activity.delegates.size(); i++)
                for (int j = 0; j < entitlementDataList.size(); j++)
                    if (host.activity.delegates.get(i).getIdPersonDelegator() == entitlementDataList.get(j).getEntitlement().getRepresented_id()) {
                        // A delegate without a list gets a new one holding this entitlement;
                        // otherwise the entitlement is appended to the list it already has.
                        if (host.activity.delegates.get(i).getEntitlementList() == null) {
                            List<EntitlementData> list = new ArrayList<>();
                            list.add(entitlementDataList.get(j));
                            host.activity.delegates.get(i).setEntitlements(list);
                        } else {
                            List<EntitlementData> entitlementList = host.activity.delegates.get(i).getEntitlementList();
                            entitlementList.add(entitlementDataList.get(j));
                            host.activity.delegates.get(i).setEntitlements(entitlementList);
                        }
                    }
            host.activity.delegateAdapter = new DelegateListAdapter(host.activity, host.activity.delegates, host.activity);
            host.activity.delegateList.setAdapter(host.activity.delegateAdapter);
        } else {
            DelegateListActivity.handleFetchError(host.activity, delegateLiveData.getException());
        }
        host.activity.delegateAdapter = new DelegateListAdapter(host.activity, host.activity.delegates, host.activity);
        host.activity.delegateList.setAdapter(host.activity.delegateAdapter);
        if (host.activity.delegates != null && host.activity.delegates.size() > 0) {
            host.activity.emptyView.setVisibility(View.GONE);
            host.activity.delegateList.setVisibility(View.VISIBLE);

        } else {
            host.activity.emptyView.setVisibility(View.VISIBLE);
            host.activity.delegateList.setVisibility(View.GONE);
        }
    }
}
