/*
 * Shows the recent chat sessions as a paged list of user profiles, with a visitor header on top.
 * Once the profile is complete, the first lazy load logs into IM or loads recent contacts, and
 * completeRecentContact keeps the whole contact list and asks the presenter for the first page of
 * users. onUsersLoaded merges each answer into users according to its action code: 0 replaces the
 * list, 1 prepends and 2 appends. recentContacts and users stay index-paired for the loaded
 * prefix, which the contact observer, paging and deletion all rely on. Changes to counts are
 * announced with a DIVORCE_MSG_COUNT_FRESH broadcast.
 */
package com.jieli.remarry.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.util.ZAArray;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.data.local.AppCache;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.event.IndexHolder;
import com.jieli.remarry.event.ValueHolder;
import com.jieli.remarry.im.ImHelper;
import com.jieli.remarry.ui.message.adapter.ChatListAdapter;
import com.jieli.remarry.ui.message.entity.User;
import com.jieli.remarry.ui.message.qachat.QaMessageHelper;
import com.jieli.remarry.ui.message.presenter.MessagePresenter;
import com.jieli.remarry.ui.message.view.MessageView;
import com.jieli.remarry.ui.profile.guard.ProfileGuard;
import com.jieli.remarry.ui.visitor.VisitorActivity;
import com.jieli.remarry.util.LogReporter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements XRecyclerView.LoadingListener, MessageView {

    /**
     * List host whose header slot holds the visitor row; item positions passed to its listeners
     * are used directly as indexes into users.
     */
    private XRecyclerView recyclerView;

    /**
     * Number of contacts whose users are requested per page, for the first page and for each
     * load-more.
     */
    private int pageSize = 15;
    /**
     * Every recent contact in display order; entries from users.size() onward have no loaded user
     * yet.
     */
    private ArrayList<RecentContact> recentContacts = new ArrayList<>();
    private MessagePresenter presenter;
    /**
     * Users for the first entries of recentContacts, same order, so users[i] belongs to
     * recentContacts[i].
     */
    private ZAArray<User> users = new ZAArray<>();
    private ChatListAdapter adapter;
    private int totalCount;
    /**
     * Kept equal to users.size() after each load and delete, so it marks where the next page
     * starts in recentContacts.
     */
    private int loadedCount = 0;

    private View emptyLayout;
    private ImageView tipImage;
    private TextView tipTextView;
    private Button tryButton;

    private View headerView;
    private View headerLayout;
    private View headerIconView;
    private TextView redPointText;

    /**
     * Set once the first real load starts; the contact observer ignores updates until then.
     */
    private boolean started;

    private VipReceiver vipReceiver;
    /**
     * Receives IM updates to recent contacts and reorders both lists so changed sessions move to
     * the top.
     */
    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> list) {
            // Only reorders when the list is showing, not the error or fill-in-profile tip that
            // keeps tryButton visible.
            if (started && tryButton.getVisibility() == View.GONE) {
                // Contacts whose user is already loaded are updated in place; the rest are fetched again
                ArrayList<String> refreshUsers = new ArrayList<>();
                for (RecentContact contact : list) {
                    boolean hasUser = false;
                    int size = recentContacts.size();
                    int pending = refreshUsers.size();
                    // The first pending slots hold contacts already moved in this batch, so the
                    // search skips them; example: contacts [A,B,C], users [a,b], update [B] finds
                    // B at 1, giving [B,A,C] and [b,a].
                    for (int i = pending; i < size; i++) {
                        if (recentContacts.get(i).getContactId().equals(contact.getContactId())) {
                            // The user is already loaded, so it is updated and moved to the front
                            // of users and just behind the contacts waiting for their users, so
                            // both lists stay paired once those users are prepended.
                            if (i - pending < users.size()) {
                                User user = users.get(i - pending);
                                QaMessageHelper.fillRecentContact(user, contact);
                                users.remove(user);
                                users.add(0, user);
                                recentContacts.remove(i);
                                recentContacts.add(pending, contact);
                                adapter.notifyDataSetChanged();
                                hasUser = true;
                            } else {
                                // The contact is known but its user is not loaded yet, so it moves
                                // behind the other contacts waiting for their users and its user
                                // is fetched again.
                                recentContacts.remove(i);
                                recentContacts.add(pending, contact);
                                refreshUsers.add(contact.getContactId());
                                hasUser = true;
                            }
                            break;
                        }
                    }
                    // A session not held at all is added only if it has message content, behind
                    // the other pending contacts, and its user is fetched.
                    if (!hasUser && !TextUtils.isEmpty(contact.getContent())) {
                        recentContacts.add(refreshUsers.size(), contact);
                        refreshUsers.add(contact.getContactId());
                    }
                }
                if (!refreshUsers.isEmpty() && list.size() > 0) {
                    // Action 1 makes onUsersLoaded prepend the fetched users so they line up with
                    // the pending contacts at the head of recentContacts.
                    presenter.loadUsers(mContext, new com.google.gson.Gson().toJson(refreshUsers), 1);
                }
            }

            // Sent on every update, even when the list is not showing, so the unread badge
            // elsewhere refreshes.
            mContext.sendBroadcast(new Intent("DIVORCE_MSG_COUNT_FRESH"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_layout, container, false);
    }

    @Override
    public void findViews() {
        recyclerView = (XRecyclerView) findView(R.id.rv_user);
        emptyLayout = findView(R.id.ll_empty);
        tipImage = (ImageView) findView(R.id.iv_tip);
        tipTextView = (TextView) findView(R.id.tv_tip);
        tryButton = (Button) findView(R.id.btn_try);

        initHeaderView();
    }

    @Override
    public void initViews() {
        adapter = new ChatListAdapter(mContext, users);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addHeaderView(headerView);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        recyclerView.setLoadingListener(this);
        recyclerView.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Marks the session read locally after opening the chat so its badge clears
                // without a reload.
                User user = users.get(position);
                Intent intent = new Intent(mContext, ChatDetailActivity.class);
                intent.putExtra("uid", user.uid);
                intent.putExtra("avatar", user.avatar);
                intent.putExtra("nickname", user.nickname);
                intent.putExtra("sessionId", user.sessionId);
                intent.putExtra("objVip", user.isDivorceVip);
                intent.putExtra("from_page", 0);
                startActivity(intent);
                user.unReadCount = 0;
                // The inner adapter is notified at the list position; the header shift is added
                // by the recycler view.
                adapter.notifyItemChanged(position);
                LogReporter.sendViewLog(mContext, 3002);
            }

            @Override
            public void onItemLongClick(final View view, final int position) {

                CommonDialog commonDialog = new CommonDialog(mContext, getString(R.string.tips), getString(R.string.delete_message_tip), getString(R.string.cancel), getString(R.string.ok));
                commonDialog.setCallback(new BaseDialog.Callback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Removes the same index from both lists so the pairing holds, and clears
                        // the IM history and session for that contact.
                        RecentContact contact = recentContacts.remove(position);
                        ImHelper.clearMessages(contact.getContactId());
                        ImHelper.deleteRecentContact(contact);
                        users.remove(position);
                        if (users.isEmpty()) {
                            showList();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Keeps loadedCount equal to users.size() so the next page starts at the
                        // right contact.
                        loadedCount--;
                        mContext.sendBroadcast(new Intent("DIVORCE_MSG_COUNT_FRESH"));
                    }
                });
                commonDialog.show();
            }
        });

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile check comes first, so the button opens the profile flow while the
                // fill-in tip is shown and retries loading otherwise.
                if (RemarryApplication.getInstance().needsProfileCompletion()) {
                    LogReporter.sendViewLog(mContext, 1054);
                    ProfileGuard.redirectIfIncomplete(mContext);
                } else {
                    if (ImHelper.isLogin) {
                        presenter.loadRecentContacts();
                    } else {
                        presenter.loginIm(mContext);
                    }
                }
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisitors();
            }
        });

        headerIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisitors();
            }
        });
    }

    @Override
    public synchronized void onLazyLoad() {
        if (RemarryApplication.getInstance().needsProfileCompletion()) {
            showFillInfoTip();
            return;
        }

        if (!started) {
            showLoading();
            started = true;
            if (ImHelper.isLogin) {
                presenter.loadRecentContacts();
            } else {
                presenter.loginIm(mContext);
            }
        }
    }

    @Override
    public void initOthers() {
    }

    @Override
    public void onLoadMore() {
        // End of the next page, capped at the contacts held: with 40 contacts and 15 loaded this
        // asks for 15..29, with 30 loaded for 30..39.
        int end = recentContacts.size() > loadedCount + pageSize ? loadedCount + pageSize : recentContacts.size();
        // Contact ids from loadedCount to end, sent as a JSON array; action 2 appends the result.
        ArrayList<String> chatUers = new ArrayList<>();
        for (int i = loadedCount; i < end; i++) {
            chatUers.add(recentContacts.get(i).getContactId());
        }

        if (!chatUers.isEmpty()) {
            presenter.loadUsers(mContext, new com.google.gson.Gson().toJson(chatUers), 2);
        } else {
            // No contacts remain past loadedCount, so paging is switched off and the loading
            // footer is closed.
            ToastUtil.show(mContext, R.string.last_page_tip);
            recyclerView.setLoadingMoreEnabled(false);
            finishLoading();
        }
    }

    @Override
    public void completeRecentContact(final List<RecentContact> recentContactList) {
        if (recentContactList != null) {
            loadedCount = 0;
            recentContacts.clear();
            recentContacts.addAll(recentContactList);
        }

        if (!recentContacts.isEmpty()) {
            totalCount = recentContacts.size();
            Log.d("MessageFragment", "completeRecentContact total : " + totalCount);
            // First page size: 40 contacts give 15 ids and load-more on; 10 contacts give 10 ids
            // and load-more off.
            int finalSize = totalCount > pageSize ? pageSize : totalCount;
            ArrayList<String> chatUers = new ArrayList<>();
            for (int i = 0; i < finalSize; i++) {
                chatUers.add(recentContacts.get(i).getContactId());
            }

            if (!chatUers.isEmpty()) {
                presenter.loadUsers(mContext, new com.google.gson.Gson().toJson(chatUers), 0);
            }

            if (finalSize == totalCount) {
                recyclerView.setLoadingMoreEnabled(false);
            } else {
                recyclerView.setLoadingMoreEnabled(true);
            }
        } else {
            Log.d("MessageFragment", "completeRecentContact empty");
            // With no contacts the empty list is shown and any pull or load-more indicator is
            // closed.
            showList();
            finishLoading();
        }
    }

    @Override
    public void onUsersLoaded(List<User> data, int action) {
        hideLoading();

        if (action == 0) {
            loadedCount = 0;
        }

        int length = data.size();
        // Prepended users pair with the contacts at the head of recentContacts, while first and
        // next pages start at loadedCount, which is 0 for action 0.
        int index = action == 1 ? 0 : loadedCount;
        for (int i = 0; i < length; i++) {
            try {
                if (data.get(i).isExist) {
                    QaMessageHelper.fillRecentContact(data.get(i), recentContacts.get(index + i));
                } else {
                    // Removing from both lists and stepping i and length back checks the next item
                    // at the same slot; example: loadedCount 15, three users with the second
                    // missing, contact 16 is removed and the third user then pairs with the
                    // contact that moved into slot 16.
                    data.remove(i);
                    RecentContact contact = recentContacts.remove(index + i);
                    NIMClient.getService(MsgService.class).clearUnreadCount(contact.getContactId(), SessionTypeEnum.P2P);
                    i--;
                    length--;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while pairing, such as a contact index out of range, leaves users
                // and the visible state untouched.
                return;
            }
        }

        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        tryButton.setVisibility(View.GONE);

        if (action == 0) {
            users.clear();
            users.addAll(data);
        } else if (action == 1) {
            users.addAll(0, data);
        } else {
            users.addAll(data);
        }
        // Resets the next-page start to the number of users now shown, for every action.
        loadedCount = users.size();
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onImLoginSuccess() {
        presenter.loadRecentContacts();
    }

    @Override
    public void onImLoginFailed() {
        showNetworkError();
    }

    @Override
    public void onRecentContactEmpty() {
        showList();
    }

    @Override
    public void showNetworkError() {
        hideLoading();
        // With users already listed the list stays on screen; the error layout appears only when
        // nothing is loaded.
        if (users.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tipImage.setImageResource(R.mipmap.bg_network_error);
            tipTextView.setText(R.string.network_error_tip);
            tryButton.setText(R.string.try_loading);
            tryButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        presenter.loadRecentContacts();
    }

    @Override
    public void initData() {
        vipReceiver = new VipReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("buy_remarriage_vip_success");
        mContext.registerReceiver(vipReceiver, filter);
        // Registered here and released in onDestroy, so the observer and receiver live for the
        // fragment's whole life.
        ImHelper.registerRecentContactObserver(recentContactObserver);
        presenter = new MessagePresenter(this);
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(ValueHolder event) {
        if (event == null) {
            return;
        }
        if (event.getValue() == 1) {
            // A value of 1 clears the visitor badge and the cached count.
            updateVisitorCount(0);
        }
    }

    @org.greenrobot.eventbus.Subscribe
    public void onEvent(IndexHolder event) {
        if (event == null) {
            return;
        }
        if (event.getIndex() == 3002) {
            presenter.handleActionEvent(getActivity());
        }
    }

    private class VipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if ("buy_remarriage_vip_success".equals(intent.getAction())) {
                // recyclerView is set only after findViews, so broadcasts that arrive before the
                // views exist do not trigger a reload.
                if (recyclerView != null) {
                    presenter.loadRecentContacts();
                }
            }
        }
    }

    private void initHeaderView() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_msg_visitor_layout, null, false);
        headerLayout = headerView.findViewById(R.id.header_layout);
        redPointText = (TextView) headerView.findViewById(R.id.tv_red_point);
        headerIconView = headerView.findViewById(R.id.header_icon_view);
    }

    private void openVisitors() {
        // Clears the badge and cached count before opening the visitors screen.
        updateVisitorCount(0);
        startActivity(new Intent(getActivity(), VisitorActivity.class));
    }

    private void showList() {
        hideLoading();
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        tryButton.setVisibility(View.GONE);
    }

    private void showFillInfoTip() {
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        tipImage.setImageResource(R.mipmap.bg_message_empty);
        tipTextView.setText(R.string.msg_fill_userinfo_tip);
        tryButton.setText(R.string.fill_immediately);
        tryButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishLoading() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    @Override
    public void updateVisitorCount(int num) {
        // Caches the count and shows it on the header badge, capped as text: 7 shows "7", 150
        // shows "99+", and 0 or less hides the badge.
        AppCache.getInstance().setVisitorCount(num);
        if (num > 0) {
            redPointText.setVisibility(View.VISIBLE);
            String tipText = null;
            if (num > 99) {
                tipText = "99+";
            } else {
                tipText = String.valueOf(num);
            }
            redPointText.setText(tipText);
        } else {
            redPointText.setVisibility(View.GONE);
        }
        mContext.sendBroadcast(new Intent("DIVORCE_MSG_COUNT_FRESH"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The isRegistered check keeps a repeated attach from registering the same subscriber
        // twice with EventBus.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (vipReceiver != null) {
            // Set to null after unregistering so a second onDestroy call does not unregister the
            // receiver again.
            mContext.unregisterReceiver(vipReceiver);
            vipReceiver = null;
        }
        ImHelper.unregisterRecentContactObserver(recentContactObserver);
    }
}
