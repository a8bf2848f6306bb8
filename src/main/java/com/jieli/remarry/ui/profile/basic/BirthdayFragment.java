/*
 * Lets the user pick a birth date on a paged grid picker, one page each for year, month and day,
 * with a matching tab row above it. The tab lists are built in initListeners from views found in
 * initData, and updateTabSelection and the click handler depend on them, so initData and
 * initListeners must run before either is used. The picker reports each picked field, which is
 * written into the tab label, and the full date, which is checked for adulthood and stored in the
 * shared profile as yyyy-MM-dd before moving on to HeightFragment.
 */
package com.jieli.remarry.ui.profile.basic;

import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.TimeFormatUtils;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.gridpicker.GridDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BirthdayFragment extends AbsProfileFragment implements View.OnClickListener {

    /**
     * Tab labels in year, month, day order; a label's index is also its picker page index.
     */
    private List<TextView> tabTextViews;
    private List<View> tabStrokeViews;

    private GridDatePicker datePicker;

    /**
     * Must equal the size of both tab lists, since updateTabSelection reads indexes 0 to tabCount
     * - 1 from each.
     */
    private final int tabCount = 3;
    private TextView yearText;
    private TextView monthText;
    private TextView dayText;

    private View yearStroke;
    private View monthStroke;
    private View dayStroke;

    /**
     * Highlights the tab at position in primaryColor for its text and stroke; the other tabs get
     * textColor text and a white stroke, so exactly one tab looks selected when position is 0 to
     * 2.
     */
    private void updateTabSelection(int position) {
        for (int i = 0; i < tabCount; i++) {
            tabTextViews.get(i).setTextColor(i == position ? primaryColor : textColor);
            tabStrokeViews.get(i).setBackgroundColor(i == position ? primaryColor : whiteColor);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        LogReporter.sendViewLog(activity, 1024);
    }

    @Override
    public void initData() {
        yearText = (TextView) findView(R.id.tv_birthday_year);
        monthText = (TextView) findView(R.id.tv_birthday_month);
        dayText = (TextView) findView(R.id.tv_birthday_day);

        yearStroke = findView(R.id.view_birthday_year_stroke);
        monthStroke = findView(R.id.view_birthday_month_stroke);
        dayStroke = findView(R.id.view_birthday_day_stroke);

        datePicker = (GridDatePicker) findView(R.id.gridDatePicker);
    }

    @Override
    public void initListeners() {
        tabTextViews = new ArrayList<>(3);
        tabTextViews.add(yearText);
        tabTextViews.add(monthText);
        tabTextViews.add(dayText);

        tabStrokeViews = new ArrayList<>(3);
        tabStrokeViews.add(yearStroke);
        tabStrokeViews.add(monthStroke);
        tabStrokeViews.add(dayStroke);

        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // The year page covers the current year minus 88 up to the current year minus 18; for a
        // current year Y that is Y-88 to Y-18, which is 71 years.
        datePicker.setYearRange(currentYear - 88, currentYear - 18);

        datePicker.setItemSize(whiteColor, primaryColor);
        datePicker.setupPages();
        datePicker.setCanFreeScroll(false);
        // Free scrolling is turned off before the jump to the middle, so the user moves between
        // pages through the tabs and the picker's own flow.
        datePicker.scrollToMiddle();
    }

    @Override
    public void initOthers() {

        for (TextView view : tabTextViews) {
            view.setOnClickListener(this);
        }
        datePicker.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);

                // Page 0 logs 1024, page 1 logs 1025, and any other page logs 1026.
                int viewId = position == 0 ? 1024 :
                        (position == 1 ? 1025 : 1026);
                LogReporter.sendViewLog(activity, viewId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        datePicker.setOnPickStateChangedListener(new GridDatePicker.OnPickStateChangedListener() {
            @Override
            public void onPicked(int type, int value) {

                switch (type) {
                    case Calendar.YEAR:
                        // The label shows the value followed by the unit string, for example 5 and
                        // the month unit give "5" plus that unit.
                        yearText.setText(TextUtils.concat(String.valueOf(value), activity.getString(R.string.year)));
                        break;

                    case Calendar.MONTH:
                        monthText.setText(TextUtils.concat(String.valueOf(value), activity.getString(R.string.month)));
                        break;

                    case Calendar.DAY_OF_MONTH:
                        dayText.setText(TextUtils.concat(String.valueOf(value), activity.getString(R.string.day)));
                        break;
                }
            }

            @Override
            public void onDayCountChanged(int dayCount) {
                // When the number of days changes, the day label drops back to the bare unit text,
                // so a day shown earlier is cleared.
                dayText.setText(activity.getString(R.string.day));
            }

            @Override
            public void onDatePicked(Date datePicked) {
                // An under-age date only shows a toast; nothing is stored and the flow stays on
                // this page.
                if (!TimeFormatUtils.isAdult(datePicked)) {
                    showLongToast(R.string.not_adult_yet);
                    return;
                }
                basicProfile.birthday = TimeFormatUtils.format(datePicked, "yyyy-MM-dd");
                replaceFragment(HeightFragment.class, null);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_birthday_layout;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Stays -1 for an unknown view, which the index >= 0 check below turns into a no-op.
        int index = -1;
        switch (v.getId()) {
            case R.id.tv_birthday_year:
                index = 0;
                break;

            case R.id.tv_birthday_month:
                index = 1;
                break;

            case R.id.tv_birthday_day:
                index = 2;
                break;
        }
        // a tab is only reachable once the field before it has been picked
        int pageType = index <= 1 ? Calendar.YEAR : Calendar.MONTH;
        // For index 0 the check is also on YEAR, so the year tab responds only after a year has
        // been picked.
        if (index >= 0 && datePicker.isPicked(pageType)) {
            updateTabSelection(index);
            datePicker.selectPage(index, true);
        }

    }
}
