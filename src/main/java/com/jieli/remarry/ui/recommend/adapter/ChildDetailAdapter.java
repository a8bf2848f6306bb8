/*
 * Builds one text line per child entry for a list, joining gender, an age label and a living-with
 * label in a single TextView. Rows are inflated once, their TextView is cached in a holder kept in
 * the view tag, and each entry is formatted again on every bind.
 */
package com.jieli.remarry.ui.recommend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.ui.profile.entity.ChildDetailEntity;
import com.jieli.remarry.util.ProfileLabels;

import java.util.ArrayList;
import java.util.List;

/**
 * 子女详情
 */
public class ChildDetailAdapter extends BaseAdapter {
    private Context context;
    private List<ChildDetailEntity> items;
    /**
     * When true, the living-with label names the current user; when false it uses a pronoun chosen
     * from the logged-in account's gender.
     */
    private boolean showSelf;

    public ChildDetailAdapter(Context context, List<ChildDetailEntity> items, boolean showSelf) {
        this.context = context;
        this.items = items;
        // A null list becomes an empty one, so getCount returns 0 and the adapter shows no rows
        // instead of dereferencing null.
        if (this.items == null)
            this.items = new ArrayList<>();
        this.showSelf = showSelf;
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
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_about_child, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        ChildDetailEntity entity = (ChildDetailEntity) getItem(position);
        // Only gender 0 maps to the boy string; every other value, including unexpected codes,
        // shows the girl string.
        String gender = (entity.gender == 0) ? context.getString(R.string.boy) : context.getString(R.string.girl);
        String likeAnother;
        if (showSelf) {
            likeAnother = context.getString(R.string.me);
        } else {
            // Account gender 0 picks the she string, any other value picks he.
            likeAnother = (AccountManager.getInstance().getAccount().gender == 0) ? context.getString(R.string.she) : context.getString(R.string.he);
        }

        StringBuffer buffer = new StringBuffer();
        // The label from ProfileLabels carries a literal "TA" placeholder, which is replaced with
        // the chosen word; with showSelf true it becomes the me string.
        String liveText = ProfileLabels.getLiveWithTaText(context, entity.cohabit).replace("TA", likeAnother);
        String ageText = ProfileLabels.getAgeText(context, entity.age);
        // The result is gender, age text and living text separated by single spaces.
        buffer.append(gender).append(" ").append(ageText).append(" ").append(liveText);
        holder.content.setText(buffer);

        return convertView;
    }

    class ChildViewHolder {
        TextView content;

        public ChildViewHolder(View view) {
            this.content = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
