/*
 * Drives BasicProfileActivity under Robolectric one step at a time. openBasicProfile registers and
 * verifies a fresh phone through RegisterService, then starts the activity. waitStep polls until
 * the newest fragment has the expected type and a view, and tap and tapCell click and then let the
 * app run briefly. Answers are read from MyService after login, or mid-flow by reflection from the
 * static basicProfile field of AbsProfileFragment, which setUp clears. Location tests steer the
 * location helper through system properties, and tearDown clears them.
 */
package com.jieli.remarry.ui.profile.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.network.retrofit.RetrofitClient;
import com.jieli.remarry.retrofit.services.MyService;
import com.jieli.remarry.retrofit.services.RegisterService;
import com.jieli.remarry.ui.my.entity.MyInfo;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.widget.gridpicker.GridAdapter;
import com.jieli.remarry.widget.gridpicker.GridDatePicker;
import com.jieli.remarry.widget.gridpicker.GridPicker;
import com.jieli.remarry.widget.wheelview.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.backend.BackendServer;

/**
 * The basic-profile job: once the phone is verified the app opens BasicProfileActivity, whose
 * steps (sex, marital status, work city, birthday, height, education, income, nickname) each store
 * the answer and move on; the nickname step registers the profile and logs in. Then the rules the
 * steps rest on: the work city starts from where the location helper puts the user, the birthday
 * tabs, the height rows.
 */
@RunWith(RobolectricTestRunner.class)
public class BasicProfileTest {

    /**
     * tearDown clears all four keys after every test, so one test's location cannot reach the next
     * one.
     */
    private static final String[] LOCATION_KEYS = {"remarry.location.type", "remarry.location.province",
            "remarry.location.city", "remarry.location.district"};

    /**
     * Set by openBasicProfile; later code uses it for the fragment manager, the back button and
     * resources.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        AndroidHost.startBackend();
        // The steps share one static profile; a new flow starts without answers.
        Field shared = AbsProfileFragment.class.getDeclaredField("basicProfile");
        // setAccessible lets the test write the field whatever its declared access; null is
        // written because the field is static.
        shared.setAccessible(true);
        shared.set(null, null);
    }

    @After
    public void tearDown() {
        for (String key : LOCATION_KEYS) System.clearProperty(key);
        AndroidHost.destroyStarted();
    }

    /** A phone verified as the register screens leave it, and the profile screen they then open. */
    private void openBasicProfile(String phone) {
        RegisterService service = RetrofitClient.create2(AndroidHost.app(), RegisterService.class);
        // The register and verify calls must both succeed before the screen opens; verification
        // uses the SMS code BackendServer recorded for this phone.
        assertFalse(service.phoneRegister(phone, "secret12").toBlocking().single().isError);
        assertFalse(service.phoneVerify(phone, BackendServer.lastSmsCode(phone)).toBlocking().single().isError);
        Intent intent = new Intent(AndroidHost.app(), BasicProfileActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("password", "secret12");
        activity = AndroidHost.start(intent);
        // Gives the activity time to attach its first step before any waitStep looks for it.
        AndroidHost.runFor(50);
    }

    private Fragment current() {
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // The step on top is the last fragment the manager lists; with no fragments, get(-1)
        // throws.
        return fragments.get(fragments.size() - 1);
    }

    private <T extends Fragment> T waitStep(final Class<T> type) {
        boolean shown = AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is checked as well, because a fragment that has been added but has no
                // view yet would make tap fail on findViewById.
                return type.isInstance(current()) && current().getView() != null;
            }
        }, 5000);
        // On timeout the message names both the expected step and the one actually on top.
        assertTrue(type.getSimpleName() + " shown, not " + current(), shown);
        return type.cast(current());
    }

    private static void tap(View view) {
        view.performClick();
        // Twenty milliseconds lets click handlers and posted step changes run before the next
        // lookup.
        AndroidHost.runFor(20);
    }

    private static void tap(Fragment step, int id) {
        tap(step.getView().findViewById(id));
    }

    private static List<GridView> grids(View root) {
        List<GridView> found = new ArrayList<>();
        collect(root, GridView.class, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // The search is depth-first, and a matching view is not searched further, so a match
        // nested inside another match is not collected.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Taps the cell showing value in the first grid that has it. */
    private static void tapCell(View root, int value) {
        for (GridView grid : grids(root)) {
            GridAdapter<?> adapter = (GridAdapter<?>) grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                // Cells are compared as Integer values, so only grids whose items are Integers can
                // match.
                if (Integer.valueOf(value).equals(adapter.getItem(i))) {
                    grid.performItemClick(grid.getChildAt(i), i, i);
                    AndroidHost.runFor(20);
                    return;
                }
            }
        }
        // Fails when no grid in the tree holds the value; for example, a day the month lacks has
        // no cell.
        throw new AssertionError("no cell " + value);
    }

    private void toLocationStep() {
        // Choosing a man here is why the height step later opens at the 160 row.
        tap(waitStep(SexFragment.class), R.id.imgBtn_sex_man);
        tap(waitStep(MarriageStatusFragment.class), R.id.btn_divorce);
    }

    private void birthdayAndOn() {
        // Picks 1975-03-21; each pick opens the next tab, and the day pick ends the step.
        BirthdayFragment birthday = waitStep(BirthdayFragment.class);
        tapCell(birthday.getView(), 1975);
        tapCell(birthday.getView(), 3);
        tapCell(birthday.getView(), 21);
    }

    @Test
    public void everyStepStoresItsAnswerAndTheNicknameStepRegistersAndLogsIn() {
        // A phone that has not been used in this backend yet, so registration succeeds.
        String phone = AndroidHost.newPhone();
        openBasicProfile(phone);

        tap(waitStep(SexFragment.class), R.id.imgBtn_sex_woman);
        tap(waitStep(MarriageStatusFragment.class), R.id.btn_widow);
        // The default location: 广东省 广州市 天河区.
        tap(waitStep(LocationFragment.class), R.id.btn_ok);
        birthdayAndOn();
        // 163 lies in the 160 row, so tapCell finds it there.
        tapCell(waitStep(HeightFragment.class).getView(), 163);
        // Child 0 of each option list is the layout's own; the options follow.
        tap(((LinearLayout) waitStep(EducationFragment.class).getView().findViewById(R.id.ll_education)).getChildAt(4));
        tap(((LinearLayout) waitStep(IncomeFragment.class).getView().findViewById(R.id.ll_income)).getChildAt(3));

        NicknameFragment nickname = waitStep(NicknameFragment.class);
        final EditText field = (EditText) nickname.getView().findViewById(R.id.edt_nickname);
        Button complete = (Button) nickname.getView().findViewById(R.id.btn_complete);
        // Polls because the offered nickname is filled in after the step opens.
        assertTrue("a random nickname is offered", AndroidHost.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.getText().length() > 0;
            }
        }, 5000));
        String offered = field.getText().toString();
        tap(nickname, R.id.btn_random);
        assertNotEquals(offered, field.getText().toString());
        // An empty or blank nickname cannot be sent.
        field.setText("   ");
        assertFalse(complete.isEnabled());
        // Text with letters around its spaces enables the button; the stored nickname is checked
        // without the spaces.
        field.setText(" 秋月 ");
        assertTrue(complete.isEnabled());
        tap(complete);

        // Completing the nickname step registers and logs in, which is what brings up
        // MainActivity.
        AndroidHost.follow(MainActivity.class, 10000);
        // Choosing woman on the first step stores gender 1.
        assertEquals(1, AccountManager.getInstance().getAccount().gender);
        assertEquals("秋月", AccountManager.getInstance().getAccount().nickName);
        MyInfo info = RetrofitClient.create2(AndroidHost.app(), MyService.class).getRemarryMyInfo().toBlocking().single().data;
        assertEquals("秋月", info.nickname);
        assertEquals(4, info.maritalStatus);
        assertEquals(10104102, info.workCity);
        // The age is computed from today's date, so the expected value stays right as years pass.
        assertEquals(Period.between(LocalDate.of(1975, 3, 21), LocalDate.now()).getYears(), info.age);
        assertEquals(163, info.height);
        assertEquals(activity.getResources().getIntArray(R.array.education_value)[3], info.education);
        assertEquals(activity.getResources().getIntArray(R.array.register_salary_value)[2], info.salary);
    }

    @Test
    public void theWorkCityWheelsStartWhereTheLocationHelperPutsTheUser() {
        // A district the dictionary knows: all three wheels turn to it.
        System.setProperty("remarry.location.province", "浙江省");
        System.setProperty("remarry.location.city", "宁波市");
        System.setProperty("remarry.location.district", "鄞州区");
        openBasicProfile(AndroidHost.newPhone());
        toLocationStep();
        LocationFragment location = waitStep(LocationFragment.class);
        // The province and city wheels show names without their suffix, while the district wheel
        // shows the full name.
        assertEquals("浙江", wheel(location, R.id.wheelView_province).getSelectedItem());
        assertEquals("宁波", wheel(location, R.id.wheelView_city).getSelectedItem());
        assertEquals("鄞州区", wheel(location, R.id.wheelView_district).getSelectedItem());
        tap(location, R.id.btn_ok);
        waitStep(BirthdayFragment.class);
        assertEquals(10105202, answer("workCity"));
        // Going back reopens LocationFragment, while the stored workCity stays in the shared
        // profile.
        activity.findViewById(R.id.rl_back).performClick();
        AndroidHost.runFor(20);

        // Turning the wheels to a city without districts hides the district wheel and stores the city.
        location = waitStep(LocationFragment.class);
        // Index 2 of the city wheel is the city checked next, which has no districts.
        wheel(location, R.id.wheelView_city).setSelection(2);
        assertEquals("温州", wheel(location, R.id.wheelView_city).getSelectedItem());
        assertEquals(View.GONE, wheel(location, R.id.wheelView_district).getVisibility());
        tap(location, R.id.btn_ok);
        waitStep(BirthdayFragment.class);
        // With the district wheel hidden, the code of the city alone is stored.
        assertEquals(10105300, answer("workCity"));
    }

    @Test
    public void aFixTheLocationHelperDoesNotAcceptLeavesTheWheelsAtTheFirstProvince() {
        System.setProperty("remarry.location.type", "62");
        System.setProperty("remarry.location.province", "浙江省");
        openBasicProfile(AndroidHost.newPhone());
        toLocationStep();
        LocationFragment location = waitStep(LocationFragment.class);
        // The province property is ignored, so the wheels fall back to the first province and its
        // first district.
        assertEquals("北京", wheel(location, R.id.wheelView_province).getSelectedItem());
        assertEquals("东城区", wheel(location, R.id.wheelView_district).getSelectedItem());
        tap(location, R.id.btn_ok);
        waitStep(BirthdayFragment.class);
        assertEquals(10102101, answer("workCity"));
    }

    @SuppressWarnings("unchecked")
    private static WheelView<Object> wheel(Fragment step, int id) {
        return (WheelView<Object>) step.getView().findViewById(id);
    }

    /** An answer stored so far in the steps' shared profile. */
    private static int answer(String name) {
        // profile.getClass() throws a NullPointerException if no step has stored an answer yet,
        // and getField finds public fields only.
        try {
            Field shared = AbsProfileFragment.class.getDeclaredField("basicProfile");
            shared.setAccessible(true);
            Object profile = shared.get(null);
            return profile.getClass().getField(name).getInt(profile);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static TextView tab(Fragment step, int id) {
        return (TextView) step.getView().findViewById(id);
    }

    @Test
    public void aBirthdayTabOpensOnlyOnceTheFieldBeforeItIsPicked() {
        openBasicProfile(AndroidHost.newPhone());
        toLocationStep();
        tap(waitStep(LocationFragment.class), R.id.btn_ok);
        BirthdayFragment birthday = waitStep(BirthdayFragment.class);
        GridDatePicker picker = (GridDatePicker) birthday.getView().findViewById(R.id.gridDatePicker);
        // The tab color that marks the tab currently open.
        int picked = activity.getResources().getColor(R.color.register_base_color);

        tap(birthday, R.id.tv_birthday_month);
        tap(birthday, R.id.tv_birthday_day);
        // Before a year is picked, tapping the month or day tab leaves the picker on page 0.
        assertEquals(0, picker.getCurrentItem());

        tapCell(birthday.getView(), 1980);
        assertEquals(1, picker.getCurrentItem());
        assertEquals("1980年", tab(birthday, R.id.tv_birthday_year).getText().toString());
        // Picking a year moves to page 1 and marks the month tab as open.
        assertEquals(picked, tab(birthday, R.id.tv_birthday_month).getCurrentTextColor());
        tap(birthday, R.id.tv_birthday_day);
        assertEquals(1, picker.getCurrentItem());
        tap(birthday, R.id.tv_birthday_year);
        assertEquals(0, picker.getCurrentItem());
        assertEquals(picked, tab(birthday, R.id.tv_birthday_year).getCurrentTextColor());
        // Returning to the year tab moves the mark from the month tab to the year tab.
        assertNotEquals(picked, tab(birthday, R.id.tv_birthday_month).getCurrentTextColor());
        tap(birthday, R.id.tv_birthday_month);
        assertEquals(1, picker.getCurrentItem());

        tapCell(birthday.getView(), 1);
        assertEquals(2, picker.getCurrentItem());
        tapCell(birthday.getView(), 31);
        // Picking the day ends the step, yet the year tab keeps its text.
        waitStep(HeightFragment.class);
        assertEquals("1980年", tab(birthday, R.id.tv_birthday_year).getText().toString());
        activity.findViewById(R.id.rl_back).performClick();
        birthday = waitStep(BirthdayFragment.class);

        // February has no 31st: the day is dropped and its tab shows the unit alone until a new pick.
        tap(birthday, R.id.tv_birthday_month);
        tapCell(birthday.getView(), 2);
        assertEquals("2月", tab(birthday, R.id.tv_birthday_month).getText().toString());
        assertEquals("日", tab(birthday, R.id.tv_birthday_day).getText().toString());
        // Picking February drops the 31st and keeps the picker on the day page, 2, waiting for a
        // new day.
        assertEquals(2, picker.getCurrentItem());
        tapCell(birthday.getView(), 29);
        waitStep(HeightFragment.class);
        // 1980 is a leap year, so the 29th is accepted and stored as year-month-day.
        assertEquals("1980-02-29", answerText("birthday"));
    }

    private static String answerText(String name) {
        try {
            Field shared = AbsProfileFragment.class.getDeclaredField("basicProfile");
            shared.setAccessible(true);
            Object profile = shared.get(null);
            return (String) profile.getClass().getField(name).get(profile);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void heightRowsCoverTenCentimetresEachAndOnlyOneRowKeepsAPick() {
        openBasicProfile(AndroidHost.newPhone());
        toLocationStep();
        tap(waitStep(LocationFragment.class), R.id.btn_ok);
        birthdayAndOn();
        HeightFragment height = waitStep(HeightFragment.class);
        // Lets layout and the initial scroll settle before any positions are read.
        AndroidHost.runFor(50);

        List<GridPicker> rows = new ArrayList<>();
        collect(height.getView(), GridPicker.class, rows);
        // Eight rows run from 130 to 209, and the i-th row starts at 130 + 10i.
        assertEquals(8, rows.size());
        for (int i = 0; i < 8; i++) {
            List<TextView> texts = new ArrayList<>();
            collect(rows.get(i), TextView.class, texts);
            assertEquals(String.valueOf(130 + i * 10), texts.get(0).getText().toString());
            assertEquals("厘米", texts.get(1).getText().toString());
            GridAdapter<?> cells = (GridAdapter<?>) grids(rows.get(i)).get(0).getAdapter();
            // Placeholder cells pad the grid and are left out, so each row has exactly ten
            // heights.
            assertEquals(10, cells.getCount() - cells.getPlaceholderCount());
            assertEquals(130 + i * 10, cells.getItem(0));
            assertEquals(139 + i * 10, cells.getItem(9));
        }
        // A man starts at the 160 row (a woman at the 150 row).
        ScrollView scroll = (ScrollView) height.getView().findViewById(R.id.scroll_view_grid_picker_page);
        View row160 = rows.get(3);
        // The scroll puts the row's top a sixth of its height lower; for a row 90 pixels high,
        // 90/3/2 = 15, so scrollY is top - 15.
        assertEquals(row160.getTop() - row160.getHeight() / 3 / 2, scroll.getScrollY());

        // Row 4 covers 170 to 179, and 172 sits at index 2 of that row.
        tapCell(rows.get(4), 172);
        waitStep(EducationFragment.class);
        assertEquals(172, answer("height"));
        activity.findViewById(R.id.rl_back).performClick();
        height = waitStep(HeightFragment.class);

        GridAdapter<?> first = (GridAdapter<?>) grids(rows.get(4)).get(0).getAdapter();
        // On return, the 170 row still marks 172 at index 2.
        assertEquals(2, first.getSelectedIndex());
        tapCell(rows.get(1), 145);
        waitStep(EducationFragment.class);
        assertEquals(145, answer("height"));
        // Picking 145 in the 140 row clears the 170 row's mark and sets index 5, since 145 - 140 =
        // 5.
        assertEquals(-1, first.getSelectedIndex());
        assertEquals(5, ((GridAdapter<?>) grids(rows.get(1)).get(0).getAdapter()).getSelectedIndex());
    }
}
