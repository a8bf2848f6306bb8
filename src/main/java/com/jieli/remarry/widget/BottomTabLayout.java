/*
 * Bottom navigation bar for the home screen, inflating its layout into itself. It holds five radio
 * tabs, each with two markers: a plain red dot and a count badge. Each public method switches on
 * TabType to pick one tab's views. The dot and the badge never show together: showRedDot hides the
 * badge, a positive count hides the dot, and hideRedDot or a count of zero or less hides both. Tab
 * selection is reported through the RadioGroup listener, and clicks on the back-to-top text go
 * through the overridden setOnClickListener.
 */
package com.jieli.remarry.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jieli.remarry.R;

/**
 * Description:功能(首页底部导航栏)
 * BottomTabLayout
 */

public class BottomTabLayout extends RelativeLayout {

    /**
     * Kept from the constructor; used only to get the LayoutInflater.
     */
    private Context context;
    /**
     * inflate with a non-null root attaches the layout and returns that root, so this field refers
     * to this view itself.
     */
    private View tabContainer;

    /**
     * Changes in the checked tab are reported by this group; setOnCheckedChangeListener forwards
     * the caller's listener to it.
     */
    private RadioGroup tabGroup;

    /**
     * 推薦
     */
    private RadioButton recommendRb;
    /**
     * 意见
     */
    private RadioButton opinionRb;
    /**
     * 消息
     */
    private RadioButton messageRb;
    /**
     * VIP
     */
    private RadioButton vipRb;
    /**
     * 我
     */
    private RadioButton myRb;

    /**
     * 推薦未讀消息
     */
    private ImageView recommendRedDot;
    /**
     * 意见
     */
    private ImageView opinionRedDot;
    /**
     * 消息
     */
    private ImageView messageRedDot;
    /**
     * VIP
     */
    private ImageView vipRedDot;
    /**
     * 我
     */
    private ImageView myRedDot;

    /**
     * 推薦未讀消息數
     */
    private TextView recommendRedDotCount;
    /**
     * 意见
     */
    private TextView opinionRedDotCount;
    /**
     * 消息
     */
    private TextView messageRedDotCount;
    /**
     * VIP
     */
    private TextView vipRedDotCount;
    /**
     * 我
     */
    private TextView myRedDotCount;

    /**
     * 返回顶部
     */
    private ViewGroup backTopLayout;
    /**
     * 返回顶部文字
     */
    private TextView backTopText;

    /***
     * 首页Tab标签类型
     */

    public enum TabType {
        /**
         * 主页
         */
        RECOMMEND,
        /**
         * 意见
         */
        OPINION,
        /**
         * 消息
         */
        MESSAGE,
        /**
         * VIP
         */
        VIP,
        /***
         * 我
         */
        MY
    }

    /**
     * Every constructor calls initViews, so the child view fields are set whichever constructor
     * the framework or caller uses.
     */
    public BottomTabLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /***
     * 初始化布局视图
     *
     * @param context 上下文对象
     */

    private void initViews(Context context) {
        this.context = context;
        tabContainer = LayoutInflater.from(this.context).inflate(R.layout.widget_view_tab_layout, this);
        tabGroup = (RadioGroup) tabContainer.findViewById(R.id.tab_group);
        recommendRb = (RadioButton) tabContainer.findViewById(R.id.tab_recommend_rb);
        opinionRb = (RadioButton) tabContainer.findViewById(R.id.tab_opinion_rb);
        // Looking up views on this directly is the same as going through tabContainer, because
        // both refer to this view.
        messageRb = (RadioButton) findViewById(R.id.tab_message_rb);
        vipRb = (RadioButton) findViewById(R.id.tab_vip_rb);
        myRb = (RadioButton) findViewById(R.id.tab_my_rb);
        // 下方红点
        recommendRedDot = (ImageView) findViewById(R.id.recommend_red_dot_nonum);
        // The plain dots mark unread state without a number.
        opinionRedDot = (ImageView) findViewById(R.id.opinion_red_dot_nonum);
        messageRedDot = (ImageView) findViewById(R.id.message_red_dot_nonum);
        vipRedDot = (ImageView) findViewById(R.id.vip_red_dot_nonum);
        myRedDot = (ImageView) findViewById(R.id.my_red_dot_nonum);
        // 上方红点, 放置未读消息
        recommendRedDotCount = (TextView) findViewById(R.id.recommend_red_dot_count);
        // The count badges show the number; setRedDotCount fills their text.
        opinionRedDotCount = (TextView) findViewById(R.id.opinion_red_dot_count);
        messageRedDotCount = (TextView) findViewById(R.id.message_red_dot_count);
        vipRedDotCount = (TextView) findViewById(R.id.vip_red_dot_count);
        myRedDotCount = (TextView) findViewById(R.id.my_red_dot_count);
        // 返回顶部
        backTopLayout = (ViewGroup) findViewById(R.id.layout_back_top);
        // Only this text view receives the listener passed to setOnClickListener; the surrounding
        // layout is what setBackTopVisible shows and hides.
        backTopText = (TextView) findViewById(R.id.tv_back_top);
    }

    /***
     * 显示小红点
     *
     * @param tabType 操作的标签
     */

    public void showRedDot(TabType tabType) {
        // Hides the count badge before showing the dot, keeping at most one marker visible per
        // tab.
        switch (tabType) {
            case RECOMMEND:
                recommendRedDotCount.setVisibility(GONE);
                recommendRedDot.setVisibility(VISIBLE);
                break;
            case OPINION:
                opinionRedDotCount.setVisibility(GONE);
                opinionRedDot.setVisibility(VISIBLE);
                break;
            case MESSAGE:
                messageRedDotCount.setVisibility(GONE);
                messageRedDot.setVisibility(VISIBLE);
                break;
            case VIP:
                vipRedDotCount.setVisibility(GONE);
                vipRedDot.setVisibility(VISIBLE);
                break;
            case MY:
                myRedDotCount.setVisibility(GONE);
                myRedDot.setVisibility(VISIBLE);
                break;
        }
    }

    /***
     * 设置小红点未读消息数
     *
     * @param tabType  操作的标签
     * @param redCount 红点数
     */

    public void setRedDotCount(TabType tabType, long redCount) {
        // A zero or negative count is treated as "nothing unread" and hides both markers instead
        // of showing "0".
        if (redCount <= 0) {
            hideRedDot(tabType);
        } else {
            // Counts above 99 are capped for display: 7 shows "7", 150 shows "99+".
            String index = redCount > 99 ? "99+" : String.valueOf(redCount);
            switch (tabType) {
                case RECOMMEND:
                    recommendRedDot.setVisibility(GONE);
                    recommendRedDotCount.setVisibility(VISIBLE);
                    recommendRedDotCount.setText(index);
                    break;
                case OPINION:
                    opinionRedDot.setVisibility(GONE);
                    opinionRedDotCount.setVisibility(VISIBLE);
                    opinionRedDotCount.setText(index);
                    break;
                case MESSAGE:
                    messageRedDot.setVisibility(GONE);
                    messageRedDotCount.setVisibility(VISIBLE);
                    messageRedDotCount.setText(index);
                    break;
                case VIP:
                    vipRedDot.setVisibility(GONE);
                    vipRedDotCount.setVisibility(VISIBLE);
                    vipRedDotCount.setText(index);
                    break;
                case MY:
                    myRedDot.setVisibility(GONE);
                    myRedDotCount.setVisibility(VISIBLE);
                    myRedDotCount.setText(index);
                    break;
            }
        }
    }

    /***
     * 設置“返回頂部”按鈕顯示或隱藏
     *
     * @param visible 是否顯示
     */

    public void setBackTopVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden layout takes no space.
        backTopLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /***
     * 隐藏指定Tab标签的红色按钮
     *
     * @param tabType 操作的标签
     */
    public void hideRedDot(TabType tabType) {
        // Hides both markers for the tab, so it works whichever of the two is currently showing.
        switch (tabType) {
            case RECOMMEND:
                recommendRedDot.setVisibility(GONE);
                recommendRedDotCount.setVisibility(GONE);
                break;
            case OPINION:
                opinionRedDot.setVisibility(GONE);
                opinionRedDotCount.setVisibility(GONE);
                break;
            case MESSAGE:
                messageRedDot.setVisibility(GONE);
                messageRedDotCount.setVisibility(GONE);
                break;
            case VIP:
                vipRedDot.setVisibility(GONE);
                vipRedDotCount.setVisibility(GONE);
                break;
            case MY:
                myRedDot.setVisibility(GONE);
                myRedDotCount.setVisibility(GONE);
                break;
        }
    }

    /***
     * 显示选中指定的Tab标签
     *
     * @param tabType 要显示的Tab标签
     */
    public void setBtnCheck(TabType tabType) {
        // Checking a button that is already checked changes nothing and triggers no checked-change
        // callback.
        switch (tabType) {
            case RECOMMEND:
                recommendRb.setChecked(true);
                break;
            case OPINION:
                opinionRb.setChecked(true);
                break;
            case MESSAGE:
                messageRb.setChecked(true);
                break;
            case VIP:
                vipRb.setChecked(true);
                break;
            case MY:
                myRb.setChecked(true);
                break;
        }
    }

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        // Guards against a layout without the tab_group id, where the lookup returned null.
        if (tabGroup != null) {
            tabGroup.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Overridden so the listener is attached only to the back-to-top text, not to the whole bar;
     * the bar itself does not get the listener.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        backTopText.setOnClickListener(listener);
    }

}
