package com.jieli.remarry.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jieli.remarry.entity.CityItem;
import com.jieli.remarry.entity.ProvinceItem;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The linked province and city wheels of the location and native-place steps: the province wheel
 * picks a province and the city wheel then offers that province's cities.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    private WheelView<ProvinceItem> provinceWheel;
    private WheelView<CityItem> cityWheel;
    private final List<String> citiesReported = new ArrayList<>();
    private final ViewDriver finger = new ViewDriver();

    private static ProvinceItem province(String name, String... cityNames) {
        ProvinceItem province = new ProvinceItem();
        province.name = name;
        province.cities = new ArrayList<>();
        for (String cityName : cityNames) {
            CityItem city = new CityItem();
            city.name = cityName;
            province.cities.add(city);
        }
        return province;
    }

    @Before
    public void setUp() {
        Activity screen = ViewDriver.newScreen();
        List<ProvinceItem> provinces = new ArrayList<>();
        provinces.add(province("北京", "北京"));
        provinces.add(province("广东", "广州", "深圳"));
        provinces.add(province("浙江", "杭州", "宁波"));
        provinces.add(province("江苏", "南京", "苏州"));

        LinearLayout row = new LinearLayout(screen);
        provinceWheel = new WheelView<>(screen);
        cityWheel = new WheelView<>(screen);
        row.addView(provinceWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(cityWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        for (WheelView<?> wheel : new WheelView<?>[]{provinceWheel, cityWheel}) {
            wheel.setTextSize(17);
            wheel.setOffset(2);
        }
        provinceWheel.setItems(provinces);
        cityWheel.setItems(provinces.get(0).cities);
        provinceWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<ProvinceItem>() {
            @Override
            public void onSelected(int selectedIndex, ProvinceItem item) {
                cityWheel.setItems(item.cities);
                cityWheel.setSelection(0);
            }
        });
        cityWheel.setOnWheelViewListener(new WheelView.OnWheelViewListener<CityItem>() {
            @Override
            public void onSelected(int selectedIndex, CityItem item) {
                citiesReported.add(item.name);
            }
        });
        ViewDriver.show(screen, row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** One item's height: the wheel shows five items (two above and below the middle). */
    private float itemHeight(WheelView<?> wheel) {
        return wheel.getHeight() / 5f;
    }

    @Test
    public void draggingTheProvinceWheelUpTwoItemsOffersThatProvincesCities() {
        float x = provinceWheel.getWidth() / 2f;
        float step = itemHeight(provinceWheel);
        finger.drag(provinceWheel, x, 3 * step, x, step);

        assertEquals(2, provinceWheel.getSelectedIndex());
        assertEquals("浙江", provinceWheel.getSelectedItem());
        assertEquals("杭州", cityWheel.getSelectedItem());
        assertEquals("杭州", citiesReported.get(citiesReported.size() - 1));

        // The city wheel now turns within the new province's cities.
        finger.drag(cityWheel, x, 3 * step, x, 2 * step);
        assertEquals("宁波", cityWheel.getSelectedItem());
    }

    @Test
    public void aWheelStopsAtItsFirstAndLastItems() {
        float x = provinceWheel.getWidth() / 2f;
        float step = itemHeight(provinceWheel);
        finger.drag(provinceWheel, x, 4.5f * step, x, 0.5f * step);
        finger.drag(provinceWheel, x, 4.5f * step, x, 0.5f * step);
        assertEquals(3, provinceWheel.getSelectedIndex());
        assertEquals("江苏", provinceWheel.getSelectedItem());

        finger.drag(provinceWheel, x, 0.5f * step, x, 4.5f * step);
        finger.drag(provinceWheel, x, 0.5f * step, x, 4.5f * step);
        assertEquals(0, provinceWheel.getSelectedIndex());
        assertEquals("北京", cityWheel.getSelectedItem());
    }

    @Test
    public void tappingTheItemUnderTheMiddleSelectsIt() {
        float x = provinceWheel.getWidth() / 2f;
        float step = itemHeight(provinceWheel);
        finger.tap(provinceWheel, x, 3.5f * step);
        assertEquals("广东", provinceWheel.getSelectedItem());
        assertEquals("广州", cityWheel.getSelectedItem());
    }
}
