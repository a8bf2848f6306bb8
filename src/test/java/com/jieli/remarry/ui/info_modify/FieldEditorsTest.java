/*
 * Robolectric tests that open the profile editor for a new account, open single field editors from
 * its rows, drive each widget with taps, drags and clicks, and check first the row text and then,
 * after saving, the values read back through EditRun.myInfo. The helpers all work on the editor
 * field: field opens a row's editor on top of it, row reads that row's texts, and save taps the
 * editor's operation view and waits for the reload. Each test therefore assigns editor first, then
 * edits fields and confirms each one with EditRun.ok. It calls save last, before reading the
 * stored values.
 */
package com.jieli.remarry.ui.info_modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.ui.info_modify.widget.ProfileButtonLayout;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.widget.GridPickerWrapperLayout;
import com.jieli.remarry.widget.NumberPickerView;
import com.jieli.remarry.widget.RangeSeekBar;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The field editors that ModifyDetailActivity hosts, each driven the way a finger drives it, and
 * the rules of the wheels, the age bar, the sibling counts and the children.
 */
@RunWith(RobolectricTestRunner.class)
public class FieldEditorsTest {

    /**
     * Assigned at the start of every test by EditRun.openEditor; field, row and save dereference
     * it, so they may only run after that assignment.
     */
    private Activity editor;

    /**
     * JUnit pairs the two methods per test: startBackend runs before each test and destroyStarted
     * after it.
     */
    @Before
    public void setUp() {
        AndroidHost.startBackend();
    }

    @After
    public void tearDown() {
        AndroidHost.destroyStarted();
    }

    /**
     * Opens the field editor behind the given row of the current editor and returns its activity;
     * EditRun.ok on that activity brings the edit back to the row.
     */
    private Activity field(int rowId) {
        return EditRun.openField(editor, rowId);
    }

    private String row(int rowId) {
        // All texts under the row are joined through the list's toString, so tests check the
        // result with contains rather than equality.
        return EditRun.texts(editor.findViewById(rowId)).toString();
    }

    /** Taps a vertical wheel (five items high) steps items below its middle, which turns it on by steps. */
    private static void turn(View wheel, int steps) {
        // The wheel is taken as five items tall, with the selected item in the middle band whose
        // centre lies at 2.5 item heights; adding steps moves the tap that many items lower. For
        // steps 1 on a 500 px wheel the tap lands at y = 3.5 * 100 = 350, the centre of the item
        // just below the middle.
        EditRun.tap(wheel, wheel.getWidth() / 2f, (2.5f + steps) * wheel.getHeight() / 5f);
    }

    private void save() {
        // The tap at (5, 5) inside the operation view starts the save; loaded then waits for the
        // editor to reload, so myInfo afterwards reads the stored values.
        EditRun.tap(editor.findViewById(R.id.rl_operation), 5, 5);
        EditRun.loaded(editor);
    }

    @Test
    public void eachKindOfEditorEditsItsFieldAndTheSaveStoresIt() {
        editor = EditRun.openEditor(EditRun.account(1, "小美", true, 0));

        Activity smoking = field(R.id.smoking_item_layout);
        ((ProfileButtonLayout) smoking.findViewById(R.id.profile_button_layout)).getChildAt(1).performClick();
        EditRun.ok(smoking);
        assertTrue(row(R.id.smoking_item_layout).contains("偶尔吸烟"));

        Activity weight = field(R.id.weight_item_layout);
        GridPickerWrapperLayout lines = (GridPickerWrapperLayout) weight.findViewById(R.id.picker_layout);
        // The picker is split into lines, each holding a grid; child 3 is the fourth line, and
        // item 5 of its grid gives 65公斤, saved as weight 65.
        GridView line60 = EditRun.first(lines.getChildAt(3), GridView.class);
        line60.performItemClick(null, 5, 5);
        EditRun.ok(weight);
        assertTrue(row(R.id.weight_item_layout).contains("65公斤"));

        Activity city = field(R.id.work_city_item_layout);
        // One step on the province wheel and one on the district wheel, with the city wheel left
        // at its first entry, give "上海 上海 徐汇区", saved as 10103102.
        turn(city.findViewById(R.id.wheelView_1st), 1);
        turn(city.findViewById(R.id.wheelView_3rd), 1);
        EditRun.ok(city);
        assertTrue(row(R.id.work_city_item_layout).contains("上海 上海 徐汇区"));

        Activity age = field(R.id.other_side_age_desire_item_layout);
        RangeSeekBar bar = (RangeSeekBar) age.findViewById(R.id.range_seek_bar);
        // The bar keeps a 12 dp margin at each end, and values 17 to 89 (72 apart) map linearly
        // onto the track between the margins: x = end + length * (value - 17) / 72. At density 1
        // on a 500 px bar, end is 12, length is 476, and 25 falls at 12 + 476 * 8 / 72 ≈ 64.9.
        float end = 12 * age.getResources().getDisplayMetrics().density;
        float length = bar.getWidth() - 2 * end;
        EditRun.drag(bar, end, bar.getHeight() / 2f, end + length * (25 - 17) / 72f, bar.getHeight() / 2f);
        // The first drag moved the lower thumb from the left end to 25; this one moves the upper
        // thumb from the right end (89) to 40.
        EditRun.drag(bar, end + length, bar.getHeight() / 2f, end + length * (40 - 17) / 72f, bar.getHeight() / 2f);
        EditRun.ok(age);
        assertTrue(row(R.id.other_side_age_desire_item_layout).contains("25-40岁"));

        Activity siblings = field(R.id.sibling_item_layout);
        NumberPickerView olderBrothers = (NumberPickerView) siblings.findViewById(R.id.np_old_brother);
        // Each click on child 2 of the picker adds one, so two clicks give two older brothers,
        // stored in the first slot of brotherSister.
        olderBrothers.getChildAt(2).performClick();
        olderBrothers.getChildAt(2).performClick();
        EditRun.ok(siblings);
        assertTrue(row(R.id.sibling_item_layout).contains("2个哥哥"));

        Activity children = field(R.id.child_item_layout);
        View wheel = children.findViewById(R.id.horizontal_view);
        // A tap three quarters across the horizontal wheel selects two children, and the container
        // then holds one gender picker per child.
        EditRun.tap(wheel, wheel.getWidth() * 0.75f, wheel.getHeight() / 2f);
        LinearLayout pickers = (LinearLayout) children.findViewById(R.id.contain_layout);
        assertEquals(2, pickers.getChildCount());
        pickers.getChildAt(0).findViewById(R.id.btn_sex_man).performClick();
        // The second child is set to woman, and the save stores that as gender 1.
        pickers.getChildAt(1).findViewById(R.id.btn_sex_woman).performClick();
        EditRun.ok(children);
        assertTrue(row(R.id.child_item_layout).contains("有2个孩子"));

        save();
        VisibleData me = EditRun.myInfo();
        assertEquals(2, me.smoking);
        assertEquals(65, me.weight);
        assertEquals(10103102, me.workCity);
        assertEquals(25, me.mateAgeLowerLimit);
        assertEquals(40, me.mateAgeUpperLimit);
        // Only the first slot was changed, so the other three sibling counts save as 0.
        assertEquals(Arrays.asList(2, 0, 0, 0), me.brotherSister);
        assertEquals(2, me.children.size());
        assertEquals(1, me.children.get(1).gender);
    }

    @Test
    public void regionAndOccupationWheelsRestoreTheCodeAndSaveTheDeepestPick() {
        editor = EditRun.openEditor(EditRun.account(0, "老王", true, 0));

        // Born in Guangzhou: the wheels come back on it; Dongguan has no districts, so the city is the value.
        Activity birthplace = field(R.id.native_place_item_layout);
        WheelView<?> provinces = (WheelView<?>) birthplace.findViewById(R.id.wheelView_1st);
        WheelView<?> cities = (WheelView<?>) birthplace.findViewById(R.id.wheelView_2nd);
        assertEquals("广东", provinces.getSelectedItem());
        assertEquals("广州", cities.getSelectedItem());
        // The account's birthplace brings the wheels back to 广东 and 广州; two steps down the city
        // wheel reach a city whose district wheel is hidden, so the city's own code 10104300 is
        // what saves.
        turn(cities, 2);
        assertEquals(View.GONE, birthplace.findViewById(R.id.wheelView_3rd).getVisibility());
        EditRun.ok(birthplace);

        Activity city = field(R.id.work_city_item_layout);
        // Two steps on the province wheel from its default reach 广东; the city and district wheels
        // stay at their first entries, and the saved code 10104101 reopens below as 广州 and 越秀区.
        turn(city.findViewById(R.id.wheelView_1st), 2);
        EditRun.ok(city);

        // No occupation yet: the first town's first zone is the value before any wheel turns.
        Activity occupation = field(R.id.profession_item_layout);
        // A confirm with no turn at all saves occupation 1101 and shows 软件工程师.
        EditRun.ok(occupation);
        assertTrue(row(R.id.profession_item_layout).contains("软件工程师"));

        save();
        VisibleData me = EditRun.myInfo();
        assertEquals(10104300, me.birthplace);
        assertEquals(10104101, me.workCity);
        assertEquals(1101, me.occupation);

        city = field(R.id.work_city_item_layout);
        // The reopened editor selects all three wheels from the saved code, and it shows the
        // district wheel because that code has a district.
        WheelView<?> districts = (WheelView<?>) city.findViewById(R.id.wheelView_3rd);
        assertEquals("广东", ((WheelView<?>) city.findViewById(R.id.wheelView_1st)).getSelectedItem());
        assertEquals("广州", ((WheelView<?>) city.findViewById(R.id.wheelView_2nd)).getSelectedItem());
        assertEquals(View.VISIBLE, districts.getVisibility());
        assertEquals("越秀区", districts.getSelectedItem());

        occupation = field(R.id.profession_item_layout);
        assertEquals("软件工程师", ((WheelView<?>) occupation.findViewById(R.id.wheelView_2nd)).getSelectedItem());
        // One step on the first wheel switches the category, and the second wheel's new selection
        // reads 银行职员.
        turn(occupation.findViewById(R.id.wheelView_1st), 1);
        EditRun.ok(occupation);
        assertTrue(row(R.id.profession_item_layout).contains("银行职员"));
    }

    @Test
    public void ageEndsMeanNoLimitUnsetSiblingsSaveAsZeroAndNoChildrenSaveAnEmptyList() {
        editor = EditRun.openEditor(EditRun.account(1, "小美", true, 0));

        Activity age = field(R.id.other_side_age_desire_item_layout);
        RangeSeekBar bar = (RangeSeekBar) age.findViewById(R.id.range_seek_bar);
        // Before any drag the thumbs sit at the ends 17 and 89, which the editor labels 不限.
        assertEquals(17, bar.getSelectedMinValue());
        assertEquals(89, bar.getSelectedMaxValue());
        assertTrue(AndroidHost.visibleTexts(age).contains("不限"));
        float end = 12 * age.getResources().getDisplayMetrics().density;
        // Only the lower thumb moves, to 30; the upper stays at 89, so the row reads "30岁以上" and
        // the upper limit saves as -1.
        EditRun.drag(bar, end, bar.getHeight() / 2f, end + (bar.getWidth() - 2 * end) * (30 - 17) / 72f, bar.getHeight() / 2f);
        EditRun.ok(age);
        assertTrue(row(R.id.other_side_age_desire_item_layout).contains("30岁以上"));

        // Nothing set (-1 each): confirming at once stores zeros.
        EditRun.ok(field(R.id.sibling_item_layout));
        assertTrue(row(R.id.sibling_item_layout).contains("无"));

        Activity children = field(R.id.child_item_layout);
        LinearLayout pickers = (LinearLayout) children.findViewById(R.id.contain_layout);
        // The list starts with one picker; a tap a quarter across the wheel selects zero children
        // and removes it, and the save then stores an empty children list.
        assertEquals(1, pickers.getChildCount());
        View wheel = children.findViewById(R.id.horizontal_view);
        EditRun.tap(wheel, wheel.getWidth() * 0.25f, wheel.getHeight() / 2f);
        assertEquals(0, pickers.getChildCount());
        EditRun.ok(children);
        assertTrue(row(R.id.child_item_layout).contains("没有孩子"));

        save();
        VisibleData me = EditRun.myInfo();
        assertEquals(30, me.mateAgeLowerLimit);
        assertEquals(-1, me.mateAgeUpperLimit);
        assertEquals(Arrays.asList(0, 0, 0, 0), me.brotherSister);
        assertTrue(me.children.isEmpty());
    }
}
