/*
 * Shows up to three linked WheelView pickers for one profile field, chosen by the integer
 * modifyFrom. Modes 9 and 28 pick a province, a city and an optional district from the
 * DictionaryManager regions. Mode 11 picks an occupation group and an entry within it, and mode 23
 * picks a pair of values in steps of 1000 from 1000 to 50000. initListeners styles and fills the
 * wheels and then restores the saved value through restoreSelections, so it needs the views looked
 * up in initData and the dictionary fetched in initViews. initOthers installs selection listeners
 * that refill the lower wheels when an upper one changes, and report the choice through
 * setSelectedValue, putValue and setCurrentValue.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.support.v4.widget.Space;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.DistrictItem;
import com.jieli.remarry.entity.ProvinceItem;
import com.jieli.remarry.entity.TownItem;
import com.jieli.remarry.entity.ZoneItem;
import com.jieli.remarry.util.DictionaryManager;
import com.jieli.remarry.util.ProfileLabels;
import com.jieli.remarry.widget.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ProfileWheelViewFragment extends BaseProfileFragment {
    private WheelView wheelViewFirst;
    private WheelView wheelViewSecond;
    private WheelView wheelViewThird;
    private Space spaceFirst;
    private Space spaceSecond;
    /**
     * Set in initViews and read whenever the wheels are filled, refilled or restored.
     */
    private DictionaryManager dataHolder;

    /**
     * @param start 起始值
     * @param end   结束值
     * @return 从起始值按千递增到结束值的集合
     */
    private List<Integer> createThousandStepList(int start, int end) {
        // Rejects a reversed range or a start below 1000. Otherwise it adds start and steps by
        // 1000 until the next value would pass end, so (1000, 3500) yields [1000, 2000, 3000].
        if (end < start || start < 1000) {
            throw new RuntimeException("params error");
        }
        List<Integer> ret = new ArrayList<Integer>();
        while (start <= end) {
            ret.add(start);
            start += 1000;
        }
        return ret;
    }

    /**
     * 恢复上次状态
     */
    private void restoreSelections() {
        // With a saved code, walks its dictionary path to re-select the wheels. Without one, picks
        // the first entry and writes it out so the field still gets a value.
        if (!TextUtils.isEmpty(currentValue)) {
            try {
                // A non-numeric value throws NumberFormatException, which is caught below and
                // leaves the wheels on the entries that initListeners seeded.
                int currCode = Integer.parseInt(currentValue);
                List<ProvinceItem> provinces;
                List<TownItem> towns;
                switch (modifyFrom) {
                    case 9:
                    case 28:
                        // Wheel indexes sit at the even positions of the returned array: positions
                        // 0, 2 and 4 give the province, city and district indexes used below.
                        String[] current = ProfileLabels.findRegionPath(currCode);
                        provinces = dataHolder.getProvinces();
                        if (current == null) return;
                        // Six or more entries mean a district level. The second and third wheels
                        // are refilled from the chosen province and city before their selections
                        // are set, so each index applies to the matching list.
                        if (current.length >= 6) {//三级
                            int ps = Integer.parseInt(current[0]);
                            int cs = Integer.parseInt(current[2]);
                            int ds = Integer.parseInt(current[4]);
                            wheelViewFirst.setSelection(ps);
                            List<CityItem> cities = provinces.get(ps).cities;
                            wheelViewSecond.setItems(cities);
                            wheelViewSecond.setSelection(cs);
                            wheelViewThird.setItems(cities.get(cs).districts);
                            wheelViewThird.setSelection(ds);
                            wheelViewThird.setVisibility(View.VISIBLE);
                        } else if (current.length > 3) {//二级联动效果
                            int ps = Integer.parseInt(current[0]);
                            int cs = Integer.parseInt(current[2]);
                            wheelViewFirst.setSelection(ps);
                            wheelViewSecond.setItems(provinces.get(ps).cities);
                            wheelViewSecond.setSelection(cs);
                        } else if (current.length > 0) {
                            int ps = Integer.parseInt(current[0]);
                            wheelViewFirst.setSelection(ps);
                            wheelViewSecond.setItems(provinces.get(ps).cities);
                        }
                        break;
                    case 11:
                        towns = dataHolder.getOccupations();
                        // Occupation paths use the same layout: position 0 holds the group index
                        // and position 2 the entry index.
                        String[] currentOcCode = ProfileLabels.findOccupationPath(currCode);
                        if (currentOcCode != null) {
                            int ps;
                            int cs;
                            if (currentOcCode.length > 3) {
                                ps = Integer.parseInt(currentOcCode[0]);
                                cs = Integer.parseInt(currentOcCode[2]);
                                wheelViewFirst.setSelection(ps);
                                wheelViewSecond.setItems(towns.get(ps).zones);
                                wheelViewSecond.setSelection(cs);
                            } else if (currentOcCode.length > 0) {
                                ps = Integer.parseInt(currentOcCode[0]);
                                wheelViewFirst.setSelection(ps);
                                wheelViewSecond.setItems(towns.get(ps).zones);
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                // Parse and index failures are only logged, and the wheels keep whatever they
                // already show.
                e.printStackTrace();
            }
        } else {
            // Marks the field changed even though the user has not scrolled, because a default
            // value is written below.
            notifyChanged(true);
            switch (modifyFrom) {
                case 9:
                case 28:
                    // Defaults to the first city of the first province. The value is stored under
                    // workCity for mode 9 and birthplace for mode 28.
                    ProvinceItem p = dataHolder.getProvinces().get(0);
                    CityItem c = p.cities.get(0);
                    setSelectedValue(p.name + " " + c.name);
                    putValue(
                            modifyFrom == 9 ?
                                    "workCity" : "birthplace",
                            String.valueOf(c.code));
                    setCurrentValue(String.valueOf(c.code));
                    break;
                case 11:
                    TownItem t = dataHolder.getOccupations().get(0);
                    String townName = t.name;
                    // A group with no zones is stored under its own code instead of a zone code.
                    if (t.zones.size() > 0) {
                        String zoneName = t.zones.get(0).name;
                        int code = t.zones.get(0).code;
                        setSelectedValue(zoneName);
                        putValue("occupation", String.valueOf(code));
                        setCurrentValue(String.valueOf(code));
                        wheelViewSecond.setSelection(0);
                    } else {
                        setSelectedValue(townName);
                        putValue("occupation", String.valueOf(t.code));
                        setCurrentValue(String.valueOf(t.code));
                    }
                    break;
            }
        }
    }

    /**
     * Gives the first two wheels the same look: an 80dp minimum width, a 2.5dp selector stroke,
     * 5dp padding, text size 17 and offset 2. The third wheel is styled only in the region modes,
     * and mode 23 matches no case here.
     */
    private void configureWheels() {
        wheelViewFirst.setMinimumWidth(DensityUtils.dpToPx(activity, 80f));
        wheelViewFirst.setSelectorColor(getResources().getColor(R.color.register_base_color));
        wheelViewFirst.setSelectorStrokeWidth(DensityUtils.dpToPx(activity, 2.5f));
        wheelViewFirst.setSelectorVerticalPadding(DensityUtils.dpToPx(activity, 5f));
        wheelViewFirst.setTextSize(17);
        wheelViewFirst.setOffset(2);
        wheelViewSecond.setMinimumWidth(DensityUtils.dpToPx(activity, 80f));
        wheelViewSecond.setSelectorColor(getResources().getColor(R.color.register_base_color));
        wheelViewSecond.setSelectorStrokeWidth(DensityUtils.dpToPx(activity, 2.5f));
        wheelViewSecond.setSelectorVerticalPadding(DensityUtils.dpToPx(activity, 5f));
        wheelViewSecond.setTextSize(17);
        wheelViewSecond.setOffset(2);
        switch (modifyFrom) {
            case 9:
            case 28:
                wheelViewThird.setMinimumWidth(DensityUtils.dpToPx(activity, 80f));
                wheelViewThird.setSelectorColor(getResources().getColor(R.color.register_base_color));
                wheelViewThird.setSelectorStrokeWidth(DensityUtils.dpToPx(activity, 2.5f));
                wheelViewThird.setSelectorVerticalPadding(DensityUtils.dpToPx(activity, 5f));
                wheelViewThird.setTextSize(17);
                wheelViewThird.setOffset(2);
                // Hidden until a city that has districts is selected, or until a three-level path
                // is restored.
                wheelViewThird.setVisibility(View.GONE);
                break;
            case 11:
                // The casts require the wheels to sit in a LinearLayout, otherwise a
                // ClassCastException is thrown. Wrap-content widths let the two occupation wheels
                // size to their text.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) wheelViewFirst.getLayoutParams();
                lp1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wheelViewFirst.setLayoutParams(lp1);
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) wheelViewSecond.getLayoutParams();
                lp2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                wheelViewSecond.setLayoutParams(lp2);
                wheelViewThird.setVisibility(View.GONE);
                // The second spacer is hidden along with the unused third wheel.
                spaceSecond.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Cached so that initListeners and the selection listeners can read provinces and
        // occupations.
        dataHolder = DictionaryManager.getInstance();
    }

    @Override
    public void initData() {
        wheelViewFirst = (WheelView) findView(R.id.wheelView_1st);
        wheelViewSecond = (WheelView) findView(R.id.wheelView_2nd);
        wheelViewThird = (WheelView) findView(R.id.wheelView_3rd);
        spaceFirst = (Space) findView(R.id.space_1);
        spaceSecond = (Space) findView(R.id.space_2);
    }

    @Override
    public void initListeners() {
        // Styling runs first so that restoreSelections can later override the GONE visibility and
        // show the third wheel for a three-level path.
        configureWheels();
        switch (modifyFrom) {
            case 9:
            case 28:
                List<ProvinceItem> ps = dataHolder.getProvinces();
                // The lower wheels are seeded from the first province and its first city, so they
                // have items before restoreSelections replaces them.
                wheelViewFirst.setItems(ps);
                List<CityItem> cs = ps.get(0).cities;
                wheelViewSecond.setItems(cs);
                wheelViewThird.setItems(cs.get(0).districts);
                restoreSelections();
                break;
            case 11:
                List<TownItem> towns = dataHolder.getOccupations();
                wheelViewFirst.setItems(towns);
                wheelViewSecond.setItems(towns.get(0).zones);
                restoreSelections();
                break;
            case 23:
                // Both wheels list 1000 to 50000, which is 50 values. No saved value is restored
                // in this mode.
                wheelViewFirst.setItems(createThousandStepList(1000, 50000));
                wheelViewSecond.setItems(createThousandStepList(1000, 50000));
                break;
        }
    }

    @Override
    public void initOthers() {
        // Picking an item on the first wheel rebuilds the second wheel's list from that item.
        wheelViewFirst.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, Object item) {
                notifyChanged(true);
                switch (modifyFrom) {
                    case 9:
                    case 28:
                        ProvinceItem p = (ProvinceItem) item;
                        wheelViewSecond.setItems(p.cities);
                        // Resetting to index 0 keeps the city selection inside the new list, which
                        // may be shorter.
                        wheelViewSecond.setSelection(0);
                        break;
                    case 11:
                        TownItem t = (TownItem) item;
                        wheelViewSecond.setItems(t.zones);
                        String townName = t.name;
                        // Mirrors the default in restoreSelections: the first zone is written at
                        // once, or the group's own code when the group has no zones.
                        if (t.zones.size() > 0) {
                            String zoneName = t.zones.get(0).name;
                            int code = t.zones.get(0).code;
                            setSelectedValue(zoneName);
                            putValue("occupation", String.valueOf(code));
                            setCurrentValue(String.valueOf(code));
                            wheelViewSecond.setSelection(0);
                        } else {
                            setSelectedValue(townName);
                            putValue("occupation", String.valueOf(t.code));
                            setCurrentValue(String.valueOf(t.code));
                        }
                        break;
                    case 23:
                        int val = (Integer) item;
                        // Limits the second wheel to values from the chosen one upward, so the
                        // upper bound can't fall below the lower. Picking 3000 gives [3000 …
                        // 50000], and the label reads 3000-3000 because the list starts at val.
                        List<Integer> newList = createThousandStepList(val, 50000);
                        int v = newList.get(0);
                        setSelectedValue(val + "-" + v);
                        wheelViewSecond.setItems(newList);
                        break;
                }
            }
        });
        wheelViewSecond.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, Object item) {
                notifyChanged(true);
                // Both labels are read back as strings from the wheels to build the display text.
                String p = wheelViewFirst.getSelectedItem();
                String c = wheelViewSecond.getSelectedItem();
                switch (modifyFrom) {
                    case 9:
                    case 28:
                        CityItem city = (CityItem) item;
                        // A city without districts is the final choice, so its code is stored and
                        // the third wheel hidden. Otherwise the third wheel's listener writes the
                        // value.
                        if (city.districts == null || city.districts.size() == 0) {
                            wheelViewThird.setVisibility(View.GONE);
                            int code = city.code;
                            setSelectedValue(p + " " + c);
                            putValue(
                                    modifyFrom == 9 ?
                                            "workCity" : "birthplace",
                                    String.valueOf(code));
                            setCurrentValue(String.valueOf(code));
                        } else {
                            wheelViewThird.setVisibility(View.VISIBLE);
                        }
                        // Refilled in both branches, so the district list always belongs to the
                        // current city.
                        wheelViewThird.setItems(city.districts);
                        wheelViewThird.setSelection(0);
                        break;
                    case 11:
                        ZoneItem zone = (ZoneItem) item;
                        int code = zone.code;
                        setSelectedValue(c);
                        putValue("occupation", String.valueOf(code));
                        setCurrentValue(String.valueOf(code));
                        break;
                    case 23:
                        // Mode 23 only updates the display label here and calls neither putValue
                        // nor setCurrentValue.
                        setSelectedValue(p + "-" + c);
                        break;
                }
            }
        });
        wheelViewThird.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, Object item) {
                notifyChanged(true);
                String p = wheelViewFirst.getSelectedItem();
                String c = wheelViewSecond.getSelectedItem();
                String d = wheelViewThird.getSelectedItem();
                DistrictItem district = (DistrictItem) item;
                // Writes nothing when the district label is empty. The value is stored under
                // workCity for mode 9 and under birthplace for any other mode.
                if (!TextUtils.isEmpty(d)) {
                    setSelectedValue(p + " " + c + " " + d);
                    putValue(modifyFrom == 9 ? "workCity" : "birthplace", String.valueOf(district.code));
                    setCurrentValue(String.valueOf(district.code));
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_wheel_view_layout;
    }
}
