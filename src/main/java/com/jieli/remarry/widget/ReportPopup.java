/*
 * Builds a vertical menu of report options inside a focusable PopupWindow shown below an anchor
 * view, and reports which option was tapped. showReportMenu inflates one row per string and tags
 * each row with its position, and onClick, shared by every row, dismisses the popup and passes
 * that position to the listener. The listener is read at tap time, so it may be set before or
 * after showing.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;

/**
 * 类说明：举报弹窗
 */
public class ReportPopup implements View.OnClickListener {
    private PopupWindow popupWindow;
    private Context context;
    private OnReportItemListener itemListener;

    public ReportPopup(Context context) {
        this.context = context;
    }

    public interface OnReportItemListener {
        void onItemSelected(int index);
    }

    /**
     * Each call builds a new menu and replaces popupWindow, so onClick dismisses only the most
     * recent popup. The window is fixed at 190 by 88 dp whatever the number of items.
     */
    public ReportPopup showReportMenu(View anchor, String[] reportItems) {
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i=0; i<reportItems.length; i++) {
            View itemView = inflater.inflate(R.layout.popwindow_report, menuLayout, false);
            itemView.setOnClickListener(this);
            // The tag carries the row's position in reportItems, and onClick reads it back as an
            // int, so tapping the third row yields index 2.
            itemView.setTag(i);
            TextView reportItemTv = (TextView) itemView.findViewById(R.id.tv_report_item);
            reportItemTv.setText(reportItems[i]);
            // Only the last row hides its divider, so no line is drawn under the final option.
            if (i == reportItems.length - 1) {
                View divider = itemView.findViewById(R.id.v_divider);
                divider.setVisibility(View.INVISIBLE);
            }
            menuLayout.addView(itemView);
        }
        popupWindow = new PopupWindow(menuLayout, DensityUtils.dpToPx(context, 190), DensityUtils.dpToPx(context, 88), true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The negative y offset pulls the popup up by 40 dp, so it overlaps the anchor instead of
        // starting at its bottom edge.
        VdsAgent.showAsDropDown(popupWindow, anchor, 0, -DensityUtils.dpToPx(context, 40));
        return this;
    }

    public void setOnItemClickListener(OnReportItemListener ori) {
        itemListener = ori;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        int index = (int) v.getTag();
        if (itemListener != null) {
            itemListener.onItemSelected(index);
        }
    }
}
