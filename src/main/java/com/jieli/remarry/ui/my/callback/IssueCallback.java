/*
 * Lets a caller hand a view its loaded IssueData and report, as text, whether saving it succeeded
 * or failed.
 */
package com.jieli.remarry.ui.my.callback;

import com.jieli.remarry.entity.IssueData;

/**
 * <strong>提问回调接口</strong><br/>
 */

public interface IssueCallback {
    void bindViews();

    void onIssueLoaded(IssueData issueData);

    void onIssueSaved(String message);

    void onIssueFailed(String errorMsg);
}
