/*
 * Base class for fragments that each edit one profile field. onAttach records the host as either
 * ModifyDetailActivity or ExtraProfileActivity. initViews reads the field number ("modify_from")
 * and its stored value ("current_value") from the arguments and creates the values map. Subclasses
 * then record edits through putValue, setSelectedValue and setCurrentValue. notifyChanged and
 * notifyValid reach the save presenter only when the host is a ModifyDetailActivity.
 * ProfileSavePresenter later reads these fields back through the getters.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jieli.remarry.activity.BasePhotoFragment;
import com.jieli.remarry.ui.info_modify.ModifyDetailActivity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息修改模块基类 Fragment
 */
public abstract class BaseProfileFragment extends BasePhotoFragment {
    /**
     * Only one of these two is set by onAttach; the other stays null for the fragment's lifetime.
     */
    protected ModifyDetailActivity modifyActivity;
    protected ExtraProfileActivity profileActivity;
    //键值对值缓存，用于用户资料修改
    protected Map<String, String> values;

    /**
     * Field number that subclasses switch on to pick arrays and server keys. It is 0 when the
     * argument is absent.
     */
    protected int modifyFrom; //修改来源
    protected String currentValue;
    protected String selectedValue; //获取当前选择的值

    /**
     * Consulted once, in initViews; returning false leaves getValues() returning null.
     */
    protected boolean shouldCreateValues() {
        return true;
    }

    /**
     * 获取当前原始值
     */
    public String getCurrentValue() {
        return currentValue;
    }

    public void putValue(String key, String value) {
        // Entries are dropped while values is null, that is before initViews or when
        // shouldCreateValues() returns false.
        if (values != null) {
            values.put(key, value);
        }
    }

    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    protected void notifyChanged(boolean changed) {
        // With an ExtraProfileActivity host these calls do nothing, so change and validity state
        // is tracked only inside ModifyDetailActivity.
        if (modifyActivity != null) {
            modifyActivity.getSavePresenter().setChanged(changed);
        }
    }

    protected void notifyValid(boolean valid) {
        if (modifyActivity != null) {
            modifyActivity.getSavePresenter().setValid(valid);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ModifyDetailActivity) {
            modifyActivity = (ModifyDetailActivity) context;
        } else if (context instanceof ExtraProfileActivity) {
            profileActivity = (ExtraProfileActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives view recreation, so the layout is inflated once per fragment instance
        // and the same tree is returned afterwards.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        return rootView;
    }

    @Override
    public void initViews() {
        // Absent keys give 0 for modify_from and null for current_value.
        if (getArguments() != null) {
            modifyFrom = getArguments().getInt("modify_from");
            currentValue = getArguments().getString("current_value");
        }
        // A new map is made on each initViews call, so any entries put earlier are discarded.
        if (shouldCreateValues()) {
            values = new HashMap<>();
        }
    }

    public Map<String, String> getValues() {
        return values;
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    public abstract int getLayoutId();

    public int getModifyFrom() {
        return modifyFrom;
    }
}
