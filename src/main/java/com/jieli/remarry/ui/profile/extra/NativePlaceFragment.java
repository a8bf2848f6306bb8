/*
 * Lets the user pick a birthplace from three linked wheels of provinces, cities and districts
 * taken from DictionaryManager. initListeners styles the wheels alike and fills each one from the
 * first entry of the level above. The listeners then refill lower wheels as the user scrolls, hide
 * the district wheel for cities with no districts, and record the chosen city or district code in
 * birthplaceId. On OK the code is posted as a TypedPayload when GuideProfileActivity hosts the
 * fragment. Otherwise it is stored in extraProfile before the move to HasChildrenFragment.
 */
package com.jieli.remarry.ui.profile.extra;

import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.DistrictItem;
import com.jieli.remarry.entity.ProvinceItem;
import com.jieli.remarry.event.TypedPayload;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.ui.profile.GuideProfileActivity;
import com.jieli.remarry.util.DictionaryManager;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class NativePlaceFragment extends AbsProfileFragment implements View.OnClickListener {
    /**
     * This code is sent on OK if no wheel listener has changed it. It is replaced by a city code
     * when the city has no districts, and otherwise by a district code.
     */
    private int birthplaceId = 10102001;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_location_layout;
    }

    @Override
    public void initViews() {
        super.initViews();

        LogReporter.sendViewLog(activity, 1078);
    }

    private TextView titleView;
    private WheelView<ProvinceItem> provinceWheel;
    private WheelView<CityItem> cityWheel;
    private WheelView<DistrictItem> districtWheel;
    private CommonBackgroundButton okButton;

    @Override
    public void initData() {
        titleView = (TextView) findView(R.id.tv_title);
        provinceWheel = (WheelView) findView(R.id.wheelView_province);
        cityWheel = (WheelView) findView(R.id.wheelView_city);
        districtWheel = (WheelView) findView(R.id.wheelView_district);

        okButton = (CommonBackgroundButton) findView(R.id.btn_ok);
    }

    @Override
    public void initListeners() {
        titleView.setText(R.string.native_place);

        // The initial fills read index 0 of the provinces and of that province's cities, so the
        // dictionary must hold at least one province with at least one city.
        final List<ProvinceItem> provinces = DictionaryManager.getInstance().getProvinces();
        provinceWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        provinceWheel.setSelectorStrokeWidth(DensityUtils.dipToPx(activity, 2.5f));
        provinceWheel.setSelectorVerticalPadding(DensityUtils.dipToPx(activity, 5));
        provinceWheel.setTextSize(17);
        provinceWheel.setOffset(2);
        provinceWheel.setItems(provinces);
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<ProvinceItem>() {
            @Override
            public void onSelected(int position, ProvinceItem item) {
                // Refills the cities for the new province and selects the first; only the city and
                // district listeners change the district wheel or birthplaceId.
                cityWheel.setItems(item.cities);
                cityWheel.setSelection(0);
            }
        });

        cityWheel.setMinimumWidth(DensityUtils.dipToPx(activity, 80));
        cityWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        cityWheel.setSelectorStrokeWidth(DensityUtils.dipToPx(activity, 2.5f));
        cityWheel.setSelectorVerticalPadding(DensityUtils.dipToPx(activity, 5));
        cityWheel.setTextSize(17);
        cityWheel.setOffset(2);
        cityWheel.setItems(provinces.get(0).cities);
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<CityItem>() {
            @Override
            public void onSelected(int position, CityItem item) {
                // A city with a null or empty district list is itself the birthplace, so its code
                // is taken and the district wheel hidden. Otherwise the district wheel is shown
                // and reset to its first entry, and the code comes from the district listener.
                if (item.districts == null || item.districts.size() == 0) {
                    birthplaceId = item.code;
                    districtWheel.setVisibility(View.GONE);
                } else {
                    districtWheel.setVisibility(View.VISIBLE);
                    districtWheel.setItems(item.districts);
                    districtWheel.setSelection(0);
                }
            }
        });

        districtWheel.setMinimumWidth(DensityUtils.dipToPx(activity, 80));
        districtWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        districtWheel.setSelectorStrokeWidth(DensityUtils.dipToPx(activity, 2.5f));
        districtWheel.setSelectorVerticalPadding(DensityUtils.dipToPx(activity, 5));
        districtWheel.setTextSize(17);
        districtWheel.setOffset(2);
        districtWheel.setItems(provinces.get(0).cities.get(0).districts);
        districtWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<DistrictItem>() {
            @Override
            public void onSelected(int position, DistrictItem item) {
                // A district code overwrites any city code, so the most recently chosen level
                // decides what OK sends.
                birthplaceId = item.code;
            }
        });
        // Applies the city listener's hiding rule to the first city, which is shown before any
        // scroll.
        if (provinces.get(0).cities.get(0).districts == null || provinces.get(0).cities.get(0).districts.isEmpty()) {
            districtWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void initOthers() {
        okButton.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_ok:
                // In the guide the birthplace goes to GuideProfileActivity, which saves it.
                if (activity instanceof GuideProfileActivity) {
                    // The guide's event carries the code; the fragment neither navigates nor
                    // writes extraProfile on this path.
                    EventBus.getDefault().post(new TypedPayload(1, birthplaceId));
                    break;
                }
                // Outside the guide, the code is kept in the shared profile before the next step.
                extraProfile.birthplace = birthplaceId;
                replaceFragment(HasChildrenFragment.class, null);
                break;
        }
    }
}
