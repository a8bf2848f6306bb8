/*
 * Renders a list of issues as numbered rows in a vertical column; each row pairs a title TextView
 * with a content TextView horizontally. setIssues replaces all rows on each non-empty call.
 */
package com.jieli.remarry.ui.info_modify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.entity.Issue;

import java.util.List;

/**
 * 问题列表展示控件，每行显示一个问题。
 */

public class ProfileQuestionLayout extends LinearLayout {
    private Context context;

    public ProfileQuestionLayout(Context context) {
        this(context, null);
    }

    public ProfileQuestionLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ProfileQuestionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * 设置问题
     *
     * @param list 问题列表
     */
    public void setIssues(List<Issue> list) {
        // Null or empty input returns early and keeps the rows already shown.
        if (list == null || list.size() == 0) return;
        removeAllViews();
        String title;
        // The size is read once in pixels and applied with COMPLEX_UNIT_PX, so the dimension is
        // not scaled a second time.
        int textSize = getResources().getDimensionPixelSize(R.dimen.item_layout_text_size);

        for (int i = 0; i < list.size(); i++) {
            // Vertical centering keeps the title and content aligned when their heights differ.
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvIssueTitle = new TextView(context);
            tvIssueTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvIssueTitle.setTextColor(getResources().getColor(R.color.profile_item_text_enable));
            // Numbering starts at 1: the third issue gets the question label followed by 3, a
            // colon and two spaces.
            title = context.getString(R.string.question) + (i + 1) + ":  ";
            tvIssueTitle.setText(title);

            TextView tvIssueContent = new TextView(context);
            tvIssueContent.setTextColor(getResources().getColor(R.color.profile_item_text_enable));
            tvIssueContent.setText(list.get(i).content);
            tvIssueContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            layout.addView(tvIssueTitle);
            layout.addView(tvIssueContent);

            // The first row keeps the default layout params; every later row gets an 8dp top
            // margin to separate it from the row above.
            if (i != 0) {
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtils.dp2px(context, 8);
                layout.setLayoutParams(params);
            }
            addView(layout);
        }
    }
}
