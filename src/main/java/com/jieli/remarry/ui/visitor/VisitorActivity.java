/*
 * Shows the paged list of people who visited the current user, with pull-to-refresh and load-more.
 * After the BaseActivity setup hooks have run, the presenter reports back through the
 * VisitorListView methods. The visitors ZAArray is the same instance the adapter renders, so
 * changing it and calling notifyDataSetChanged updates the list. Opening a visitor requires a VIP
 * account; otherwise the payment screen opens. On destroy a ValueHolder event is posted unless an
 * IndexHolder with index 3002 arrived first.
 */
package com.jieli.remarry.ui.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.util.ZAArray;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.event.IndexHolder;
import com.jieli.remarry.event.ValueHolder;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.ui.visitor.adapter.VisitorAdapter;
import com.jieli.remarry.ui.visitor.entity.VisitorEntity;
import com.jieli.remarry.ui.visitor.presenter.VisitorListPresenter;
import com.jieli.remarry.ui.visitor.view.VisitorListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VisitorActivity extends BaseActivity implements VisitorListView {

    private VisitorListPresenter presenter;
    private VisitorAdapter adapter;

    private XRecyclerView recyclerView;
    private View emptyLayout;

    /**
     * Passed by reference to VisitorAdapter in initRecyclerView; every list change goes through
     * this one instance.
     */
    private ZAArray<VisitorEntity> visitors = new ZAArray<>();

    /**
     * One-based page cursor: refresh sets it back to 1 and load-more increments it before
     * requesting.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor_layout);
        // Checking first avoids registering twice with EventBus, which would fail.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stays true unless onEvent cleared it, so a ValueHolder(1) is posted when this screen
        // closes.
        if (refreshOnDestroy) {
            EventBus.getDefault().post(new ValueHolder(1));
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private boolean refreshOnDestroy = true;

    @Subscribe
    public void onEvent(IndexHolder event) {
        if (event != null && event.getIndex() == 3002) {
            refreshOnDestroy = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows on return, which removes the red dot for a visitor whose hasNew was cleared
        // in openVisitorDetail.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void openVisitorDetail(int position) {
        ZAAccount account = AccountManager.getInstance().getAccount();
        // With no account or a non-VIP account, the payment screen opens with request source 2002
        // instead of the detail.
        if (account != null && account.isVip) {
            // Positions outside the current list are ignored and nothing opens.
            if (position >= 0 && position < visitors.size()) {
                Intent intent = new Intent(VisitorActivity.this, ThirdpartyActivity.class);
                intent.putExtra("third_party_from", "third_party_from_visitor");
                intent.putExtra("uid", visitors.get(position).uid);
                // Cleared only locally before leaving; the row redraws without its dot when
                // onResume notifies the adapter.
                visitors.get(position).hasNew = false;
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(VisitorActivity.this, PayProductActivity.class);
            intent.putExtra("pay_request_from", 2002);
            startActivity(intent);
        }
    }

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back);
        setTitleText(getString(R.string.visit_title));
        presenter = new VisitorListPresenter(this, this);
        showDefaultLoading();
        requestPage();
    }

    private void requestPage() {
        presenter.loadVisitors(page);
        // recyclerView may still be null if this runs before initListeners. Re-enabling load-more
        // undoes an earlier setNoMoreData after a refresh.
        if (recyclerView != null) {
            recyclerView.setLoadingMoreEnabled(true);
        }
    }

    @Override
    public void onVisitorsLoaded(int requestPage, List<VisitorEntity> list) {
        dismissLoadingDialog();
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Page 1 replaces the list and later pages append: a refresh (page 1) clears the old rows,
        // and the next load-more (page 2) adds to them.
        if (requestPage == 1) {
            visitors.clear();
        }
        visitors.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initListeners() {
        // recyclerView and emptyLayout are looked up here, and initViews and initOthers depend on
        // both already being set.
        recyclerView = (XRecyclerView) findView(R.id.visitor_recycler_view);
        emptyLayout = findView(R.id.empty_layout);
    }

    @Override
    public void initViews() {
        initRecyclerView();
    }

    @Override
    public void initOthers() {
        // Row taps and avatar taps both go to openVisitorDetail, so the VIP check applies to each.
        recyclerView.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                openVisitorDetail(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                page = 1;
                requestPage();
            }

            @Override
            public void onLoadMore() {
                // Load-more calls the presenter directly, since loading more is still enabled at
                // this point.
                page++;
                presenter.loadVisitors(page);
            }
        });
        adapter.setOnVisitorClickListener(new VisitorAdapter.OnVisitorClickListener() {
            @Override
            public void onVisitorClick(int position, VisitorEntity info) {
                openVisitorDetail(position);
            }
        });
    }

    @Override
    public void bindViews() {
        dismissLoadingDialog();
        emptyLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
        // Both indicators are stopped because this callback does not say whether a refresh or a
        // load-more has finished.
        recyclerView.loadMoreComplete();
        recyclerView.refreshComplete();
    }

    @Override
    public void setNoMoreData() {
        recyclerView.setLoadingMoreEnabled(false);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        adapter = new VisitorAdapter(this, visitors);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setAdapter(adapter);
    }

}
