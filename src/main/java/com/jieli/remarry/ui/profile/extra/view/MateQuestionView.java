package com.jieli.remarry.ui.profile.extra.view;

import com.jieli.remarry.entity.IssueData;

/**
 * issueData view
 */
public interface MateQuestionView {
    /**
     * 显示issueData
     * @param data issueData
     */
    void showIssueData(IssueData data);

    /**
     * 显示出错提示
     * @param message 错误提示
     */
    void showError(String message);
}
