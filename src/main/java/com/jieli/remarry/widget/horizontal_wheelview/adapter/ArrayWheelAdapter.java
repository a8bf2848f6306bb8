package com.jieli.remarry.widget.horizontal_wheelview.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jieli.remarry.widget.horizontal_wheelview.AbstractWheelView;

/**
 * Items of a wheel from an array, shown as text. An item view comes from the layout set with
 * setItemResource (its text in the TextView set with setItemTextResource, or the layout itself
 * when that is a TextView), else from a plain TextView. With the wheel set, the current item is
 * drawn in the text colour and the others in grey; refresh redraws them after the current item
 * changed.
 */
public class ArrayWheelAdapter<T> {

    private static final int OTHER_TEXT_COLOR = 0xFFAAAAAA;

    private Context context;
    private T[] items;
    private int itemResource;
    private int itemTextResource;
    private AbstractWheelView wheelView;
    private int textColor = 0xFF333333;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items != null ? items.length : 0;
    }

    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items[index];
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }

    public void setItemResource(int itemResource) {
        this.itemResource = itemResource;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /**
     * The wheel whose current item is highlighted; null detaches it.
     */
    public void setWheelView(AbstractWheelView wheelView) {
        this.wheelView = wheelView;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Rebuilds the wheel's item views, e.g. to move the highlight to a new current item.
     */
    public void refresh() {
        if (wheelView != null) {
            wheelView.invalidateItems();
        }
    }

    /**
     * The view for the item at index.
     */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            if (itemResource != 0) {
                view = LayoutInflater.from(context).inflate(itemResource, parent, false);
            } else {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                view = textView;
            }
        }
        TextView textView = null;
        if (itemTextResource != 0) {
            textView = (TextView) view.findViewById(itemTextResource);
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
        if (textView != null) {
            textView.setText(getItemText(index));
            boolean current = wheelView != null && wheelView.getCurrentItem() == index;
            textView.setTextColor(current ? textColor : OTHER_TEXT_COLOR);
        }
        return view;
    }
}
