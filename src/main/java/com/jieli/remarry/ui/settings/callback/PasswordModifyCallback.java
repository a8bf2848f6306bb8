/*
 * Callback reporting success, or failure with a message, of a report.
 */
package com.jieli.remarry.ui.settings.callback;

public interface PasswordModifyCallback {
    void onReportSuccess();
    void onReportFailed(String message);
}
