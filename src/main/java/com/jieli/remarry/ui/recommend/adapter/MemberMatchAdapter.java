/*
 * Lists matched members as an avatar with a status badge driven by each member's declareStatus.
 * Rows are inflated once and reused through a holder in the view tag. Each bind reloads the avatar
 * from a URL built by ImageUrlUtil, then sets the badge's text, text color and background
 * together.
 */
package com.jieli.remarry.ui.recommend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.recommend.entity.VisibleData;
import com.jieli.remarry.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 匹配会员
 */
public class MemberMatchAdapter extends BaseAdapter {
    private Context context;
    private List<VisibleData> items;

    public MemberMatchAdapter(Context context, List<VisibleData> items) {
        this.context = context;
        this.items = items;
        // A null list is replaced by an empty one, so the adapter shows no rows.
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
        MemberViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_member_match, null);
            holder = new MemberViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        VisibleData entity = (VisibleData) getItem(position);
        // The avatar URL is built from the raw avatar value by ImageUrlUtil with argument 2, then
        // handed to the shared ImageLoader.
        ImageLoader.getInstance().displayImage(context, ImageUrlUtil.buildImageUrl(entity.avatar, 2), holder.avatar, R.drawable.img_default_bg);

        // Each branch sets text, text color and background, so a reused badge never keeps the
        // previous member's style. Status 0 and any value other than 0 or 1 get dark text on a
        // translucent white background; only status 1 gets white text on a translucent orange one.
        if (entity.declareStatus == 0) {
            holder.state.setText("没感觉");
            holder.state.setTextColor(Color.parseColor("#333333"));
            holder.state.setBackgroundColor(Color.parseColor("#ccffffff"));
        } else if (entity.declareStatus == 1) {
            holder.state.setText("已心动");
            holder.state.setTextColor(Color.parseColor("#ffffff"));
            holder.state.setBackgroundColor(Color.parseColor("#ccff9066"));
        } else {
            // Any status other than 0 or 1, including negative or unknown codes, lands here.
            holder.state.setText("未表态");
            holder.state.setTextColor(Color.parseColor("#333333"));
            holder.state.setBackgroundColor(Color.parseColor("#ccffffff"));
        }

        return convertView;
    }

    class MemberViewHolder {
        ImageView avatar;
        TextView state;

        public MemberViewHolder(View view) {
            this.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            this.state = (TextView) view.findViewById(R.id.iv_state);
        }
    }
}
