/*
 * Shows a paged list of either praises or points, chosen by the "from" intent extra, and lets the
 * user toggle praise on a point through a delayed, cancellable request. The presenter fetches
 * pages and answers through onPraisesLoaded or onPointsLoaded, which fill dataList for the
 * adapter; a page shorter than pageSize turns load-more off. Tapping a point's status view updates
 * the item at once, while the network call waits in a PraiseTask that the handler runs 500 ms
 * later, so a quick second tap can cancel it. initViews needs initData and initListeners to have
 * run first, since it uses presenter and recyclerView.
 */
package com.jieli.remarry.ui.opinion;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ZAArray;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.network.entities.BaseEntity;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.ui.opinion.adapter.MyOpinionAdapter;
import com.jieli.remarry.ui.opinion.view.OpinionPraiseView;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPraisedEntity;
import com.jieli.remarry.ui.opinion.presenter.PraiseListPresenter;

import java.util.ArrayList;

public class MyOpinionActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener, OpinionPraiseView {

    private XRecyclerView recyclerView;
    /**
     * Passed to the adapter at construction; each change here is followed by
     * adapter.notifyDataChanged().
     */
    private ZAArray<BaseEntity> dataList = new ZAArray<>();
    private MyOpinionAdapter adapter;
    /**
     * Read from the "from" extra with default 1; any other value selects neither list, so no title
     * is set and nothing is loaded.
     */
    private int from;// 1: my praises; 2: my points
    private View emptyView;
    private PraiseListPresenter presenter;
    /**
     * A page with fewer items than this is taken as the last one, which turns load-more off.
     */
    private final int pageSize = 15;
    private Handler handler = new Handler();
    /**
     * The single praise request waiting to be sent, or null; cleared when it runs or is cancelled.
     */
    private PraiseTask pendingTask = null;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_opinion_layout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a praise request still inside its 500 ms delay, so that toggle is never sent.
        handler.removeCallbacks(pendingTask);
        VoiceManager.getInstance().release();
    }

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back);
        from = getIntent().getIntExtra("from", 1);
        presenter = new PraiseListPresenter(this, this);
    }

    @Override
    public void initListeners() {
        recyclerView = (XRecyclerView) findView(R.id.rv_opinion);
        emptyView = findView(R.id.layout_no_match);
        tipView = (TextView) findView(R.id.tv_tip);
    }

    /**
     * Ends by loading the first page with the loading dialog shown.
     */
    @Override
    public void initViews() {
        if (from == 1) {
            setTitle(R.string.opinion_my_praise);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("BROADCAST_REFRESH_OPINION_RED_HOT"));
        } else if (from == 2) {
            setTitle(R.string.opinion_my_point);
        }
        adapter = new MyOpinionAdapter(this, dataList, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setAdapter(adapter);

        onReloadClick();
    }

    /**
     * Flips a point's praise state locally, without a request: type 1 marks it praised and adds
     * one to praiseNum, any other type unpraises it and subtracts one; e.g. praiseNum 4 with type
     * 1 becomes 5. Positions outside the list and items that are not points are ignored.
     */
    private void updatePraiseState(int type, int position){
        if (position >= 0 && position < dataList.size()) {
            BaseEntity entity = dataList.get(position);
            if (entity instanceof OpinionPointEntity.Point) {
                OpinionPointEntity.Point point = (OpinionPointEntity.Point) entity;
                point.hasPraise = (type == 1);
                // The pre-increment writes the new value and the assignment stores that same
                // value, so the count changes by exactly one.
                point.praiseNum = type == 1 ? ++point.praiseNum : --point.praiseNum;
                point.isAnim = true;
                adapter.notifyDataChanged();
            }
        }
    }

    /**
     * Fetches the next page of whichever list from selects.
     */
    @Override
    public void onLoadMore() {
        if (from == 1) {
            presenter.loadMorePraises();
        } else if (from == 2) {
            presenter.loadMorePoints();
        }
    }

    @Override
    public void initOthers() {
        // Load-more stays off until a full page arrives in onPraisesLoaded or onPointsLoaded.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(this);
        recyclerView.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Items are cast by list type, praises when from is 1 and points when from is 2,
                // matching what the load callbacks put into dataList.
                if (position >= 0 && position < dataList.size()) {
                    Intent intent = new Intent(MyOpinionActivity.this, OpinionDetailActivity.class);
                    if (from == 1) {
                        intent.putExtra("opinion_question_id", ((OpinionPraisedEntity.Praise) dataList.get(position)).questionId);
                    } else if (from == 2) {
                        intent.putExtra("opinion_question_id", ((OpinionPointEntity.Point) dataList.get(position)).questionId);
                    }
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        adapter.setPointRetryListener(new MyOpinionAdapter.PointRetryListener() {
            @Override
            public void onPointRetry(int pointId) {
                // Forwards the point's id to the presenter; the list itself is not changed here.
                presenter.removeRefuse(pointId);
            }
        });
    }

    /**
     * Pull-to-refresh reloads the first page without the loading dialog that onReloadClick shows.
     */
    @Override
    public void onRefresh() {
        if (this.from == 1) {
            presenter.loadPraises();
        } else if (from == 2) {
            presenter.loadPoints();
        }
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever request has finished.
     */
    @Override
    public void hideLoading() {
        dismissLoadingDialog();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onNoMoreData() {
        // Disabling load-more stops further page requests until a later full page turns it back
        // on.
        ToastUtil.showToast(this, R.string.last_page_tip);
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    protected void onReloadClick() {
        showDefaultLoading();
        if (this.from == 1) {
            presenter.loadPraises();
        } else if (from == 2) {
            presenter.loadPoints();
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_status:
                // The tag must hold the item's position as an Integer for this cast to work.
                int position = (int) v.getTag();
                if (position >= 0 && position < dataList.size()) {
                    BaseEntity entity = dataList.get(position);
                    if (entity instanceof OpinionPointEntity.Point) {
                        OpinionPointEntity.Point point = (OpinionPointEntity.Point) entity;
                        // A request still waiting for another point is sent at once; a second tap
                        // on the same point within 500 ms undoes the first and sends nothing.
                        if (pendingTask != null && pendingTask.pointId == point.pointId) {
                            handler.removeCallbacks(pendingTask);
                            pendingTask = null;
                        } else {
                            // Only one request can wait at a time, so an earlier one for a
                            // different point is run now before the slot is reused; run() also
                            // clears pendingTask.
                            if (pendingTask != null) {
                                handler.removeCallbacks(pendingTask);
                                pendingTask.run();
                            }
                            // The task captures hasPraise before updatePraiseState flips it, so it
                            // sends -1 for a point that was praised and 1 otherwise; creating it
                            // after the flip would send the opposite action.
                            pendingTask = new PraiseTask(point.questionId, point.pointId, point.hasPraise);
                            handler.postDelayed(pendingTask, 500);
                        }
                        // Runs on the undo path too, where this second flip restores what was
                        // shown before the first tap; e.g. a count of 4 goes to 5 and back to 4.
                        updatePraiseState(point.hasPraise ? -1 : 1, position);
                    }
                }
                break;
        }
    }

    /**
     * On the first page, a null or empty result shows the empty view with the praise tip;
     * otherwise the first page replaces the list and later pages are appended. For example, 15
     * items keep load-more on and 9 items turn it off.
     */
    @Override
    public void onPraisesLoaded(boolean isFirst, ArrayList<OpinionPraisedEntity.Praise> praises) {
        // Hidden first so that an empty view left by an earlier empty result goes away once data
        // arrives.
        emptyView.setVisibility(View.GONE);
        if (isFirst && (praises == null || praises.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tipView.setText(R.string.opinion_empty_praise);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (isFirst) {
                dataList.clear();
            }
            if (praises.size() < pageSize) {
                recyclerView.setLoadingMoreEnabled(false);
            } else {
                recyclerView.setLoadingMoreEnabled(true);
            }
            dataList.addAll(praises);
            adapter.notifyDataChanged();
        }
    }

    /**
     * Same flow as onPraisesLoaded, for points and with the points empty-state tip.
     */
    @Override
    public void onPointsLoaded(boolean isFirst, ArrayList<OpinionPointEntity.Point> points) {
        emptyView.setVisibility(View.GONE);
        if (isFirst && (points == null || points.isEmpty())) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tipView.setText(R.string.opinion_empty_point);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (isFirst) {
                dataList.clear();
            }
            if (points.size() < pageSize) {
                recyclerView.setLoadingMoreEnabled(false);
            } else {
                recyclerView.setLoadingMoreEnabled(true);
            }
            dataList.addAll(points);
            adapter.notifyDataChanged();
        }
    }

    /**
     * Holds one point's praise toggle until the handler runs it 500 ms after the tap, or until
     * onClick cancels it or runs it early.
     */
    class PraiseTask implements Runnable {

        private int questionId, pointId;
        private boolean hasPraise;

        PraiseTask(int questionId, int pointId, boolean hasPraise) {
            this.questionId = questionId;
            this.pointId = pointId;
            this.hasPraise = hasPraise;
        }

        @Override
        public void run() {
            // Cleared before sending, so a later tap on the same point starts a new request
            // instead of counting as an undo.
            pendingTask = null;
            // Sends -1 to remove a praise the point had when tapped, and 1 to add one.
            presenter.praisePoint(questionId, pointId, hasPraise ? -1 : 1);
        }
    }
}
