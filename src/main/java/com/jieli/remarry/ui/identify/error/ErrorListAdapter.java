/*
 * Feeds an array of error strings to a list view, one row per string. Each row shows its text in a
 * TextView that is looked up once per inflated row and kept in the row's tag for reuse.
 */
package com.jieli.remarry.ui.identify.error;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jieli.remarry.R;

/**
 * 错误列表的适配器
 */
public class ErrorListAdapter extends BaseAdapter {

    private Context context;
    private String[] errors;

    public ErrorListAdapter(Context context, String[] error) {
        this.context = context;
        this.errors = error;
    }

    @Override
    public int getCount() {
        return errors.length;
    }

    @Override
    public Object getItem(int position) {
        return errors[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ErrorViewHolder holder = null;
        // A new row is inflated without a parent and its holder is stored in the tag. Recycled
        // rows reuse that holder, and only their text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_auth_error, null);
            holder = new ErrorViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ErrorViewHolder) convertView.getTag();
        }
        //初始化视图
        String entity = (String) getItem(position);
        holder.contentText.setText(entity);
        return convertView;
    }

    class ErrorViewHolder {

        TextView contentText;

        public ErrorViewHolder(View view) {
            contentText = (TextView) view.findViewById(R.id.tv_content);
        }
    }
}
