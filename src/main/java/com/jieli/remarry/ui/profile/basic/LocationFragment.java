/*
 * Lets the user pick a work city from three linked wheels, province, city and district, filled
 * from DictionaryManager. Choosing a province refills the city wheel, and choosing a city either
 * refills the district wheel or hides it when the city has no districts. selectedCityCode holds
 * the district code, or the city code where there is no district, and the confirm button stores it
 * as the profile's work city before moving on to BirthdayFragment. On setup the wheels are
 * preselected from the location the host activity received.
 */
package com.jieli.remarry.ui.profile.basic;

import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundButton;
import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.DistrictItem;
import com.jieli.remarry.entity.ProvinceItem;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.DictionaryManager;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.wheelview.WheelView;

import java.util.List;

public class LocationFragment extends AbsProfileFragment implements View.OnClickListener {

    private WheelView<ProvinceItem> provinceWheel;
    private WheelView<CityItem> cityWheel;
    private WheelView<DistrictItem> districtWheel;

    private CommonBackgroundButton confirmButton;

    /**
     * Code saved on confirm; a district code when a district is chosen, otherwise a city code, and
     * -1 only until the wheels set it.
     */
    private int selectedCityCode = -1;

    /**
     * Reads the location from the host activity, so this fragment must be hosted by
     * BasicProfileActivity or the cast fails.
     */
    private void restoreSelection(List<ProvinceItem> provinceItems) {
        com.baidu.location.BDLocation location = ((BasicProfileActivity) activity).location;

        if (location != null) {
            String provinceName = location.getProvince();
            ProvinceItem matchingProvince = DictionaryManager.getInstance().findProvinceByName(provinceName);
            String cityName = location.getCity();

            CityItem matchingCity = DictionaryManager.getInstance().findCityByProvince(matchingProvince, cityName);

            // Without a matching province the code falls back to the first city of the first
            // province, the same as having no location at all.
            if (matchingProvince != null) {
                provinceWheel.setSelection(provinceItems.indexOf(matchingProvince));
                if (matchingCity != null) {
                    // The city index is looked up within the matched province's own city list,
                    // since that is what the city wheel shows after a province is chosen.
                    cityWheel.setSelection(matchingProvince.cities.indexOf(matchingCity));
                    String districtName = location.getDistrict();
                    DistrictItem district = DictionaryManager.getInstance().findDistrictByName(matchingCity.districts, districtName);
                    if (district != null) {
                        districtWheel.setSelection(matchingCity.districts.indexOf(district));
                        selectedCityCode = district.code;
                    }else {
                        // A matched city whose district is not found hides the district wheel and
                        // uses the city's own code.
                        districtWheel.setVisibility(View.GONE);
                        selectedCityCode = matchingCity.code;
                    }
                }else {
                    // A matched province without a matching city takes the code of that province's
                    // first city; the city wheel is not moved here.
                    selectedCityCode = matchingProvince.cities.get(0).code;
                }
            } else {
                selectedCityCode = provinceItems.get(0).cities.get(0).code;
                provinceWheel.setSelection(0);
            }
        } else {
            // Assumes the province list and its first province's city list are non-empty.
            selectedCityCode = provinceItems.get(0).cities.get(0).code;
            provinceWheel.setSelection(0);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        LogReporter.sendViewLog(activity, 1023);
    }

    @Override
    public void initData() {
        provinceWheel = (WheelView<ProvinceItem>) findView(R.id.wheelView_province);
        cityWheel = (WheelView<CityItem>) findView(R.id.wheelView_city);
        districtWheel = (WheelView<DistrictItem>) findView(R.id.wheelView_district);
        confirmButton = (CommonBackgroundButton) findView(R.id.btn_ok);
    }

    @Override
    public void initListeners() {

        List<ProvinceItem> provinces = DictionaryManager.getInstance().getProvinces();

        provinceWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        provinceWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(activity, 2.5f));
        provinceWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(activity, 5));
        provinceWheel.setTextSize(17);
        provinceWheel.setOffset(2);
        provinceWheel.setItems(provinces);
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<ProvinceItem>() {
            @Override
            public void onSelected(int position, ProvinceItem item) {
                // Each province change resets the city wheel to its first city.
                cityWheel.setItems(item.cities);
                cityWheel.setSelection(0);
            }
        });

        cityWheel.setMinimumWidth(DensityUtils.dpToPx(activity, 80));
        cityWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        cityWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(activity, 2.5f));
        cityWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(activity, 5));
        cityWheel.setTextSize(17);
        cityWheel.setOffset(2);

        // The city and district wheels start with the first province and its first city so they
        // are filled before restoreSelection runs.
        cityWheel.setItems(provinces.get(0).cities);
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<CityItem>() {
            @Override
            public void onSelected(int position, CityItem item) {

                // A city with a null or empty district list has no district step: its own code is
                // used and the district wheel is hidden.
                if (item.districts != null && item.districts.size() != 0) {
                    // Shown again here because an earlier city may have hidden it.
                    districtWheel.setVisibility(View.VISIBLE);
                    districtWheel.setItems(item.districts);
                    districtWheel.setSelection(0);
                }else {
                    selectedCityCode = item.code;
                    districtWheel.setVisibility(View.GONE);
                }
            }
        });

        districtWheel.setMinimumWidth(DensityUtils.dpToPx(activity, 80));
        districtWheel.setSelectorColor(getResources().getColor(R.color.register_base_color));
        districtWheel.setSelectorStrokeWidth(DensityUtils.dpToPx(activity, 2.5f));
        districtWheel.setSelectorVerticalPadding(DensityUtils.dpToPx(activity, 5));
        districtWheel.setTextSize(17);
        districtWheel.setOffset(2);
        districtWheel.setItems(provinces.get(0).cities.get(0).districts);
        districtWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<DistrictItem>() {
            @Override
            public void onSelected(int position, DistrictItem item) {
                selectedCityCode = item.code;
            }
        });

        // Runs after all three listeners are set, so the preselection uses fully configured
        // wheels.
        restoreSelection(provinces);
    }

    @Override
    public void initOthers() {
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_location_layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_ok) {
            // Whatever code the wheels last set is stored, so confirming without touching them
            // keeps the restored or default choice.
            basicProfile.workCity = selectedCityCode;
            replaceFragment(BirthdayFragment.class, null);
        }
    }
}
