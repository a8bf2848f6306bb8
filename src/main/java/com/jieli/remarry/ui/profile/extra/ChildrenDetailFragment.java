/*
 * Collects sex, age and cohabitation for each child, with one ChildDetailPicker per child built
 * from the count passed in the arguments. Every picker reports to one shared listener, which marks
 * its slot in filledFlags; OK is enabled once every slot is marked. On OK, each picker's values
 * are copied into extraProfile.childDetail and PlanForMarriageFragment is shown.
 */
package com.jieli.remarry.ui.profile.extra;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.ChildDetailPicker;

import java.util.ArrayList;
import java.util.List;

public class ChildrenDetailFragment extends AbsProfileFragment implements
        View.OnClickListener {
    private LinearLayout container;
    private Button okButton;
    /**
     * 此界面多个picker
     */
    private List<ChildDetailPicker> pickers;
    /**
     * 前一个页面传过来的孩子数
     */
    private int childCount;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_children_detail_layout;
    }

    @Override
    public void initViews() {
        super.initViews();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments or the key, childCount stays 0 and no pickers are built.
            childCount = arguments.getInt("children_count", 0);
        }
        LogReporter.sendViewLog(activity, 1032);
    }

    @Override
    public void initData() {
        container = findView(R.id.ll_children_detail);
        okButton = findView(R.id.btn_ok);
    }

    @Override
    public void initListeners() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // pickers and filledFlags are both sized to childCount, so the position i names the same
        // child in each.
        pickers = new ArrayList<>(childCount);
        filledFlags = new boolean[childCount];
        for (int i = 0; i < childCount; i++) {
            ChildDetailPicker picker = (ChildDetailPicker) inflater.inflate(
                    R.layout.layout_child_detail_picker, null);
            // The tag holds the 0-based position i.
            picker.setTag(i);
            //i 从0开始，所以加1
            picker.setTitle(TextUtils.concat("第", String.valueOf(i + 1), "个孩子"));
            picker.setBackgrounds(borderBackground, normalBackground);
            picker.setTextColors(textColor, whiteColor);
            picker.setOnPickStateChangedListener(pickStateListener);
            container.addView(picker);
            pickers.add(picker);
        }
    }

    @Override
    public void initOthers() {
        okButton.setOnClickListener(this);
    }

    private boolean[] filledFlags;

    private ChildDetailPicker.PickStateListener pickStateListener = new ChildDetailPicker.PickStateListener() {
        @Override
        public void onPickStateChanged(int index, int sex, int age, int cohabit) {
            // Flags are never cleared, so OK stays enabled once every picker has reported. With 2
            // children the flags go [true,false] and then [true,true], which enables OK.
            filledFlags[index] = true;
            if (allTrue(filledFlags)) {
                okButton.setEnabled(true);
            }
        }
    };

    /**
     * A null array counts as false, and an empty array returns true.
     */
    private boolean allTrue(boolean[] flags) {
        if (flags != null) {
            for (boolean flag : flags) {
                if (!flag) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Builds one entity per picker in order. index is 1-based, so the first child gets 1.
        List<ChildDetailEntity> entities = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            ChildDetailPicker picker = pickers.get(i);
            ChildDetailEntity entity = new ChildDetailEntity();
            entity.index = i + 1;
            entity.gender = picker.getSex();
            entity.age = picker.getAge();
            entity.cohabit = picker.getCohabit();
            entities.add(entity);
        }
        //包含的孩子信息
        extraProfile.childDetail = entities;
        replaceFragment(PlanForMarriageFragment.class, null);
    }
}
