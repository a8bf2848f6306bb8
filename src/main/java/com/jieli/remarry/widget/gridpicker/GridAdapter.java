package com.jieli.remarry.widget.gridpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of one GridPicker, one per value. The last row is filled up with blank placeholder cells
 * that cannot be picked, so getCount() - getPlaceholderCount() is the number of values. A
 * checkable adapter keeps the picked cell highlighted until clearSelection. The key set here is
 * handed back with each pick, so a listener shared by several grids knows which one it was.
 */
public class GridAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> data = new ArrayList<>();
    private int key;
    private int columnCount = 1;
    private int itemWidth, itemHeight;
    private int normalTextColor = Color.BLACK;
    private int selectedTextColor = Color.WHITE;
    private int normalBackgroundColor = Color.WHITE;
    private int selectedBackgroundColor = 0xFFFF5A78;
    private boolean checkable;
    private int selectedIndex = -1;
    private int[] paddings;
    private OnValueSelectedListener<T> listener;

    public interface OnValueSelectedListener<T> {
        /**
         * propertyKey is the adapter's key, index the position of value in its data.
         */
        void onValueSelected(int propertyKey, int index, T value);
    }

    public GridAdapter(Context context) {
        this.context = context;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Cell size in pixels; 0 leaves the width to the grid and gives a 44dp high cell.
     */
    public void setItemSize(int width, int height) {
        this.itemWidth = width;
        this.itemHeight = height;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public void setTextColors(int normalColor, int selectedColor) {
        this.normalTextColor = normalColor;
        this.selectedTextColor = selectedColor;
    }

    public void setBackgroundColors(int normalColor, int selectedColor) {
        this.normalBackgroundColor = normalColor;
        this.selectedBackgroundColor = selectedColor;
    }

    /**
     * Replaces the values. The selection is kept; callers clear it when it no longer fits.
     */
    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = Math.max(1, columnCount);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    /**
     * Padding of the grid around the cells: left, top, right, bottom in pixels.
     */
    public void setPaddings(int[] paddings) {
        this.paddings = paddings;
    }

    public int[] getPaddings() {
        return paddings;
    }

    public void setOnValueSelectedListener(OnValueSelectedListener<T> listener) {
        this.listener = listener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Highlights the cell at index without reporting it (checkable adapters only).
     */
    public void setSelectedIndex(int index) {
        if (checkable && index >= 0 && index < data.size()) {
            selectedIndex = index;
        }
    }

    public void clearSelection() {
        selectedIndex = -1;
    }

    public int getPlaceholderCount() {
        int rest = data.size() % columnCount;
        return rest == 0 ? 0 : columnCount - rest;
    }

    @Override
    public int getCount() {
        return data.size() + getPlaceholderCount();
    }

    @Override
    public T getItem(int position) {
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return getPlaceholderCount() == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < data.size();
    }

    /**
     * A tap on the cell at position: a value cell becomes the selection (when checkable) and is
     * reported; a placeholder does nothing.
     */
    void onItemClicked(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        if (checkable) {
            selectedIndex = position;
            notifyDataSetChanged();
        }
        if (listener != null) {
            listener.onValueSelected(key, position, data.get(position));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell;
        if (convertView instanceof TextView) {
            cell = (TextView) convertView;
        } else {
            cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            int height = itemHeight > 0 ? itemHeight : (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 44, context.getResources().getDisplayMetrics());
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        if (position < data.size()) {
            boolean selected = position == selectedIndex;
            cell.setText(String.valueOf(data.get(position)));
            cell.setTextColor(selected ? selectedTextColor : normalTextColor);
            cell.setBackgroundColor(selected ? selectedBackgroundColor : normalBackgroundColor);
        } else {
            cell.setText("");
            cell.setBackgroundColor(normalBackgroundColor);
        }
        return cell;
    }
}
