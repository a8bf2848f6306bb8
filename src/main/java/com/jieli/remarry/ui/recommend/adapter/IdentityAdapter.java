/*
 * Shows identity entries, each as an icon loaded from a URL plus two text fields taken from a
 * UserAuth. Each row is inflated once and its three views are cached in a holder stored in the
 * view tag. Every bind sets the image and both texts again, so a reused row never keeps another
 * entry's content.
 */
package com.jieli.remarry.ui.recommend.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.entity.UserAuth;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务相关身份
 */
public class IdentityAdapter extends BaseAdapter {
    private Context context;
    private List<UserAuth> items;

    public IdentityAdapter(Context context, List<UserAuth> items) {
        this.context = context;
        this.items = items;
        // A null list is replaced by an empty one, giving zero rows rather than a null dereference
        // in getCount or getItem.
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
        IdentityViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_identity, null);
            holder = new IdentityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IdentityViewHolder) convertView.getTag();
        }

        UserAuth entity = (UserAuth) getItem(position);
        // The entry's name goes to the identity view and its content to the name view.
        holder.identity.setText(entity.name);
        // The icon is loaded through the shared ImageLoader, which is also given img_default_bg.
        ImageLoader.getInstance().displayImage(context, entity.icon, holder.avatar, R.drawable.img_default_bg);
        holder.name.setText(entity.content);

        return convertView;
    }

    /**
     * Looks up the three child views once per inflated row, so later binds skip findViewById.
     */
    class IdentityViewHolder {
        ImageView avatar;
        TextView identity;
        TextView name;

        public IdentityViewHolder(View view) {
            this.avatar = (ImageView) view.findViewById(R.id.iv_identity);
            this.identity = (TextView) view.findViewById(R.id.tv_identity);
            this.name = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
