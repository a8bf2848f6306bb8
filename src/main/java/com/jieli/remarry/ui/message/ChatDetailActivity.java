/*
 * Runs a one-to-one chat screen with a single peer, identified by the uid and sessionId passed in
 * the Intent. The screen asks ChatWindowPresenter for chat details and message pages, and the
 * presenter answers through the ChatDetailView callbacks implemented here. The messages list is
 * shared with ChatAdapter: each new message is inserted there and then the adapter is reloaded.
 * Incoming IM messages and status changes arrive through two observers registered in initViews and
 * removed in onDestroy. Most message handling reads initData.readable, so it relies on initChat
 * having stored the loaded data first.
 */
package com.jieli.remarry.ui.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.im.IMReceiver;
import com.jieli.remarry.im.ImManager;
import com.jieli.remarry.im.custom.message.CustomMessageFactory;
import com.jieli.remarry.im.custom.helper.CustomMessageHelper;
import com.jieli.remarry.im.custom.attachment.BaseCustomAttachment;
import com.jieli.remarry.im.custom.attachment.CustomMessage;
import com.jieli.remarry.im.custom.attachment.CustomMsgEntity;
import com.jieli.remarry.im.custom.attachment.ExpressAttachment;
import com.jieli.remarry.im.custom.attachment.NormalAttachment;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.message.adapter.ChatAdapter;
import com.jieli.remarry.ui.message.callback.ChatDetailView;
import com.jieli.remarry.ui.message.entity.AnswerExpressEntity;
import com.jieli.remarry.ui.message.entity.ChatDetailInitData;
import com.jieli.remarry.ui.message.entity.QaQuestion;
import com.jieli.remarry.ui.message.presenter.ChatWindowPresenter;
import com.jieli.remarry.ui.message.qachat.QaMessageHelper;
import com.jieli.remarry.ui.message.qaview.LikeAnimationView;
import com.jieli.remarry.ui.payment.PayProductActivity;
import com.jieli.remarry.ui.thirdparty.ThirdpartyActivity;
import com.jieli.remarry.util.LogReporter;
import com.jieli.remarry.widget.ObservableLinearlayout;
import com.jieli.remarry.widget.ReportPopup;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天详情页
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, XRecyclerView.LoadingListener,
        ChatDetailView {

    /**
     * Broadcast action that VipPurchaseReceiver listens for; when it arrives, reading and sending
     * are unlocked and the history is reloaded.
     */
    private static final String VIP_PURCHASE_ACTION = "buy_remarriage_vip_success";

    private ViewGroup layoutContent;
    private ObservableLinearlayout observableLayout;
    private XRecyclerView messageList;
    private EditText inputEdit;
    private Button sendButton;

    private ChatWindowPresenter presenter;
    private ChatAdapter adapter;
    private LinearLayoutManager layoutManager;
    private int uid;
    private String nickname;
    private String avatar;
    private String sessionId;
    private boolean objVip;
    private VipPurchaseReceiver vipReceiver;
    private ZAAccount account;
    /**
     * Oldest message sits at index 0 and the newest at the end; this same list instance is handed
     * to ChatAdapter, so every change here must be followed by adapter.reload().
     */
    private ArrayList<IMMessage> messages = new ArrayList<>();
    private boolean answering = false;  //防止重复点击的布尔值

    private int fromPage;
    private ChatDetailInitData initData;

    /**
     * Receives new IM messages and appends only the custom-type ones sent by the current peer,
     * applying their chat state as each one is added.
     */
    private Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            if(imMessages == null || imMessages.isEmpty()){
                return;
            }
            for (IMMessage msg : imMessages){
                if(msg == null){
                    continue;
                }
                if(!msg.getFromAccount().equals(sessionId)){//如果不是当前聊天对象的信息，略过
                    continue;
                }
                if(msg.getMsgType() != MsgTypeEnum.custom){
                    continue;
                }

                // The cast assumes that every custom message carries a BaseCustomAttachment.
                BaseCustomAttachment attachment = (BaseCustomAttachment)msg.getAttachment();

                //直接新增到最后，因为只会有连续的收发，不会插入
                messages.add(msg);
                //查出状态
                QaMessageHelper.applyChatState(msg, messages, messages, uid, initData.readable);
                adapter.reload();
                // Reloading and scrolling once per message keeps the list pinned to the newest
                // entry while a batch is being appended.
                scrollToBottom();

                // Type 3 messages carrying an ExpressAttachment report whether the like is mutual;
                // that flag is copied into initData and may trigger the one-time guide. Any
                // exception here is ignored so that the rest of the batch is still processed.
                if(attachment.entity.type == 3){
                    try {
                        if (attachment instanceof ExpressAttachment) {
                            ExpressAttachment expressAttachment = (ExpressAttachment) attachment;
                            ExpressAttachment.Content expressContent = expressAttachment.content;
                            initData.isLikeEachOther = expressContent.isLikeEachOther;
                            showLikeEachOtherGuide(initData.likeEachOtherContent);
                        }
                    } catch (Exception ignored) { }
                }
            }
            adapter.reload();
        }
    };

    /**
     * Copies a message's new status onto the already-displayed message that has the same uuid.
     * System accounts, non-custom messages and unknown uuids leave the list unchanged.
     */
    private Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            if(msg == null){
                return;
            }

            if (CustomMessageHelper.isSystemAccount(msg.getFromAccount())) {
                return;
            }

            if (msg.getMsgType() != MsgTypeEnum.custom) {
                return;
            }
            IMMessage originMsg = adapter.findMessageByUuid(msg.getUuid());

            if(originMsg != null){
                originMsg.setStatus(msg.getStatus());
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void initData() {
        setBackIcon(R.mipmap.icon_back);
        setOperationIcon(R.mipmap.btn_more, this);
        setMainBackgroundColor(R.color.color_EAE9E9);
        Intent intent = getIntent();
        // uid falls back to 0 if the extra is missing; sessionId is the peer's IM account, which
        // the observers compare with getFromAccount.
        uid = intent.getIntExtra("uid", 0);
        nickname = intent.getStringExtra("nickname");
        avatar = intent.getStringExtra("avatar");
        sessionId = intent.getStringExtra("sessionId");
        objVip = intent.getBooleanExtra("objVip", false);
        // A fromPage value of 2 makes addMessages insert the simulated question bubble.
        fromPage = getIntent().getIntExtra("from_page", 0);

        presenter = new ChatWindowPresenter(this);

        account = AccountManager.getInstance().getAccount();
        setTitleText(nickname);
        setHeaderBackgroundColor(R.color.white);
    }

    /**
     * Called once chat details are loaded. It stores them, chooses the adapter's side from
     * readable, and then requests messages anchored at the oldest shown message, or at an empty
     * P2P message when the list is empty.
     */
    @Override
    public void initChat(ChatDetailInitData data) {
        dismissLoadingDialog();
        hideFailView();
        layoutContent.setVisibility(View.VISIBLE);
        //获取初始化所需信息
        initData = data;
        // A null data skips the side setting, but the message request below still runs.
        if(initData != null){
            adapter.setPeerSide(initData.readable);
        }

        presenter.refreshMessages(getLastOrEmptyMessage());
    }

    @Override
    public void initListeners() {
        layoutContent = (ViewGroup) findView(R.id.layout_content);
        observableLayout = (ObservableLinearlayout) findView(R.id.layout_linear);
        messageList = (XRecyclerView) findView(R.id.rv_message);
        inputEdit = (EditText) findView(R.id.et_input);
        sendButton = (Button) findView(R.id.btn_send);
    }

    /**
     * Builds the adapter over the shared messages list, registers the IM observers and the VIP
     * receiver, and starts loading chat details behind the default loading view.
     */
    @Override
    public void initViews() {
        adapter = new ChatAdapter(messages, this);
        adapter.setAvatarUrl(avatar);
        ImManager.registerReceiveObserver(messageObserver);
        ImManager.registerStatusObserver(statusObserver);
        vipReceiver = new VipPurchaseReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VIP_PURCHASE_ACTION);
        registerReceiver(vipReceiver, intentFilter);

        layoutManager = new LinearLayoutManager(this);
        messageList.setLayoutManager(layoutManager);
        messageList.setLoadingMoreProgressStyle(17);
        messageList.setAdapter(adapter);

        showDefaultLoading();
        presenter.loadChatDetail(this, uid);
        if(objVip){
            setTitleIcon(R.mipmap.divorce_vip);
        }
    }

    @Override
    public void initOthers() {
        // Load-more at the bottom is switched off; older history comes only from pull-to-refresh
        // through onRefresh.
        messageList.setLoadingMoreEnabled(false);
        messageList.setLoadingListener(this);
        sendButton.setOnClickListener(this);

        observableLayout.setLayoutChangeListener(new ObservableLinearlayout.LayoutChangeListener() {
            @Override
            public void onLayoutShrink() {
                scrollToBottom();
            }

            @Override
            public void onLayoutExpand() {
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only when the trimmed input is non-empty, so input
                // made of spaces keeps it disabled.
                if(!TextUtils.isEmpty(inputEdit.getText().toString().trim())){
                    sendButton.setEnabled(true);
                }else{
                    sendButton.setEnabled(false);
                }
            }
        });

        // Returning false lets the list still scroll while a touch hides the keyboard.
        messageList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        messageList.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                hideSoftInput();
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // The anchor is messages.get(0), the oldest shown message, so the presenter fetches the
        // page before it; that page comes back through refreshMessages.
        presenter.queryOldMessages(getLastOrEmptyMessage());
    }

    /**
     * Marks every type 2 message with isExpressing = "no" and saves it through ImManager, then
     * appends the answer message. If marking fails, the loop stops but the answer is still
     * appended.
     */
    @Override
    public void showExpressAnswer(IMMessage msg, AnswerExpressEntity entity) {
        try{
            for (IMMessage temp : messages) {
                BaseCustomAttachment attachment = (BaseCustomAttachment)temp.getAttachment();
                if(attachment.entity.type == 2){
                    CustomMessageHelper.putExtension(temp, "isExpressing", "no");
                    ImManager.updateMessage(temp);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        messages.add(msg);
        QaMessageHelper.applyChatState(msg, messages, messages, uid, initData.readable);
        adapter.reload();
        // After the answer arrives, the mutual-like flag is taken from the server entity, and the
        // guide is shown when it applies.
        if(entity != null && initData != null){
            initData.isLikeEachOther = entity.isLikeEachOther;
            showLikeEachOtherGuide(initData.likeEachOtherContent);
        }
    }

    /**
     * Appends the peer's reply to the questions after removing the simulated question bubble, then
     * broadcasts "question_answered" with the peer uid.
     */
    @Override
    public void addMessage(IMMessage msg) {
        //把提问发送中的气泡去掉
        for (IMMessage temp : messages) {
            BaseCustomAttachment attachment = (BaseCustomAttachment)temp.getAttachment();
            // Type -5 marks the placeholder built in addMessages. The break is required, because
            // continuing a for-each loop after remove would throw ConcurrentModificationException.
            if(attachment.entity.type == -5){
                messages.remove(temp);
                break;
            }
        }
        messages.add(msg);
        QaMessageHelper.applyChatState(msg, messages, messages, uid, initData.readable);
        adapter.reload();
        Intent intent = new Intent("question_answered");
        intent.putExtra("uid", uid);
        sendBroadcast(intent);
    }

    /**
     * Prepends an older page while keeping the visible item in place. applyChatState sees the page
     * built so far as its preceding context, plus the full current list.
     */
    @Override
    public void refreshMessages(List<IMMessage> msgList) {
        if(msgList != null){
            int position = layoutManager.findFirstVisibleItemPosition();

            ArrayList<IMMessage> addList = new ArrayList<>();
            int len = msgList.size();
            for(int i = 0; i < len; i++){
                IMMessage msg = msgList.get(i);
                addList.add(msg);
                //查出状态
                QaMessageHelper.applyChatState(msg, addList, messages, uid, initData.readable);
            }

            messages.addAll(0, addList);
            adapter.reload();
            // The scroll offsets the old position by the page size. For example, with 20 new
            // messages and old first-visible position 3, it scrolls to 23, which is the same item
            // as before.
            scrollToPosition(msgList.size() + position);
        }
    }

    /**
     * Appends the first page. It also registers this activity as the adapter's click listener,
     * which routes the answer, like, no-like and lock buttons inside items to onClick.
     */
    @Override
    public void addMessages(List<IMMessage> msgList) {
        adapter.setClickListener(this);
        if(msgList != null){
            int len = msgList.size();
            for(int i = 0; i < len; i++){
                IMMessage msg = msgList.get(i);
                messages.add(msg);
                //查出状态
                QaMessageHelper.applyChatState(msg, messages, messages, uid, initData.readable);
            }

            adapter.reload();
        }

        if(initData != null){
            // The placeholder is added only when coming from page 2, the questions are not yet
            // answered and a question list exists. It holds the peer uid and the whole initData as
            // qaOptions.
            if(2 == fromPage && !initData.hasAnswered && initData.QAs != null){//如果是从问答过来的，需要模拟一个提问对话框
                IMMessage msg = new CustomMessage();
                CustomMessageHelper.putExtension(msg, "mObjUid", uid);
                BaseCustomAttachment attachment = new NormalAttachment();
                attachment.entity = new CustomMsgEntity();
                attachment.entity.type = -5;
                msg.setAttachment(attachment);
                CustomMessageHelper.putExtension(msg, "qaOptions", initData);
                messages.add(msg);
                adapter.reload();
            }
            showLikeEachOtherGuide(initData.likeEachOtherContent);
        }

        scrollToBottom();
    }

    /**
     * Shows the mutual-like animation at most once per pair, and only while the own account is
     * VIP. The pair key is "peerUid-ownUid", for example "12-34", and it is recorded in
     * CommonPrefs after showing.
     */
    private void showLikeEachOtherGuide(String text){
        if(initData == null || !initData.isLikeEachOther || !account.isVip){
            return;
        }
        if(CommonPrefs.getInstance().getEachLikeAnimationUserList().indexOf(uid + "-" + account.uid) < 0){
            new LikeAnimationView(this, layoutContent).showTip(text);
            CommonPrefs.getInstance().addEachLikeAnimationUser(uid + "-" + account.uid);
        }
    }

    /**
     * Treats this callback as a load failure: it hides the loading dialog and shows the fail view,
     * whose reload click calls loadChatDetail again.
     */
    @Override
    public void showInputPanel() {
        dismissLoadingDialog();
        showFailView();
    }

    @Override
    public void hideInputPanel() {
        // Shown when the presenter has no further messages to return.
        ToastUtil.show(this, "没有数据了");
    }

    /**
     * Ends the pull-to-refresh spinner and cancels notifications for this session.
     */
    @Override
    public void scrollToLatest() {
        messageList.refreshComplete();
        IMReceiver.cancelNotification(this, sessionId);
    }

    /**
     * Clears the guard set by the answer and like buttons, so they respond again after the
     * presenter finishes.
     */
    @Override
    public void clearMessages() {
        answering = false;
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        showDefaultLoading();
        presenter.loadChatDetail(this, uid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail_layout);
    }

    /**
     * Undoes everything registered in initViews and stops the adapter's timer. Nulling vipReceiver
     * prevents a second unregisterReceiver call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(vipReceiver != null){
            unregisterReceiver(vipReceiver);
            vipReceiver = null;
        }

        ImManager.unregisterReceiveObserver(messageObserver);
        ImManager.unregisterStatusObserver(statusObserver);
        adapter.cancelTimer();
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The session is marked as being chatted in only between onResume and onPause.
     */
    @Override
    public void onPause() {
        super.onPause();
        ImManager.exitChatting();
    }

    @Override
    public void onResume() {
        super.onResume();
        ImManager.enterChatting(sessionId);
    }

    /**
     * Despite its name, this returns the oldest message at index 0. On an empty list it builds an
     * empty P2P message for sessionId with time 0 as the anchor.
     */
    private IMMessage getLastOrEmptyMessage(){
        return messages.size() == 0 ? MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.P2P, 0) : messages.get(0);
    }

    /**
     * Both scroll helpers do nothing when the adapter is empty.
     */
    private void scrollToPosition(int position){
        if(adapter.getItemCount() > 0){
            layoutManager.scrollToPosition(position);
        }
    }

    private void scrollToBottom(){
        if(adapter.getItemCount() > 0){
            // The target is the item count, with an offset of minus the screen height, so the list
            // settles at its end instead of putting the last item at the top.
            layoutManager.scrollToPositionWithOffset(adapter.getItemCount(), -DensityUtils.getScreenHeight(this));
        }
    }

    /**
     * Handles the send button, the lock, answer, like and no-like views inside adapter items, and
     * the header's more button.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_send:
                if(initData != null){
                    LogReporter.sendViewLog(this, 3010);

                    // When sending is not allowed, a dialog offers membership, and confirming it
                    // opens PayProductActivity with request source 1007.
                    if (initData.sendable) {
                        String msg = inputEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtil.show(ChatDetailActivity.this, "输入的内容不能为空！");
                            return;
                        }

                        LogReporter.sendViewLog(this, 3009);
                        // The sent message goes straight into the adapter. Clearing the input then
                        // disables the send button through the TextWatcher.
                        IMMessage textMsg = ImManager.sendTextMessage(sessionId, objVip, msg, CustomMessageFactory.buildTextContent(msg));
                        adapter.addMessage(textMsg);
                        inputEdit.setText("");
                        scrollToBottom();
                    } else {
                        CommonDialog dialog = new CommonDialog(this, "提示", "立即开通会员，无限收发消息", "取消", "确定");
                        dialog.setCallback(new BaseDialog.Callback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(ChatDetailActivity.this, PayProductActivity.class);
                                intent.putExtra("pay_request_from", 1007);
                                startActivity(intent);
                            }
                        });
                        dialog.show();
                    }
                }

                break;
            case R.id.layout_lock_content:
                //进入购买产品页面
                Intent vipIntent =  new Intent(this, PayProductActivity.class);
                vipIntent.putExtra("pay_request_from", 1007);
                startActivity(vipIntent);
                break;
            // Builds a JSON array with one {"qId","aId"} object per question. For question i, the
            // answer is the one at index aids[i] in its answers list, so the selections must cover
            // every question. With two questions the result is "[{...},{...}]", with no trailing
            // comma.
            case R.id.btn_answer:
                if(!answering){
                    LogReporter.sendViewLog(this, 3007);
                    // Set before the request goes out; only clearMessages resets it, so repeated
                    // taps send nothing while a request is pending.
                    answering = true;
                    StringBuilder builder = new StringBuilder("[");
                    int[] aids = adapter.getSelectedAnswers();
                    int length = initData.QAs.size();
                    for(int i = 0; i < length; i++){
                        QaQuestion info = initData.QAs.get(i);
                        builder.append("{\"qId\":\"").append(info.qId).append("\",\"aId\":\"").append(info.answers.get(aids[i]).aId).append("\"}");
                        if(i != length - 1){
                            builder.append(",");
                        }
                    }
                    builder.append("]");
                    presenter.saveQuestionAnswer(this, builder.toString(), uid, sessionId, objVip);
                }

                break;
            case R.id.layout_like:
                LogReporter.sendViewLog(this, 3008);
                if(!answering) {
                    answering = true;
                    // A like is sent as 1; the no-like branch below sends 0 through the same call.
                    presenter.saveExpressAnswer(this, 1, uid, sessionId, objVip);
                }
                break;
            case R.id.layout_no_like:
                LogReporter.sendViewLog(this, 3008);
                if(!answering) {
                    answering = true;
                    presenter.saveExpressAnswer(this, 0, uid, sessionId, objVip);
                }
                break;
            case R.id.rl_operation:
                hideSoftInput();
                ReportPopup report = new ReportPopup(getActivity());
                // Index 0 reports the user, index 1 opens the peer's profile page, and index 2
                // (cancel) does nothing.
                report.showReportMenu(v, new String[]{"举报", "查看个人资料", "取消"});
                report.setOnItemClickListener(new ReportPopup.OnReportItemListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if(index == 0){
                            presenter.reportUser(ChatDetailActivity.this, uid);
                        }else if(index == 1){
                            LogReporter.sendViewLog(ChatDetailActivity.this, 3004);
                            Intent intent = new Intent(ChatDetailActivity.this, ThirdpartyActivity.class);
                            intent.putExtra("third_party_from", "third_party_from_msg");
                            intent.putExtra("uid", uid);
                            startActivity(intent);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * After a VIP purchase, this unlocks reading and sending in both account objects and in
     * initData, empties the list, and switches the adapter's side. Because the list is now empty,
     * the refresh starts from an empty anchor and loads the history again.
     */
    private class VipPurchaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction()) && VIP_PURCHASE_ACTION.equals(intent.getAction())) {
                initData.readable = true;
                initData.sendable = true;
                //设置用户信息为VIP状态
                account.isVip = true;
                AccountManager.getInstance().getAccount().isVip = true;
                //清空列表
                messages.clear();
                adapter.reload();
                //刷新聊天列表是否以本人为发信者
                adapter.setPeerSide(initData.readable);
                //刷新消息
                presenter.refreshMessages(getLastOrEmptyMessage());
                // The account is now VIP, so a pending mutual-like guide can be shown.
                showLikeEachOtherGuide(initData.likeEachOtherContent);
            }
        }
    }
}
