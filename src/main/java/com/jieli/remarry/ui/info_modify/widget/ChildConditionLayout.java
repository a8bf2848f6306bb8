/*
 * Shows a vertical summary of a person's children: a right-aligned line with the child count, then
 * one line per child built from the gender, age and living-with-me labels. setChildDetails
 * rebuilds all lines on each call. setTextColor walks the view tree at the time it is called, so
 * it only recolors lines that already exist.
 */
package com.jieli.remarry.ui.info_modify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;
import com.jieli.remarry.util.ProfileLabels;

import java.util.List;

/**
 * 孩子情况展示控件。
 */
public class ChildConditionLayout extends LinearLayout {
    /**
     * Used to create the TextViews that setChildDetails adds.
     */
    private Context context;


    public ChildConditionLayout(Context context) {
        this(context, null);
    }

    public ChildConditionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ChildConditionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * 通过 Group_：TextView- > TextView,ViewGroup -> 递归
     *
     * @param group     父控件
     * @param colorId   颜色值
     * @param isSetGray 是否设置颜色
     */
    private void applyTextColor(ViewGroup group, int colorId, boolean isSetGray) {
        View child;
        for (int i = 0; i < group.getChildCount(); i++) {
            child = group.getChildAt(i);
            // Only TextViews are recolored; nested ViewGroups are searched recursively, so labels
            // at any depth are reached and other views are left alone.
            if (child instanceof TextView) {
                if (isSetGray) {
                    ((TextView) child).setTextColor(colorId);
                }
            } else if (child instanceof ViewGroup) {
                applyTextColor((ViewGroup) child, colorId, isSetGray);
            }
        }
    }

    /**
     * 禁用状态时将控件内所有TextView设为指定颜色
     */
    public void setTextColor(int colorId) {
        int resId = colorId;
        // The enable color maps to color_606060, but isSetGray is true only for the disable color,
        // so any other id walks the tree without changing a color.
        if (colorId == R.color.profile_item_text_enable) {
            resId = R.color.color_606060;
        }
        applyTextColor(this, getResources().getColor(resId), colorId == R.color.profile_item_text_disable);
    }


    public void setChildDetails(List<ChildDetailEntity> childDetailEntities) {
        // A null list leaves the current lines in place; an empty list still clears them and shows
        // the tips line with a count of 0.
        if (childDetailEntities == null) return;
        removeAllViews();

        TextView tvHasChildTips = new TextView(context);
        tvHasChildTips.setGravity(Gravity.RIGHT);
        tvHasChildTips.setTextColor(getResources().getColor(R.color.profile_item_text_enable));
        String childTips = context.getString(R.string.has_child_count_tips, childDetailEntities.size());
        tvHasChildTips.setText(childTips);

        addView(tvHasChildTips);

        for (ChildDetailEntity entity : childDetailEntities) {
            TextView tvChildDetail = new TextView(context);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Each child line gets a 5dp top margin; the tips line has none.
            params.topMargin = DensityUtils.dp2px(context, 5);
            tvChildDetail.setLayoutParams(params);
            tvChildDetail.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tvChildDetail.setTextColor(getResources().getColor(R.color.color_606060));

            String ageStr = ProfileLabels.getAgeText(context, entity.age);
            // Gender 0 reads as boy and any other value as girl.
            int src = entity.gender == 0 ? R.string.boy : R.string.girl;
            // The parts are joined with two spaces, in order: gender label, age text, then the
            // living-with-me text.
            tvChildDetail.setText(context.getString(src) + "  " + ageStr + "  " + ProfileLabels.getLiveWithMeText(context, entity.cohabit));
            tvChildDetail.setCompoundDrawablePadding(DensityUtils.dp2px(context, 5));

            addView(tvChildDetail);
        }
    }


}
