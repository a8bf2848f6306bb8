/*
 * Holds the changed and valid flags for one BaseProfileFragment edit, which the fragment sets
 * through its host's notifyChanged and notifyValid. save() reads the fragment's field number,
 * selected value, values map and current value, then calls ProfileSaveView.submit, or
 * onNothingChanged when no change was marked.
 */
package com.jieli.remarry.ui.info_modify.presenter;

import android.content.Context;

import com.jieli.remarry.ui.info_modify.detail_fragment.BaseProfileFragment;
import com.jieli.remarry.ui.info_modify.view.ProfileSaveView;

import java.util.Map;

/**
 * 保存状态处理业务类
 */
public class ProfileSavePresenter {
    private Context context;
    private ProfileSaveView view;
    private BaseProfileFragment fragment;
    private boolean changed = false;
    /**
     * Starts true, so a fragment that never calls notifyValid is always treated as valid.
     */
    private boolean valid = true;//数据是否有效

    public ProfileSavePresenter(Context context, ProfileSaveView saveView,
                                BaseProfileFragment fragment) {
        this.context = context;
        this.view = saveView;
        this.fragment = fragment;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isSavable() {
        return changed && valid;
    }

    public void save() {
        // Only the changed flag is checked here; isSavable is what combines it with validity.
        if (this.changed) {
            int type = fragment.getModifyFrom();
            String value = fragment.getSelectedValue();
            Map<String, String> map = fragment.getValues();
            // Both fragment subclasses overwrite currentValue on each selection, so by save time
            // this usually holds the latest choice rather than the value first loaded.
            String originValue = fragment.getCurrentValue();
            view.submit(type, value, map, originValue);
        } else {
            view.onNothingChanged();
        }
    }
}
