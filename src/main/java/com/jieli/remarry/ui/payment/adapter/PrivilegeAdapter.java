/*
 * Binds a list of privilege entries to rows of a list widget. Each row is inflated from
 * item_product_privilege only when no recycled view is offered, and its title, content and icon
 * views are cached in a holder stored as the view's tag. getView then fills those cached views
 * from the entity at that position. The list passed to the constructor is kept by reference, so
 * the count and items follow whatever that list holds.
 */
package com.jieli.remarry.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.ui.payment.entity.PrivilegeEntity;

import java.util.ArrayList;
import java.util.List;

public class PrivilegeAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor always replaces this empty list with its argument, so a null argument makes
     * getCount throw.
     */
    private List<PrivilegeEntity> privileges = new ArrayList<>();

    public PrivilegeAdapter(Context context, List<PrivilegeEntity> privileges) {
        this.context = context;
        this.privileges = privileges;
    }

    @Override
    public int getCount() {
        return privileges.size();
    }

    @Override
    public Object getItem(int position) {
        return privileges.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not tied to a particular entity once the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrivilegeEntity privilege = privileges.get(position);
        PrivilegeViewHolder holder = null;
        // A recycled view already carries its holder as a tag, so inflation and the findViewById
        // lookups happen only for new rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_product_privilege, parent, false);
            holder = new PrivilegeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PrivilegeViewHolder) convertView.getTag();
        }

        holder.titleView.setText(privilege.title);
        holder.contentView.setText(privilege.content);
        // The icon value is handed as-is to the shared image loader, which binds it into the
        // holder's image view of the recycled row.
        ImageLoader.getInstance().displayImage(context, privilege.icon, holder.iconView);
        return convertView;
    }

    class PrivilegeViewHolder {
        TextView titleView;
        TextView contentView;
        ImageView iconView;

        PrivilegeViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
        }
    }
}
