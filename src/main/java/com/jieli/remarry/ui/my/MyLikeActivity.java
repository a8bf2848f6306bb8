/*
 * Lists the users this account has liked, with pull-to-refresh and paged loading of more. A tap
 * opens a user's profile, and a long press removes an entry after confirmation. LikeUserPresenter
 * does the loading and removal and reports back through the MyLikeUserCallback methods here. The
 * users list is handed to the adapter, and each change made here is followed by
 * notifyDataSetChanged. Item clicks index into the same list by position. An empty result swaps
 * the list for emptyView.
 */
package com.jieli.remarry.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.jieli.remarry.R;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.xrecylerview.LineItemDecoration;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.ui.my.adapter.MyLikeUserAdapter;
import com.jieli.remarry.ui.my.callback.MyLikeUserCallback;
import com.jieli.remarry.ui.my.entity.MyLikeUser;
import com.jieli.remarry.ui.my.presenter.LikeUserPresenter;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.LogReporter;

import java.util.ArrayList;
import java.util.List;

public class MyLikeActivity extends BaseActivity implements XRecyclerView.LoadingListener, MyLikeUserCallback {
    private XRecyclerView recyclerView;
    private View emptyView;
    private MyLikeUserAdapter adapter;
    private List<MyLikeUser.User> users = new ArrayList<>();
    /**
     * A first page with fewer users than this means there is nothing more to load: 12 users
     * disables load-more, 15 keeps it on.
     */
    private final int pageSize = 15;
    private LikeUserPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_like_layout);
    }

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back);
        setTitle(R.string.people_i_want_know);
        presenter = new LikeUserPresenter(this);
    }

    @Override
    public void initViews() {
        adapter = new MyLikeUserAdapter(this, users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new LineItemDecoration(this, 0,1, ContextCompat.getColor(this,R.color.color_dedede)));
        // recyclerView comes from initListeners, which must have run before this.
        showDefaultLoading();
        presenter.reloadLikeUsers(this);
    }

    @Override
    public void initListeners() {
        recyclerView = (XRecyclerView)findView(R.id.rv_user);
        emptyView = findView(R.id.ll_empty);
    }

    @Override
    public void initOthers() {
        recyclerView.setLoadingListener(this);
        recyclerView.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyLikeUser.User user = users.get(position);
                Intent intent = new Intent(MyLikeActivity.this, ThirdpartyActivity.class);
                intent.putExtra("third_party_from", "third_party_from_my_like");
                intent.putExtra("uid", user.uid);
                startActivity(intent);
                LogReporter.sendViewLog(MyLikeActivity.this, 5001);
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                final MyLikeUser.User user = users.get(position);
                CommonDialog dialog = new CommonDialog(MyLikeActivity.this,getString(R.string.tips),getString(R.string.delete_record_tip),getString(R.string.cancel),getString(R.string.ok));
                dialog.setCallback(new BaseDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // position and user are captured when the dialog opens and are passed on
                        // unchanged on confirm; cancelling does nothing.
                        presenter.hideLikeUser(MyLikeActivity.this, position, user.uid);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onRefresh() {
        presenter.reloadLikeUsers(getActivity());
    }

    @Override
    public void onEmpty() {
        // No more users means the last page was reached: load-more is disabled and both
        // indicators stop.
        ToastUtil.show(this, R.string.last_page_tip);
        // Reaching the last page turns load-more off until the next full first page turns it back
        // on in onUsersLoaded.
        recyclerView.setLoadingMoreEnabled(false);
        onLoadFinished();
    }

    @Override
    public void onUsersLoaded(List<MyLikeUser.User> users) {
        // A non-empty result replaces the whole list. A null or empty one only swaps in emptyView
        // and leaves the list as it was.
        if(users != null && !users.isEmpty()){
            this.users.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            this.users.addAll(users);
            adapter.notifyDataSetChanged();
            if(this.users.size() < pageSize){
                recyclerView.setLoadingMoreEnabled(false);
            }else{
                recyclerView.setLoadingMoreEnabled(true);
            }
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onMoreUsersLoaded(List<MyLikeUser.User> users) {
        // Appends the next page. Unlike onUsersLoaded there is no null check, so users must not be
        // null.
        this.users.addAll(users);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        // Ends the loading dialog and both recycler indicators, whichever operation was running.
        dismissLoadingDialog();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onCountLoaded(int position) {
        // position indexes users as shown; when the last row is removed the empty view replaces
        // the list.
        users.remove(position);
        adapter.notifyDataSetChanged();
        if(users.isEmpty()){
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        presenter.loadLikeUsers(getActivity());
    }
}
