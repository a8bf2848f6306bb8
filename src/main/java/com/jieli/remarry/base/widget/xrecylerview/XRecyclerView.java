/*
 * A touch handler, a scroll-state hook and a wrapping adapter work around one RefreshHeader and
 * one LoadingMoreFooter instance, each made once in the constructor and shown as row 0 and the
 * last row. onTouchEvent turns finger movement into the header's height through onMove, and on
 * release asks releaseAction whether to fire onRefresh. onScrollStateChanged watches for rest at
 * the bottom and shows the footer. The two paths gate each other: no load-more starts while the
 * header is refreshing, and isLoadingData blocks repeat loads until loadMoreComplete. WrapAdapter
 * shifts every position past the refresh header and header views, and an observer on the inner
 * adapter forwards its changes.
 */
package com.jieli.remarry.base.widget.xrecylerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with pull to refresh and load more. The adapter set on it is wrapped: row 0 is
 * the refresh header, then the header views, then the adapter's rows, then the loading footer.
 * Pulling down at the top past the header's height and letting go starts a refresh
 * (LoadingListener.onRefresh) until refreshComplete. Coming to rest at the bottom of a list longer
 * than the screen starts loading more (onLoadMore) until loadMoreComplete, while load-more is
 * enabled. Item clicks report the position in the adapter's own rows.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * View types of the list's own rows; the inner adapter may not use these or the header range,
     * which getItemViewType enforces.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /**
     * Header view i (counted from 0) gets type HEADER_INIT_INDEX + i, so with two headers the
     * types are 10002 and 10003.
     */
    private static final int HEADER_INIT_INDEX = 10002;
    /**
     * Finger travel is divided by this, so a 90 px drag opens the header by 30 px.
     */
    private static final float DRAG_RATE = 3f;

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the moment onLoadMore fires until loadMoreComplete; while it is set, no further
     * load starts.
     */
    private boolean isLoadingData;
    private int loadingMoreProgressStyle;
    /**
     * Raw screen Y of the previous touch event; -1 means none yet, and the first event seen then
     * sets it, so that event's delta is zero.
     */
    private float lastY = -1;

    private final List<View> headerViews = new ArrayList<>();
    private RefreshHeader refreshHeader;
    private LoadingMoreFooter footerView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private OnItemClickListener itemClickListener;

    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        // Every change of the wrapped adapter redraws the whole list, so callers may give
        // positions either way.
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both views are made once and reused for every holder of their type, which is why
        // WrapAdapter detaches them before handing them to a new holder.
        refreshHeader = new RefreshHeader(context);
        footerView = new LoadingMoreFooter(context);
    }

    public void addHeaderView(View view) {
        // Header views are placed in the order added, from row 1; every later row shifts, hence
        // the full redraw.
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Number of views added with addHeaderView (the refresh header not counted).
     */
    public int getHeaderCount() {
        return headerViews.size();
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * Turning load-more off also ends a load in progress.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadMoreComplete();
        }
    }

    /**
     * The style code of the footer's spinner. The footer here has one look for every style.
     */
    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Ends a refresh: the header closes, and the list may load more again.
     */
    public void refreshComplete() {
        refreshHeader.refreshComplete();
    }

    /**
     * Ends a load-more: the footer hides, and the next rest at the bottom loads again.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        footerView.setLoading(false);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // Stops the previous inner adapter's changes from reaching the list.
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // Registered only after wrapAdapter exists, because the observer forwards every change to
        // it.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    /**
     * Whether the wrapped row at position is one of the adapter's own rows.
     */
    boolean isContentPosition(int position) {
        // False before any adapter is set.
        return wrapAdapter != null && wrapAdapter.isContent(position);
    }

    private boolean isOnTop() {
        // The list counts as at the top while the refresh header, row 0, has a parent, that is
        // while RecyclerView holds it as a child.
        return refreshHeader.getParent() != null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more is checked only when a scroll comes to rest, and not while no listener is set,
        // a load is running, load-more is off or a refresh is running.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled
                || refreshHeader.isRefreshing()) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // itemCount <= childCount means every wrapped row is laid out at once, so a list that fits
        // on screen never loads more: 3 content rows plus 2 built-in rows, all 5 in view, start no
        // load.
        if (layoutManager == null || layoutManager.getChildCount() == 0
                || layoutManager.getItemCount() <= layoutManager.getChildCount()) {
            return;
        }
        // At the bottom: the last row above the footer is wholly in view.
        View lastRow = layoutManager.findViewByPosition(layoutManager.getItemCount() - 2);
        // getItemCount() - 2 is the row just above the footer; findViewByPosition gives null when
        // it is not laid out, and a bottom within the padded height means it is wholly shown.
        if (lastRow != null && lastRow.getBottom() <= getHeight() - getPaddingBottom()) {
            // Set before onLoadMore, so a listener that calls loadMoreComplete at once leaves the
            // flag cleared and the footer hidden.
            isLoadingData = true;
            footerView.setLoading(true);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Covers a gesture whose down event never reached this method.
        if (lastY == -1) {
            lastY = event.getRawY();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moved down.
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                // Only at the top and not during a refresh; while refreshing, the header keeps its
                // height and moves go to the list.
                if (pullRefreshEnabled && isOnTop() && !refreshHeader.isRefreshing()) {
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is being pulled open the list itself does not scroll.
                    if (refreshHeader.getVisibleHeight() > 0) {
                        return false;
                    }
                }
                break;
            default:
                // Every action other than down and move, including cancel and second-finger
                // actions, ends the pull: lastY resets and the header is released.
                lastY = -1;
                // releaseAction runs before the listener check, so without a listener the header
                // still enters the refreshing state; onRefresh fires only when releaseAction
                // reports a new refresh.
                if (pullRefreshEnabled && isOnTop() && refreshHeader.releaseAction() && loadingListener != null) {
                    loadingListener.onRefresh();
                }
                break;
        }
        // Down events, moves that don't pull the header, and the release still reach RecyclerView,
        // so normal scrolling and flings keep working.
        return super.onTouchEvent(event);
    }

    private int dp(float value) {
        // Converts dp to whole pixels by the display density, truncating: 60 dp at density 2.75
        // gives 165.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * The row above the list that opens while pulled down: it tells whether letting go refreshes,
     * and spins while the refresh runs.
     */
    private class RefreshHeader extends FrameLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_RELEASE_TO_REFRESH = 1;
        static final int STATE_REFRESHING = 2;
        static final int STATE_DONE = 3;

        /**
         * Runs NORMAL, RELEASE_TO_REFRESH, REFRESHING, DONE and back to NORMAL; onMove and
         * releaseAction compare these numbers, so their order matters.
         */
        private int state = STATE_NORMAL;
        /**
         * The height the header is measured at, never below 0; at 0 the row is invisible.
         */
        private int visibleHeight;
        /**
         * Pull distance that arms a refresh, and the height kept open while refreshing.
         */
        private final int refreshHeight;
        private final TextView statusView;
        private final ProgressBar progressBar;
        private ValueAnimator animator;

        RefreshHeader(Context context) {
            super(context);
            refreshHeight = dp(60);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.HORIZONTAL);
            content.setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(GONE);
            content.addView(progressBar);
            statusView = new TextView(context);
            statusView.setTextColor(0xFF909090);
            statusView.setPadding(dp(8), 0, 0, 0);
            content.addView(statusView);
            // The content is always refreshHeight tall and pinned to the bottom, so as the header
            // grows, the content comes into view from its lower edge.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight, Gravity.BOTTOM));
            setState(STATE_NORMAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The height comes from visibleHeight alone, whatever the list offers.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(visibleHeight, MeasureSpec.EXACTLY));
        }

        int getVisibleHeight() {
            return visibleHeight;
        }

        boolean isRefreshing() {
            return state == STATE_REFRESHING;
        }

        private void setVisibleHeight(int height) {
            // Clamped so a push up can't give a negative height; requestLayout makes onMeasure
            // pick up the new value.
            visibleHeight = Math.max(0, height);
            requestLayout();
        }

        private void setState(int newState) {
            state = newState;
            // The spinner shows only while refreshing.
            progressBar.setVisibility(newState == STATE_REFRESHING ? VISIBLE : GONE);
            switch (newState) {
                case STATE_RELEASE_TO_REFRESH:
                    statusView.setText("释放立即刷新");
                    break;
                case STATE_REFRESHING:
                    statusView.setText("正在刷新...");
                    break;
                case STATE_DONE:
                    statusView.setText("刷新完成");
                    break;
                default:
                    statusView.setText("下拉刷新");
                    break;
            }
        }

        void onMove(float delta) {
            // From closed, only a downward move opens it; once open, upward moves shrink it. With
            // visibleHeight 0 and delta -5 nothing happens, and the list scrolls instead.
            if (visibleHeight > 0 || delta > 0) {
                if (animator != null) {
                    // A running open or close animation is stopped so it doesn't override the
                    // finger.
                    animator.cancel();
                }
                setVisibleHeight(visibleHeight + (int) delta);
                // The text changes only in the two pre-refresh states, so during DONE it stays
                // while pulled. With refreshHeight 120 px, 130 px shows the release text and 110
                // px the pull text.
                if (state <= STATE_RELEASE_TO_REFRESH) {
                    setState(visibleHeight > refreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
                }
            }
        }

        /**
         * The finger left: opened past refreshHeight starts the refresh (true) and the header
         * stays open at refreshHeight; otherwise it closes.
         */
        boolean releaseAction() {
            boolean startRefresh = false;
            // state < REFRESHING means NORMAL or RELEASE_TO_REFRESH, so a release during the DONE
            // close animation starts nothing.
            if (visibleHeight > refreshHeight && state < STATE_REFRESHING) {
                setState(STATE_REFRESHING);
                startRefresh = true;
            }
            if (visibleHeight > 0) {
                // Settles at refreshHeight while refreshing and closes otherwise; a header that is
                // already closed needs no animation.
                animateTo(state == STATE_REFRESHING ? refreshHeight : 0, null);
            }
            return startRefresh;
        }

        void refreshComplete() {
            // Ignored unless refreshing, so a second call, or a call with no refresh running,
            // changes nothing.
            if (state != STATE_REFRESHING) {
                return;
            }
            setState(STATE_DONE);
            // The DONE text shows during the 300 ms close. Cancelling an Animator also calls
            // onAnimationEnd, so a pull that interrupts the close still resets the state to
            // NORMAL.
            animateTo(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setState(STATE_NORMAL);
                }
            });
        }

        private void animateTo(int height, Animator.AnimatorListener endListener) {
            if (animator != null) {
                animator.cancel();
            }
            // Starts from the current height, so an interrupted animation carries on from where
            // the header is.
            animator = ValueAnimator.ofInt(visibleHeight, height);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame goes through setVisibleHeight, which lays the row out again.
                    setVisibleHeight((Integer) animation.getAnimatedValue());
                }
            });
            if (endListener != null) {
                animator.addListener(endListener);
            }
            animator.start();
        }
    }

    /**
     * The row under the list: a spinner while more is being loaded, no height otherwise.
     */
    private class LoadingMoreFooter extends LinearLayout {
        /**
         * Read by onMeasure; setLoading requests a layout so the change takes effect.
         */
        private boolean loading;

        LoadingMoreFooter(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int padding = dp(12);
            setPadding(0, padding, 0, padding);
            addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
            TextView text = new TextView(context);
            text.setText("正在加载...");
            text.setTextColor(0xFF909090);
            text.setPadding(dp(8), 0, 0, 0);
            addView(text);
        }

        void setLoading(boolean loading) {
            this.loading = loading;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (loading) {
                // While loading, the footer wraps its content: the spinner and text plus 12 dp of
                // padding above and below.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            } else {
                // Otherwise the height is zero, so the footer row stays in the list but takes no
                // space.
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            }
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Maps wrapper positions onto the inner adapter. With 2 header views and 5 rows there are 9
     * rows: 0 is the refresh header, 1 and 2 are headers, 3 to 7 are content rows 0 to 4, and 8 is
     * the footer.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        boolean isRefreshHeader(int position) {
            return position == 0;
        }

        boolean isHeader(int position) {
            return position >= 1 && position < headerViews.size() + 1;
        }

        boolean isFooter(int position) {
            // The last row; with no content and no headers, itemCount is 2 and row 1 is the
            // footer.
            return position == getItemCount() - 1;
        }

        boolean isContent(int position) {
            // The range check makes -1 (no position) and out-of-range values false.
            return !isRefreshHeader(position) && !isHeader(position) && !isFooter(position)
                    && position >= 0 && position < getItemCount();
        }

        private int toContentPosition(int position) {
            // With 2 headers, row 3 gives 3 - 2 - 1 = 0.
            return position - headerViews.size() - 1;
        }

        @Override
        public int getItemCount() {
            // The 2 is for the refresh header and the footer.
            return adapter.getItemCount() + headerViews.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                // Row 1 gives HEADER_INIT_INDEX and row 2 the next type, so onCreateViewHolder can
                // find the view from its type alone.
                return HEADER_INIT_INDEX + position - 1;
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            int type = adapter.getItemViewType(toContentPosition(position));
            // A content type inside 10000 to HEADER_INIT_INDEX + headerCount - 1 would be taken
            // for a built-in row, so it fails at once; with 2 headers, 10000 to 10003 are
            // reserved.
            if (type >= TYPE_REFRESH_HEADER && type < HEADER_INIT_INDEX + headerViews.size()) {
                throw new IllegalStateException("XRecyclerView keeps view types 10000 and up for its own rows");
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            if (isContent(position)) {
                return adapter.getItemId(toContentPosition(position));
            }
            // Built-in rows have no stable id.
            return NO_ID;
        }

        private View detached(View view) {
            // A view can have only one parent, and adding a view that already has one throws, so
            // the shared header, footer and header views leave their old parent before a new
            // holder takes them.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            return view;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(detached(refreshHeader));
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(detached(footerView));
            }
            if (viewType >= HEADER_INIT_INDEX && viewType < HEADER_INIT_INDEX + headerViews.size()) {
                // Type 10003 gives index 1, the second header added.
                return new SimpleViewHolder(detached(headerViews.get(viewType - HEADER_INIT_INDEX)));
            }
            // Every other type belongs to the inner adapter and is created with the list as
            // parent.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Built-in rows need no binding; their views are the shared instances.
            if (!isContent(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, toContentPosition(position));
            // Listeners are attached only if a click listener was set when the row was bound; rows
            // bound earlier get them at their next bind.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so inserts since binding don't shift
                        // it; isContent rejects -1, which is given once the holder has left the
                        // adapter.
                        int adapterPosition = holder.getAdapterPosition();
                        if (itemClickListener != null && isContent(adapterPosition)) {
                            itemClickListener.onItemClick(v, toContentPosition(adapterPosition));
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (itemClickListener != null && isContent(adapterPosition)) {
                            itemClickListener.onItemLongClick(v, toContentPosition(adapterPosition));
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }
        }
    }
}
