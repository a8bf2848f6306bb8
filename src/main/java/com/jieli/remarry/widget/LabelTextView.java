/*
 * Shows a list of LabelItem entries as single-line TextView chips that flow into rows, left to
 * right or right to left, and can let the user toggle them as selected. setLabels creates one
 * child per item through getTextView and bindLabel, so the clickable, recommend, padding,
 * unclickable-style and max-count settings must be applied before it is called. onMeasure measures
 * each chip and stores a Boolean in its plain tag that marks whether it starts a new row; onLayout
 * reads that tag, so it depends on a prior measure pass. Selection lives in each item's status (1
 * means selected) plus the selectedCount counter, and changes are reported through
 * OnSelectChangeListener.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundFactory;
import com.jieli.remarry.entity.LabelItem;

import java.util.LinkedList;

import org.json.JSONArray;

public class LabelTextView extends FrameLayout {

    private Context context;
    /**
     * Holds the list passed to setLabels by reference, including items beyond maxLabelCount that
     * get no chip; index i here matches the tag_index of the i-th chip.
     */
    private LinkedList<LabelItem> labels = new LinkedList<>();
    /**
     * Chips in the same order as labels; measure and layout walk this list rather than the
     * FrameLayout's children.
     */
    private LinkedList<TextView> labelViews = new LinkedList<>();
    private int selectedBgRes;  //选取后背景
    private int defaultBgRes;  //默认背景
    private int unclickableBgRes;  //非点击背景
    private int recommendBgRes; //"推荐"模式下的背景

    private int selectedTextColor;//选取后字体颜色
    private int noSelectedTextColor;//未选取字体颜色
    private int unclickableTextColor;// 非点击字体颜色
    private int recommendTextColor; //"推荐"模式下字体颜色
    private boolean recommend = false;
    private Drawable unclickableBackground;//非点击背景

    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * Width from the last onMeasure; onLayout uses it instead of its own bounds to find the right
     * edge.
     */
    private int width = 0;
    private int defaultSpacing;
    private int contentHeight = 0;
    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    /**
     * Count of items with status 1, rebuilt in bindLabel and kept in step by taps; compared with
     * maxSelectedCount.
     */
    private int selectedCount = 0;
    private boolean itemClickable = false;
    /**
     * Padding plus a chip's height, so a view with chips is never shorter than one row.
     */
    private int minHeight = 0;
    private int labelCount;
    private boolean labelRightToLeft = false;//标签是否从右向左排列,默认是从左向右
    private boolean singleLine = false; //标签是否限制在单行显示，默认多行
    private int maxLabelCount = Integer.MAX_VALUE; //显示几个标签，默认全显示
    private int maxSelectedCount = Integer.MAX_VALUE; //限制选择几项，默认全可选

    public LabelTextView(Context context) {
        super(context);
        this.context = context;
        initDefaults(context);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDefaults(context);
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initDefaults(context);
    }

    private void initDefaults(Context cxt) {
        // Spacing defaults to 5dp converted to pixels; setSpacing later replaces both directions.
        defaultSpacing = DensityUtils.dp2px(cxt, 5);
        horizontalSpacing = defaultSpacing;
        verticalSpacing = defaultSpacing;
        selectedBgRes = R.drawable.label_text_selected_bg;
        defaultBgRes = R.drawable.label_text_defalut_bg;
        unclickableBgRes = R.drawable.label_text_defalut_bg;
        recommendBgRes = R.drawable.label_text_un_click_bg;

        selectedTextColor = cxt.getResources().getColor(R.color.white);
        noSelectedTextColor = cxt.getResources().getColor(R.color.color_303030);
        unclickableTextColor = cxt.getResources().getColor(R.color.color_303030);
        recommendTextColor = cxt.getResources().getColor(R.color.color_68b3fb);
    }

    /**
     * 把labelitem 绑定到Textview上 ，根据Item内容决定View的状态 （是否回显选取状态）
     */
    private void bindLabel(TextView labelView, LabelItem label, int position) {
        // The keyed tag holds the index into labels for the click handler, leaving the unkeyed tag
        // free for the new-row flag set in onMeasure.
        labelView.setTag(R.id.tag_index, position);
        labelView.setText(label.getLabelName());
        int status = label.getStatus();
        if (isSelectedStatus(status)) {
            // Every pre-selected item is counted even when chips are not clickable, so
            // selectedCount matches the data from the start.
            selectedCount++;
            // For unclickable chips the background and color chosen in getTextView are kept.
            if (itemClickable){
                labelView.setBackgroundDrawable(getSelectedBackground());
                labelView.setTextColor(selectedTextColor);
            }

        } else {
            if (itemClickable){
                labelView.setBackgroundDrawable(getNoSelectedBackground());
                labelView.setTextColor(noSelectedTextColor);
            }

        }
        // Recommend mode is applied last, so it wins over both selection styles.
        if (recommend) {
            labelView.setBackgroundResource(recommendBgRes);
            labelView.setTextColor(recommendTextColor);
        }
    }

    /**
     * Reports the current state to the listener on every call, not only on change; with
     * maxSelectedCount 3 and selectedCount 3 it returns true and sends onSelectLimitChanged(true,
     * 3).
     */
    private boolean isSelectLimitReached() {
        boolean isOut = false;
        if (selectedCount >= maxSelectedCount) {
            isOut = true;
            setListenerIsMoreThanLimit(true);
        } else {
            setListenerIsMoreThanLimit(false);
            isOut = false;
        }
        return isOut;
    }

    private boolean isSelectedStatus(int status) {
        return status == 1;
    }

    /**
     * Reads padding, itemClickable, recommend and the unclickable style at creation time, so
     * changing them later only affects chips built by a later setLabels.
     */
    private TextView getTextView() {
        TextView labelView = new TextView(getContext());
        labelView.setSingleLine();
        labelView.setGravity(Gravity.CENTER);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        labelView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        if (itemClickable) {
            labelView.setClickable(true);
            labelView.setOnClickListener(new OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    TextView label = (TextView) v;
                    // Index set by bindLabel; it maps back to the LabelItem whose status is
                    // toggled in place, so the change is visible in the caller's list.
                    int position = (Integer) v.getTag(R.id.tag_index);
                    LabelItem labelItem = labels.get(position);

                    if (isSelectedStatus(labelItem.getStatus())) {
                        label.setBackgroundDrawable(getNoSelectedBackground());
                        label.setTextColor(noSelectedTextColor);
                        labelItem.setStatus(0);
                        // Deselecting frees a slot, so the listener is told the limit is no longer
                        // reached.
                        selectedCount--;
                        setListenerIsMoreThanLimit(false);
                    } else {
                        // True means the limit is reached: the tap is ignored and onItemChanged is
                        // not fired.
                        boolean isOk = isSelectLimitReached();
                        if (isOk) {
                            return;
                        }
                        label.setBackgroundDrawable(getSelectedBackground());
                        label.setTextColor(selectedTextColor);
                        labelItem.setStatus(1);
                        selectedCount++;
                    }
                    // Fires after either toggle with the item already holding its new status.
                    if (selectChangeListener != null) {
                        selectChangeListener.onItemChanged(labelItem);
                    }
                }
            });
        } else {
            labelView.setClickable(false);
            if (unclickableBackground != null) {
                labelView.setBackgroundDrawable(unclickableBackground);
            } else {
                labelView.setBackgroundResource(unclickableBgRes);
            }
            labelView.setTextColor(unclickableTextColor);
        }
        // Recommend mode overrides both branches and turns clicking off, even though a listener
        // was attached above when items are clickable.
        if (recommend) {
            labelView.setClickable(false);
            labelView.setBackgroundResource(recommendBgRes);
            labelView.setTextColor(recommendTextColor);
        }
        return labelView;
    }



    private void setListenerIsMoreThanLimit(boolean isOutLimit) {
        if (selectChangeListener != null) {
            selectChangeListener.onSelectLimitChanged(isOutLimit,maxSelectedCount);
        }
    }

    /**
     * Arguments are in dp; no relayout is requested here, so the new spacing takes effect on the
     * next measure.
     */
    public void setSpacing(int horizontalValue, int verticalValue) {
        horizontalSpacing = DensityUtils.dp2px(getContext(), horizontalValue);
        verticalSpacing = DensityUtils.dp2px(getContext(), verticalValue);
    }

    public void setLabels(LinkedList<LabelItem> labels) {
        // Null or empty input is ignored and the previous chips stay on screen.
        if (labels == null || labels.size() == 0) {
            return;
        }
        this.labels = labels;
        labelCount = labels.size();
        if (labelCount > 0) {
            labelViews.clear();
            removeAllViews();
            // Reset before binding because bindLabel recounts the selected items.
            selectedCount = 0;
            for (int i = 0; i < labelCount; i++) {
                // Items past maxLabelCount get no chip but stay in labels, so the selection
                // getters still see them.
                if (i >= maxLabelCount) {
                    break;
                }
                TextView labelView = getTextView();
                bindLabel(labelView, labels.get(i), i);
                labelViews.add(labelView);
                addView(labelView);
            }
        }

    }

    /**
     * Values are used as pixels as given and only reach chips created by a later setLabels.
     */
    public void setLabelPadding(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    public LinkedList<LabelItem> getLabels() {
        return labels;
    }

    /**
     * Joins the typeId of every label, selected or not, e.g. ids 3 and 7 give "3,7"; an empty list
     * gives an empty string.
     */
    public String getLabelsIdInString() {
        if (labels == null) {
            return null;
        }
        StringBuffer stringBuffer = new StringBuffer();
        for (LabelItem item : labels) {
            stringBuffer.append(item.getTypeId());
            stringBuffer.append(",");
        }
        if (stringBuffer.length() > 0) {
            // Drops the trailing comma left by the loop.
            stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
        }

        return stringBuffer.toString();
    }

    public int getLabelsSize() {
        return labels.size();
    }

    /**
     * A new drawable is built on each call, so every chip gets its own instance: white fill with a
     * 0.5dp stroke.
     */
    public Drawable getNoSelectedBackground() {
        Drawable noSelectedDrawable = CommonBackgroundFactory.newDrawable()
                .shape(2)
                .gradientType(1)
                .solidColor(getResources().getColor(R.color.white))
                .strokeStyle(1)
                .strokeWidth(DensityUtils.dp2px(context, 0.5f))
                .strokeColor(getResources().getColor(R.color.color_909090));
        return noSelectedDrawable;

    }

    /**
     * Same builder as the unselected background, filled with the app base color and without a
     * stroke.
     */
    public Drawable getSelectedBackground() {
        Drawable selectedDrawable = CommonBackgroundFactory.newDrawable()
                .shape(2)
                .gradientType(1)
                .solidColor(getResources().getColor(R.color.app_base_color));
        return selectedDrawable;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    /**
     * 已选择的item
     */
    public String getSelectedJsonArray() {
        // An empty list and a list with nothing selected both give "[]"; otherwise selected
        // typeIds in list order, e.g. [3,7].
        if (labels == null || labels.size() == 0) return "[]";
        JSONArray jsonArray = new JSONArray();
        for (LabelItem item : labels) {
            if (isSelectedStatus(item.getStatus())) {
                jsonArray.put(item.getTypeId());
            }
        }
        return jsonArray.toString();
    }

    /**
     * Returns null for an empty list but an empty array when no item is selected.
     */
    public int[] getSelectedLabelsIdInIntAry() {
        if (labels == null || labels.size() == 0) {
            return null;
        }
        // Sized by the number of labels with status 1 in the whole list.
        int count = 0;
        for (LabelItem item : labels) {
            if (isSelectedStatus(item.getStatus())) {
                count++;
            }
        }
        int[] tabArray = new int[count];
        int i = 0;
        for (LabelItem item : labels) {
            if (isSelectedStatus(item.getStatus())) {
                tabArray[i] = item.getTypeId();
                i++;
            }
        }
        return tabArray;
    }

    public String getSelectedLabelsIdInString() {
        // Returns null for an empty list, an empty string when nothing is selected, otherwise e.g.
        // "3,7".
        if (labels == null || labels.size() == 0) return null;
        StringBuilder stringBuilder = new StringBuilder();
        for (LabelItem item : labels) {
            if (isSelectedStatus(item.getStatus())) {
                stringBuilder.append(item.getTypeId()).append(",");
            }
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places chips row by row using the new-row flag onMeasure stored in each chip's plain
        // tag; each chip reached here must have been tagged, since the tag is unboxed to boolean.
        int startY = getPaddingTop();
        int startX = getPaddingLeft();
        if (labelRightToLeft) {//标签右对齐
            int rightPadding = getPaddingRight();
            // Each chip is placed ending at X2R, which then moves left by chip width plus spacing;
            // e.g. width 320, right padding 10, chip 80, spacing 10: the first chip spans 230 to
            // 310 and X2R becomes 220.
            int X2R = width - rightPadding;
            for (int i = 0; i < labelViews.size(); i++) {
                TextView labelView = labelViews.get(i);
                boolean isNewLine = (Boolean) labelView.getTag();
                int labHeight = labelView.getMeasuredHeight();
                int labWidth = labelView.getMeasuredWidth();

                if (isNewLine) {
                    // In single-line mode layout stops at the first chip that would wrap, so it
                    // and later chips are not positioned in this pass.
                    if (singleLine) {
                        return;
                    }
                    X2R = width - rightPadding;
                    // The row step uses the wrapping chip's own height plus the vertical spacing.
                    startY = startY + labHeight + verticalSpacing;
                }

                labelView.layout(X2R - labWidth, startY, X2R, startY + labHeight);
                X2R = X2R - labWidth - horizontalSpacing;
            }
        } else {//标签左对齐
            int X2R = startX;
            for (int i = 0; i < labelViews.size(); i++) {
                TextView labelView = labelViews.get(i);
                boolean isNewLine = (Boolean) labelView.getTag();
                int labHeight = labelView.getMeasuredHeight();
                int labWidth = labelView.getMeasuredWidth();
                if (isNewLine) {
                    if (singleLine) {
                        return;
                    }
                    startY = startY + labHeight + verticalSpacing;
                    X2R = startX;
                }
                labelView.layout(X2R, startY, X2R + labWidth, startY + labHeight);
                X2R = X2R + labWidth + horizontalSpacing;
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST takes the full offered size rather than wrapping content; resolveSize(0, spec)
        // gives the exact size for EXACTLY and 0 for UNSPECIFIED.
        width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST
                ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize(0, widthMeasureSpec);
        int childMaxWidth = width - getPaddingLeft() - getPaddingRight();
        contentHeight = getPaddingTop() + getPaddingBottom();
        // One extra spacing is added because each chip below consumes its width plus one spacing
        // while the last chip in a row needs no trailing gap; e.g. content width 300, spacing 10:
        // rowWidth 310, three 90px chips use 100 each leaving 10, so a fourth wraps.
        int rowWidth = childMaxWidth + horizontalSpacing;
        labelCount = labelViews.size();
        for (int i = 0; i < labelCount; i++) {
            TextView labelView = labelViews.get(i);
            // Chip width is capped at the content width, so a chip that starts a row fits within
            // that row.
            labelView.measure(MeasureSpec.makeMeasureSpec(childMaxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int labWidth = labelView.getMeasuredWidth() + horizontalSpacing;
            if (labWidth > rowWidth) {
                labelView.setTag(true);
                // Single-line mode stops here, so this and later chips add no height and keep
                // whatever tag an earlier pass gave them.
                if (singleLine) {
                    break;
                }
                //当前行剩余空间，不够容纳，切换到下一行
                contentHeight = contentHeight + labelView.getMeasuredHeight() + verticalSpacing;//换行
                // The new row starts already holding the wrapping chip.
                rowWidth = childMaxWidth + horizontalSpacing - labWidth;
            } else {
                rowWidth = rowWidth - labWidth;
                labelView.setTag(false);
            }
            // The first row's height is added once here; each later row is added when a chip
            // wraps.
            if (i == 0) {
                contentHeight = contentHeight + labelView.getMeasuredHeight();
            }
            // Overwritten for each chip, so it ends as padding plus the last chip's height; with
            // no chips it keeps its earlier value.
            minHeight = getPaddingTop() + getPaddingBottom() + labelView.getMeasuredHeight();
        }
        if (contentHeight < minHeight) {
            contentHeight = minHeight;
        }

        setMeasuredDimension(width, contentHeight);
    }

    /**
     * 设置item是否可点击
     */
    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    /**
     * 设置label 从右向左
     */
    public void setLabelRight2Left(boolean labelRight2Left) {
        this.labelRightToLeft = labelRight2Left;
    }

    /**
     * 设置最多显示多少个Label
     */
    public void setMaxLabelCount(int maxLabelCount) {
        this.maxLabelCount = maxLabelCount;
    }

    public void setMaxSelectedCount(int maxSelectedCount) {
        // Checked only when a chip is tapped to select; lowering it does not unselect items
        // already selected.
        this.maxSelectedCount = maxSelectedCount;
    }

    private OnSelectChangeListener selectChangeListener;

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        this.selectChangeListener = listener;
    }

    /**
     * 设置为推荐模式
     */
    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    /**
     * 设置是否单行显示
     */
    public void setSigleLine(boolean signleLine) {
        this.singleLine = signleLine;
    }

    /**
     * 设置unclickable的item背景
     */
    public void setUnclickableBackground(Drawable unclickableBackground) {
        this.unclickableBackground = unclickableBackground;
    }

    /**
     * 设置unclickable的item的字体颜色
     */
    public void setUnclickableTextColor(int unclickableTextColor) {
        this.unclickableTextColor = unclickableTextColor;
    }

    public interface OnSelectChangeListener {
        /**
         * Called after a tap changes an item's status, with the same LabelItem object that was
         * modified.
         */
        void onItemChanged(LabelItem item);

        /**
         * Sent on every limit check during a selecting tap and with false on every deselection,
         * not only when the state flips.
         */
        void onSelectLimitChanged(boolean isOutLimit, int maxSelectedCount);
    }
}
