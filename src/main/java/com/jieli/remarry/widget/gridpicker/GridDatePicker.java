/*
 * A three-page date picker: page 0 lists years as one grid row per decade, page 1 the months, page
 * 2 the days of the chosen month. Every grid reports taps to one shared listener, which tells them
 * apart by the adapter key (the decade row index, -1 for months, -2 for days), stores the value in
 * calendar and moves to the next page. setYearRange and setItemSize must come before setupPages,
 * which builds all grids from them; scrollToMiddle comes after the view is shown. Unless free
 * scrolling is on, swiping forward is blocked until the current page has a pick.
 */
package com.jieli.remarry.widget.gridpicker;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GridDatePicker extends ViewPager {

    private int minYear;
    private int maxYear;
    /**
     * Decade row holding the selected year, -1 until a year is picked; used to clear the old row
     * when another row is tapped.
     */
    private int selectedPage = -1;
    private GridAdapter<Integer> monthAdapter;
    private GridAdapter<Integer> dayAdapter;
    /**
     * One adapter per decade row on the year page, indexed by row.
     */
    private GridAdapter<Integer>[] dayAdapters;
    private List<View> pageViews;
    private Calendar calendar;
    private OnPickStateChangedListener listener;

    private boolean canFreeScroll = true;
    private float touchStartX;

    private int itemWidth, itemHeight;

    private boolean yearPicked, monthPicked, dayPicked;

    private GridAdapter.OnValueSelectedListener<Integer> valueListener = new GridAdapter.OnValueSelectedListener<Integer>() {
        @Override
        public void onValueSelected(int propertyKey, int index, Integer value) {
            if (propertyKey == -1) {
                // Passes the picked year, or maxYear before any year is picked, as the year for
                // the day count; e.g. February with maxYear 2017 gives 28 days.
                int maxDayCount = yearPicked ? calendar.get(Calendar.YEAR) : maxYear;
                updateDays(maxDayCount, value);
                // month index - 1 == current month
                calendar.set(Calendar.MONTH, value - 1);
                monthPicked = true;
                if (!dispatchPickState(Calendar.MONTH, value)) {
                    // Moves on to the day page unless this pick completed the date.
                    setCurrentItem(2);
                }
            } else if (propertyKey == -2) {
                calendar.set(Calendar.DAY_OF_MONTH, value);
                dayPicked = true;
                dispatchPickState(Calendar.DAY_OF_MONTH, value);
            } else {
                // The month is read before the year changes: 29 February would otherwise roll
                // over to 1 March in a non-leap year.
                int currentMonth = calendar.get(Calendar.MONTH) + 1;
                // set the year in this page
                calendar.set(Calendar.YEAR, value);
                yearPicked = true;
                // Years in different rows live in different adapters, so the old row's highlight
                // is cleared by hand to leave one year selected.
                if (propertyKey != selectedPage && selectedPage >= 0) {
                    dayAdapters[selectedPage].clearSelection();
                    dayAdapters[selectedPage].notifyDataSetChanged();
                }
                selectedPage = propertyKey;
                // Only February's length depends on the year: with February picked, switching from
                // 2000 to 2001 cuts the days from 29 to 28.
                if (monthPicked && currentMonth == 2) {
                    updateDays(value, currentMonth);
                }
                if (!dispatchPickState(Calendar.YEAR, value)) {
                    setCurrentItem(1);
                }
            }
        }
    };

    public GridDatePicker(Context context) {
        super(context);
        calendar = Calendar.getInstance();
        // Fixed start date, so fields not yet picked hold 1970 values.
        calendar.setTime(TimeFormatUtils.parse("1970-01-01", "yyyy-MM-dd"));
    }

    public GridDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendar = Calendar.getInstance();
        calendar.setTime(TimeFormatUtils.parse("1970-01-01", "yyyy-MM-dd"));
    }

    /**
     * Returning false blocks the pager from handling the event. Only forward swipes (finger moving
     * left) are checked: the year page needs a year picked, the month page a month, and the last
     * page is always allowed. Backward swipes and all other actions pass.
     */
    private boolean checkTouchAllowed(MotionEvent e) {
        int action = e.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = e.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canFreeScroll) {
                    return true;
                }
                if (e.getX() - touchStartX < 0) {
                    int item = getCurrentItem();
                    switch (item) {
                        case 0:
                            return yearPicked;
                        default:
                            if (monthPicked || item == 2) {
                                return true;
                            }
                            break;
                    }
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Inclusive at both ends; gives an empty list when from is greater than to.
     */
    private List<Integer> rangeList(int from, int to) {
        List<Integer> data = new ArrayList<>(to - from + 1);
        while (from <= to) {
            data.add(from);
            from++;
        }
        return data;
    }

    private List<Integer> getPageValues(int pageIndex) {
        // Rounds down to the decade and caps at maxYear; row 0 starts at minYear itself. With
        // 1965-2017: row 0 is 1965-1969, row 1 is 1970-1979, row 5 is 2010-2017.
        int start = (minYear + pageIndex * 10) / 10 * 10;
        int end = Math.min(start + 10 - 1, maxYear);
        if (pageIndex == 0) {
            start = minYear;
        }
        return rangeList(start, end);
    }

    private void updateDays(int year, int month) {
        int dayCount = TimeFormatUtils.getDaysInMonth(year, month);
        // Placeholders are not days, so they are left out of the comparison; nothing is rebuilt
        // when the count is unchanged.
        if (dayAdapter.getCount() - dayAdapter.getPlaceholderCount() != dayCount) {
            // If the selected day no longer exists, e.g. 31 selected when switching to a 30-day
            // month, the day pick is dropped, calendar falls back to day 1 and the listener hears
            // of it.
            if (dayAdapter.getSelectedIndex() + 1 > dayCount) {
                dayPicked = false;
                dayAdapter.clearSelection();
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                if (listener != null) {
                    listener.onDayCountChanged(dayCount);
                }
            }
            dayAdapter.setData(rangeList(1, dayCount));
            dayAdapter.notifyDataSetChanged();
        }
    }

    private String getPageTitle(int pageIndex) {
        // decade within the century, e.g. 70 for the row of 197X
        int value = (minYear + pageIndex * 10) / 10 % 10 * 10;
        // A decade of 0 is shown as "00" rather than "0".
        return value == 0 ? "00" : String.valueOf(value);
    }

    private boolean dispatchPickState(int type, int value) {
        if (listener != null) {
            listener.onPicked(type, value);
            // Reports true only with a listener set and all three parts picked; callers take false
            // as the signal to move to the next page, so with no listener the pages always
            // advance.
            if (yearPicked && monthPicked && dayPicked) {
                listener.onDatePicked(calendar.getTime());
                return true;
            }
        }
        return false;
    }

    private View createYearPage() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_grid_picker_page, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_content);

        GridAdapter<Integer> adapter;
        GridPicker monthPicker;
        LinearLayout.LayoutParams gridParams;
        // the idea is the year range is like 1970 - 2017
        // the really level divide is like 197X - 201X
        // the X count is depends on the year range
        int levelDifference = maxYear / 10 - minYear / 10;
        // add one level for fraction year number like 1970
        dayAdapters = new GridAdapter[levelDifference + 1];
        for (int levelIndex = 0; levelIndex <= levelDifference; levelIndex++) {
            adapter = new GridAdapter<>(getContext());
            // The row index becomes the propertyKey the shared listener gets for years.
            adapter.setKey(levelIndex);
            adapter.setItemSize(itemWidth, itemHeight);
            adapter.setTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.white));
            adapter.setData(getPageValues(levelIndex));
            adapter.setColumnCount(4);
            adapter.setCheckable(true);
            int margin = DensityUtils.dpToPx(getContext(), 15.0F);
            adapter.setPaddings(new int[]{0, margin, 0, margin});
            adapter.setOnValueSelectedListener(valueListener);
            // set the adapter, use it in the view
            dayAdapters[levelIndex] = adapter;
            // add the view to parent
            gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            monthPicker = (GridPicker) inflater.inflate(R.layout.layout_grid_view_with_left_title, null);
            monthPicker.setTitle(getPageTitle(levelIndex));
            monthPicker.setUnit(getContext().getString(R.string.hou));
            monthPicker.setGridViewAdapter(adapter);
            // Every row after the first gets a one-pixel gap above it.
            gridParams.topMargin = levelIndex == 0 ? 0 : 1;
            container.addView(monthPicker, gridParams);
        }

        return view;
    }

    private View createMonthPage() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_grid_picker_page, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_content);

        GridPicker monthPicker;
        LinearLayout.LayoutParams gridParams;
        monthAdapter = new GridAdapter<>(getContext());
        // Key -1 tells the shared listener this is the month grid.
        monthAdapter.setKey(-1);
        monthAdapter.setItemSize(itemWidth, itemHeight);
        monthAdapter.setTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        monthAdapter.setData(rangeList(1, 12));
        monthAdapter.setColumnCount(4);
        monthAdapter.setCheckable(true);
        int margin = DensityUtils.dpToPx(getContext(), 15.0F);
        monthAdapter.setPaddings(new int[]{0, margin, 0, margin});
        monthAdapter.setOnValueSelectedListener(valueListener);
        // add the view to parent
        gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        monthPicker = (GridPicker) inflater.inflate(R.layout.layout_grid_view_with_left_title, null);
        monthPicker.setLeftTitleVisibility(GONE);
        monthPicker.setGridViewAdapter(monthAdapter);
        container.addView(monthPicker, gridParams);
        return view;

    }

    private View createDayPage() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.layout_grid_picker_page, null);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.ll_content);

        GridPicker monthPicker;
        LinearLayout.LayoutParams gridParams;

        dayAdapter = new GridAdapter<>(getContext());
        // Key -2 marks the day grid; it starts at 31 days and is shrunk by updateDays once a month
        // is picked.
        dayAdapter.setKey(-2);
        dayAdapter.setItemSize(itemWidth, itemHeight);
        dayAdapter.setTextColors(getResources().getColor(R.color.black), getResources().getColor(R.color.white));
        dayAdapter.setData(rangeList(1, 31));
        dayAdapter.setColumnCount(4);
        dayAdapter.setCheckable(true);
        int margin = DensityUtils.dpToPx(getContext(), 15.0F);
        dayAdapter.setPaddings(new int[]{0, margin, 0, margin});
        dayAdapter.setOnValueSelectedListener(valueListener);
        // add the view to parent
        gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        monthPicker = (GridPicker) inflater.inflate(R.layout.layout_grid_view_with_left_title, null);
        monthPicker.setLeftTitleVisibility(GONE);
        monthPicker.setGridViewAdapter(dayAdapter);
        container.addView(monthPicker, gridParams);

        return view;
    }

    public void setYearRange(int minYear, int maxYear) {
        // Only stored; it takes effect when setupPages builds the year grid.
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public boolean isPicked(int type) {
        // Takes Calendar field constants; any other value gives false.
        if (type == Calendar.YEAR) {
            return yearPicked;
        } else if (type == Calendar.MONTH) {
            return monthPicked;
        } else if (type == Calendar.DAY_OF_MONTH) {
            return dayPicked;
        }
        return false;
    }

    /**
     * Page order 0 year, 1 month, 2 day is what setCurrentItem calls and the swipe check rely on.
     */
    public void setupPages() {
        pageViews = new ArrayList<>(3);
        pageViews.add(createYearPage());
        pageViews.add(createMonthPage());
        pageViews.add(createDayPage());
        GridPagerAdapter adapter = new GridPagerAdapter();
        adapter.pages = pageViews;
        setAdapter(adapter);
    }

    /**
     * Keeps all three page views in memory; the pager only attaches and detaches them, so their
     * grids and selections survive paging.
     */
    private class GridPagerAdapter extends PagerAdapter {

        private List<View> pages;

        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view itself and returns it as the key, which isViewFromObject
            // matches by identity.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * call your method after the view on screen
     */
    public void scrollToMiddle() {
        // Posted so it runs after layout, when row positions are known. It only acts when the year
        // page's root is a ScrollView with more than six rows, and scrolls so the sixth row sits
        // near the top with a sixth of its height above it, e.g. top 500 and height 120 give 480.
        post(new Runnable() {
            @Override
            public void run() {
                View view = pageViews.get(0);
                if (view instanceof ScrollView) {
                    ScrollView scrollView = (ScrollView) view;
                    ViewGroup contentLayout = (ViewGroup) scrollView.findViewById(R.id.ll_content);
                    // only if can scroll
                    if (contentLayout.getChildCount() > 6) {
                        View v = contentLayout.getChildAt(5);
                        int top = v.getTop();
                        int bottom = v.getBottom();
                        int itemHeight = bottom - top;
                        int perfectTop = top - itemHeight / 3 / 2;
                        scrollView.scrollTo(0, perfectTop);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The touch check runs first, so a blocked move never reaches the pager's own handling.
        return checkTouchAllowed(ev) && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return checkTouchAllowed(ev) && super.onTouchEvent(ev);
    }

    /**
     * Shows page index (0 years, 1 months, 2 days), scrolling there when smoothScroll.
     */
    public void selectPage(int index, boolean smoothScroll) {
        setCurrentItem(index, smoothScroll);
    }

    public void setCanFreeScroll(boolean canFreeScroll) {
        // When true, swipes are never blocked, whatever has been picked.
        this.canFreeScroll = canFreeScroll;
    }

    public void setOnPickStateChangedListener(OnPickStateChangedListener listener) {
        this.listener = listener;
    }

    public interface OnPickStateChangedListener {
        /**
         * type is a Calendar field constant; for months the value is 1 to 12, not Calendar's
         * zero-based month.
         */
        void onPicked(int type, int value);

        /**
         * Called only when a selected day was dropped because the new month is shorter.
         */
        void onDayCountChanged(int dayCount);

        /**
         * Called after each pick once year, month and day have all been picked.
         */
        void onDatePicked(Date date);
    }

}
