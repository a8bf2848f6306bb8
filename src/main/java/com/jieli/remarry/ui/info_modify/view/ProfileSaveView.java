/*
 * Receives the result of ProfileSavePresenter.save: submit with the fragment's edit data, or
 * onNothingChanged.
 */
package com.jieli.remarry.ui.info_modify.view;

import java.util.Map;

public interface ProfileSaveView {
    /** 没有内容修改处理 */
    void onNothingChanged();
    /** 提交保存 */
    void submit(int modifyFrom, String newValue, Map<String, String> others,
                String oldValue);
}
