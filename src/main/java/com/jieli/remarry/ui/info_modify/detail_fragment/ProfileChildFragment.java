/*
 * Edits the children field. A horizontal wheel chooses the child count, and the wheel position
 * equals the count. For each child a ChildDetailPicker row collects gender, age and cohabitation.
 * initData decodes the stored JSON list of ChildDetailEntity to set the wheel and prefill the
 * rows. Scrolling the wheel rebuilds the rows empty. saveChildren serializes the rows into a JSON
 * array stored under "children" together with "childrenChange". This happens once every row has a
 * gender, or right away when the count is zero.
 */
package com.jieli.remarry.ui.info_modify.detail_fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.profile.AbsProfileFragment;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;
import com.jieli.remarry.widget.ChildDetailPicker;
import com.jieli.remarry.widget.horizontal_wheelview.AbstractWheel;
import com.jieli.remarry.widget.horizontal_wheelview.AbstractWheelView;
import com.jieli.remarry.widget.horizontal_wheelview.WheelHorizontalView;
import com.jieli.remarry.widget.horizontal_wheelview.adapter.ArrayWheelAdapter;
import com.jieli.remarry.widget.horizontal_wheelview.listener.OnWheelScrollListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 儿女情况选择View
 */
public class ProfileChildFragment extends AbsProfileFragment {
    private ArrayWheelAdapter<String> adapter;
    private WheelHorizontalView wheelView;
    private LinearLayout containerLayout;
    private List<ChildDetailPicker> pickers = new ArrayList<>();

    /**
     * One flag per row, set when that row's picker reports a change; replaced by a fresh all-false
     * array on every rebuild.
     */
    private boolean[] isSelectedGender;

    private LayoutInflater inflater;

    @Override
    protected boolean shouldCreateValues() {
        return true;
    }

    @Override
    public void findViews() {
        wheelView = (WheelHorizontalView) findView(R.id.horizontal_view);
        containerLayout = (LinearLayout) findView(R.id.contain_layout);
    }

    @Override
    public void initData() {
        inflater = LayoutInflater.from(activity);
        adapter = new ArrayWheelAdapter<String>(getActivity(), activity.getResources().getStringArray(R.array.register_has_children));
        adapter.setItemResource(R.layout.item_child_condition_wheel_center_layout);
        adapter.setItemTextResource(R.id.center_text);
        adapter.setWheelView(wheelView);
        adapter.setTextColor(getResources().getColor(R.color.app_base_color));
        wheelView.setViewAdapter(adapter);
        // Position 0 stands for zero children and is the default when nothing is stored or
        // decoding fails.
        wheelView.setCurrentItem(0);
        if (!TextUtils.isEmpty(currentValue)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<ChildDetailEntity>>() {}.getType();
                // For a stored list of two entries, the wheel moves to 2 and two rows are built
                // with those entries' values. Any exception is printed and leaves the wheel at 0
                // with no rows and nothing saved.
                List<ChildDetailEntity> data = gson.fromJson(currentValue, type);
                if (data != null && data.size() > 0) {
                    wheelView.setCurrentItem(data.size());
                    buildPickers(data.size(), data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initOthers() {
        wheelView.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Rebuilds with no data, so whatever was entered in the old rows is dropped;
                // settling on 0 saves an empty list at once.
                buildPickers(wheelView.getCurrentItem(), null);
                adapter.refresh();
            }
        });
    }

    private void buildPickers(int count, List<ChildDetailEntity> datas) {
        containerLayout.removeAllViews();
        // Sized before any row exists, so isSelectedGender[index] in the listener relies on index
        // being the row's position below count.
        isSelectedGender = new boolean[count];
        pickers.clear();
        if (count > 0) {
            ChildDetailPicker picker;
            for (int i = 0; i < count; i++) {
                picker = (ChildDetailPicker) inflater.inflate(R.layout.layout_child_detail_picker, null);
                picker.setTag(i);
                picker.setTitle("第" + (i + 1) + "个孩子");
                picker.setBackgrounds(borderBackground, normalBackground);
                picker.setTextColors(textColor, whiteColor);
                picker.setOnPickStateChangedListener(new ChildDetailPicker.PickStateListener() {
                    @Override
                    public void onPickStateChanged(int index, int gender, int age, int cohabit) {
                        // For example, with two rows where row 0 has a gender and row 1 does not,
                        // hasValidChildren is false and nothing is saved until row 1 gets one.
                        isSelectedGender[index] = true;
                        if(hasValidChildren()) {
                            notifyChanged(true);
                            saveChildren();
                        }
                    }
                });
                if (datas != null) {
                    // Needs datas to hold at least count entries; initData passes data.size() as
                    // count.
                    ChildDetailEntity child = datas.get(i);
                    picker.setAge(child.age);
                    picker.setCohabit(child.cohabit);
                    picker.setGender(child.gender);
                }
                containerLayout.addView(picker);
                pickers.add(picker);
            }
        } else {
            // Zero children is recorded as a change and saved immediately, with no row input
            // needed.
            notifyChanged(true);
            saveChildren(); // 选择无子女时也保存
        }
    }

    /**
     * Writes each row as an object with a 1-based "index". With rows, both selectedValue and
     * currentValue get the JSON text. With no rows, "[]" is still sent, but currentValue is
     * cleared to null.
     */
    private void saveChildren() {
        JSONArray array = new JSONArray();
        JSONObject object;
        if (pickers.size() > 0) {
            ChildDetailPicker picker;
            for (int i = 0; i < pickers.size(); i++) {
                picker = pickers.get(i);
                object = new JSONObject();
                try {
                    object.put("index", (i + 1));
                    object.put("gender", picker.getSex());
                    object.put("age", picker.getAge());
                    object.put("cohabit", picker.getCohabit());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The "childrenChange" flag of "1" is sent with every save, including the empty case.
            putValue("childrenChange", String.valueOf(1));
            putValue("children", array.toString());

            setSelectedValue(array.toString()); // 值预存
            setCurrentValue(array.toString());
        } else {
            putValue("childrenChange", String.valueOf(1));
            putValue("children", array.toString()); // 传递 [] 到服务器

            setSelectedValue(array.toString());
            setCurrentValue(null);
        }
    }

    /**
     * True only when every row has a gender and at least one row has fired its listener since the
     * last rebuild. With no rows the first loop passes, but the flag array is empty, so the result
     * is false.
     */
    private boolean hasValidChildren() {
        for(ChildDetailPicker p : pickers) {
            if(!p.isGenderSelected()) {
                return false;
            }
        }
        if(isSelectedGender != null) {
            for(boolean selected : isSelectedGender) {
                if(selected) return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Clears the adapter's reference to the wheel before the fragment is destroyed.
        adapter.setWheelView((AbstractWheelView) null);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_child_layout;
    }
}
