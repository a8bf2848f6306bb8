/*
 * Renders key/value profile entries as cells of a three-column grid, each with a title, a value
 * and a horizontal divider. Styling depends only on position: position % 3 sets the column's
 * padding and divider margins, and cells in the last row hide their divider. Every branch writes
 * all the padding, margin and visibility values, so a reused cell never keeps another column's
 * layout.
 */
package com.jieli.remarry.ui.recommend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.ui.recommend.entity.ProfileValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人资料
 */
public class ProfileAdapter extends BaseAdapter {
    private Context context;
    private List<ProfileValue> items;

    public ProfileAdapter(Context context, List<ProfileValue> items) {
        this.context = context;
        this.items = items;
        if (this.items == null)
            this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProfileViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_basic_info, null);
            holder = new ProfileViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ProfileViewHolder) convertView.getTag();
        }

        ProfileValue info = (ProfileValue) getItem(position);
        holder.title.setText(info.key);
        holder.content.setText(info.value);
        // margin is 10dp in pixels; at density 3.0 it is 30px, and the 1.5 × margin divider inset
        // is 45px.
        int margin = DensityUtils.dp2px(context, 10.0f);

        // Left column (positions 0, 3, 6, ...): both texts are indented by margin, and the divider
        // starts 1.5 × margin from the left.
        if (position % 3 == 0) {
            holder.title.setPadding(margin, 0, 0, 0);
            holder.content.setPadding(margin, 0, 0, 0);
            // The cast needs the divider's parent to be a LinearLayout; any other parent type
            // makes it throw ClassCastException.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.hLine.getLayoutParams();
            params.leftMargin = (int) (margin * 1.5f);
            params.rightMargin = 0;
            holder.hLine.setLayoutParams(params);
        } else {
            holder.title.setPadding(0, 0, 0, 0);
            holder.content.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.hLine.getLayoutParams();
            params.leftMargin = 0;
            // The middle column (remainder 1) gets no insets. The right column (remainder 2) pulls
            // the divider in from the right by 1.5 × margin.
            params.rightMargin = position % 3 == 2 ? (int) (margin * 1.5f) : 0;
            holder.hLine.setLayoutParams(params);
        }

        // the last row of the three-column grid has no horizontal divider
        if (position >= ((getCount() + 2) / 3 - 1) * 3) {
            holder.hLine.setVisibility(View.GONE);
        } else {
            holder.hLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class ProfileViewHolder {
        TextView title;
        TextView content;
        View hLine;
        View vLine;

        public ProfileViewHolder(View view) {
            this.title = (TextView) view.findViewById(R.id.tv_title);
            this.content = (TextView) view.findViewById(R.id.tv_content);
            this.hLine = view.findViewById(R.id.h_line);
            this.vLine = view.findViewById(R.id.v_line);
        }
    }
}
