/*
 * Shared base for the fragments that collect profile answers. initViews reads whether the fragment
 * was opened for modification. Depending on whether the host is BasicProfileActivity or
 * ExtraProfileActivity, it lazily creates the matching static profile entity. It also loads three
 * colours and builds two background drawables, each of them once per instance. createButton uses
 * the bordered drawable to style option buttons, so initViews must run before it. The static
 * entities are shared by every instance, so answers build up across steps until
 * clearProfileEntities drops them. While fromModify is set, replaceFragment does nothing, so no
 * next step opens.
 */
package com.jieli.remarry.ui.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.BackgroundDrawable;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.ui.info_modify.detail_fragment.BaseProfileFragment;
import com.jieli.remarry.ui.profile.basic.BasicProfileActivity;
import com.jieli.remarry.ui.profile.entity.BasicProfileEntity;
import com.jieli.remarry.ui.profile.entity.ExtraProfileEntity;
import com.jieli.remarry.ui.profile.extra.ExtraProfileActivity;

public abstract class AbsProfileFragment extends BaseProfileFragment {

    /**
     * These are static, so one pair of entities is shared by all profile fragments and outlives
     * any single fragment until clearProfileEntities is called.
     */
    protected static BasicProfileEntity basicProfile;
    protected static ExtraProfileEntity extraProfile;

    protected int primaryColor, whiteColor, textColor;
    protected BackgroundDrawable borderBackground;
    protected BackgroundDrawable normalBackground;

    protected boolean fromModify = false;

    /**
     * Margins depend on count and index as they stand. With index 3, count 0 gets a 30dp top
     * margin, count 1 gets 16dp on top, and count 2 gets 16dp on top and bottom. The count == 0
     * test is checked first, so with index 1 the bottom margin is never added.
     */
    protected Button createButton(int count, int index, String title) {
        Button button = new Button(activity);
        button.setGravity(Gravity.CENTER);
        button.setText(title);
        button.setTextColor(getResources().getColor(R.color.color_333333));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setTypeface(null, Typeface.NORMAL);

        // borderBackground is built in initViews, so calling this before initViews dereferences
        // null.
        borderBackground.apply(button);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 45));
        params.leftMargin = DensityUtils.dp2px(activity, 35);
        params.rightMargin = params.leftMargin;
        if (count == 0) {
            params.topMargin = DensityUtils.dp2px(activity, 30);
        } else if (count == index - 1) {
            params.topMargin = DensityUtils.dp2px(activity, 16);
            params.bottomMargin = DensityUtils.dp2px(activity, 16);
        } else {
            params.topMargin = DensityUtils.dp2px(activity, 16);
        }
        button.setLayoutParams(params);

        return button;
    }

    @Override
    protected boolean shouldCreateValues() {
        return false;
    }

    @Override
    protected void replaceFragment(Class<? extends BaseFragment> fragment, Bundle bundle) {
        // When opened for modification, the call is ignored, so saving an answer does not advance
        // to another step.
        if (!fromModify) {
            super.replaceFragment(fragment, bundle);
        }
    }

    @Override
    public void initViews() {
        super.initViews();

        if (getArguments() != null) {
            // A missing key defaults to false, which means normal step-by-step navigation.
            fromModify = getArguments().getBoolean("profile_is_from_modify", false);
        }
        if (activity instanceof BasicProfileActivity) {
            if (basicProfile == null) basicProfile = new BasicProfileEntity();
            String phone = null, password = null;
            Bundle bundle = getArguments();
            if (bundle != null) phone = bundle.getString("phone");
            if (bundle != null) password = bundle.getString("password");
            // Credentials are copied only when both phone and password are non-empty, so a partial
            // pair never overwrites earlier values.
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)){
                basicProfile.phone = phone;
                basicProfile.password = password;
            }
        } else if (activity instanceof ExtraProfileActivity) {
            if (extraProfile == null) extraProfile = new ExtraProfileEntity();
        }
        primaryColor = activity.getResources().getColor(R.color.register_base_color);
        whiteColor = activity.getResources().getColor(R.color.white);
        textColor = activity.getResources().getColor(R.color.color_333333);
        // Each drawable is created only on the first initViews of this instance and reused
        // afterwards, for example when the view is recreated.
        if(borderBackground == null){
            borderBackground = CommonBackgroundFactory.newDrawable()
                    .setShape2(0)
                    .setFillMode2(1)
                    .setStrokeMode2(1)
                    .setStrokeWidth2(DensityUtils.dp2px(activity, 0.5F))
                    .setColorNormal2(activity.getResources().getColor(R.color.transparent))
                    .setColorStroke2(activity.getResources().getColor(R.color.color_909090));
        }
        if(normalBackground == null){
            normalBackground = CommonBackgroundFactory.newDrawable()
                    .setShape2(0)
                    .setFillMode2(1)
                    .setStrokeMode2(0)
                    .setColorNormal2(activity.getResources().getColor(R.color.register_btn_normal_color));
        }

    }

    /**
     * This clears both shared entities, so the next initViews starts each one fresh.
     */
    protected void clearProfileEntities(){
        basicProfile = null;
        extraProfile = null;
    }
}
