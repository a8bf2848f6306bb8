/*
 * Lists Issue rows, each with a checkbox, and limits how many can be checked at once to
 * maxSelectable. The checked state is kept per list position in checkedStates, with selectedCount
 * kept alongside it. Both a direct checkbox click (onCheckBoxClicked) and a row tap (toggleItem)
 * change them and report to the SelectionListener. The getters then export the checked questionIds
 * or contents in list order.
 */
package com.jieli.remarry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.entity.Issue;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class IssueSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Issue> issues;
    private int maxSelectable;
    private View.OnClickListener clickListener;
    private SelectionListener selectionListener;
    /**
     * Keyed by list position, not by questionId, so it is valid only for the list it was built
     * against.
     */
    private SparseBooleanArray checkedStates;
    /**
     * Kept step by step instead of being recounted; getSelectedIds sizes its array from it.
     */
    private int selectedCount;

    private class ViewHolder {
        public ViewHolder(View view) {
            this.contentView = (TextView) view.findViewById(R.id.tv_remarriage_issue_list_item);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_remarriage_issue_list_item);
        }

       public TextView contentView ;
       public CheckBox checkBox;
    }

    public interface SelectionListener {
        /**
         * onSelectionChanged fires after each accepted change; onLimitReached fires when a check
         * is refused because the limit is already met.
         */
        void onSelectionChanged(int selected, int limit, int total);
        void onLimitReached(int limit, int total);
    }

    public IssueSelectAdapter(Context context, List<Issue> issues, int maxSelectable, SelectionListener listener) {
        this.clickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onCheckBoxClicked((CheckBox) v);
            }
        };
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.issues = issues;
        this.maxSelectable = maxSelectable;
        this.selectionListener = listener;
        this.checkedStates = new SparseBooleanArray(maxSelectable);
        this.selectedCount = 0;
    }

    public IssueSelectAdapter(Context context, List<Issue> issues, int maxSelectable, Set<Integer> selectedIds, SelectionListener listener) {
        this.clickListener = new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                onCheckBoxClicked((CheckBox) v);
            }
        };
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.issues = issues;
        this.maxSelectable = maxSelectable;
        this.selectionListener = listener;
        this.checkedStates = new SparseBooleanArray(maxSelectable);
        this.selectedCount = 0;
        // Checks the rows whose questionId is in selectedIds; this preselection is not compared
        // with maxSelectable.
        if (selectedIds != null) {
            int count = this.issues.size();
            for (int i = 0; i < count; i++) {
                if (selectedIds.contains(this.issues.get(i).questionId)) {
                    this.selectedCount++;
                    // append suits this loop because positions are added in ascending order.
                    this.checkedStates.append(i, true);
                }
            }
        }
    }

    /**
     * Runs after the CheckBox has already flipped itself, so isChecked is the new state. Example:
     * with a limit of 3 and 3 checked, checking a fourth undoes the check and reports
     * onLimitReached(3, total) without changing the count. The checkbox tag holds the row position
     * set in getView.
     */
    private void onCheckBoxClicked(CheckBox checkBox) {
        if (selectedCount >= maxSelectable && checkBox.isChecked()) {
            checkBox.setChecked(false);
            if (selectionListener != null) {
                selectionListener.onLimitReached(maxSelectable, getCount());
            }
            return;
        }
        checkedStates.put(((Integer) checkBox.getTag()).intValue(), checkBox.isChecked());
        if (checkBox.isChecked()) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedCount, maxSelectable, getCount());
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    /**
     * For row taps: the view must be a row built by getView so its tag is a ViewHolder. The
     * checkbox is flipped here by hand, and unchecking is always allowed even at the limit.
     */
    public void toggleItem(int position, View view){
        ViewHolder holder = (ViewHolder) view.getTag();
        CheckBox cb = holder.checkBox;
        boolean checked = cb.isChecked();
        if (selectedCount >= maxSelectable && !checked) {
            if (selectionListener != null) {
                selectionListener.onLimitReached(maxSelectable, getCount());
            }
            return;
        }
        checkedStates.put(((Integer) cb.getTag()).intValue(), !checked);
        cb.setChecked(checked ? false : true);
        if (!checked) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedCount, maxSelectable, getCount());
        }
    }
    public int[] getSelectedIds() {
        // The array is sized by selectedCount and filled in list order from checkedStates.
        int[] ids = new int[selectedCount];
        int count = issues.size();
        int idx = 0;
        for (int i = 0; i < count; i++) {
            if (checkedStates.get(i, false)) {
                ids[idx] = issues.get(i).questionId;
                idx++;
            }
        }
        return ids;
    }

    public String getSelectedIdsJson() {
        JSONArray array = new JSONArray();
        // The JSON array holds questionIds in list order.
        for (int i = 0; i < issues.size(); i++) {
            if (checkedStates.get(i, false)) {
                array.put(issues.get(i).questionId);
            }
        }
        return array.toString();
    }

    public String getSelectedContentJson() {
        JSONArray array = new JSONArray();
        // Same walk as getSelectedIdsJson, but it collects each issue's content text.
        for (int i = 0; i < issues.size(); i++) {
            if (checkedStates.get(i, false)) {
                array.put(issues.get(i).content);
            }
        }
        return array.toString();
    }

    @Override
    public int getCount() {
        return issues != null ? issues.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return issues != null ? issues.get(position) : Integer.valueOf(0);
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep the previous row's checkbox state and tag, so both are set again on
        // every bind. Rows are numbered from 1, so position 0 with content "X" shows "1.X".
        // setChecked does not fire the click listener, so rebinding never changes selectedCount.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_issue, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Issue issue = issues.get(position);
        if (issue != null) {
            viewHolder.contentView.setText(TextUtils.concat(String.valueOf(position + 1), ".", issue.content));
            viewHolder.checkBox.setChecked(checkedStates.get(position, false));
            viewHolder.checkBox.setTag(position);
            if (clickListener != null) {
                viewHolder.checkBox.setOnClickListener(clickListener);
            }
        }
        return convertView;
    }
}
