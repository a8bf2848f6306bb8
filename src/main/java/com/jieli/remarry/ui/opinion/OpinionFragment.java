/*
 * Shows a list of opinion questions below a header holding the user's avatar, nickname, praise
 * count and comment count. It turns taps, event-bus events and local broadcasts into presenter
 * calls, local edits or detail-screen launches. The presenter answers through the
 * OpinionQuestionView callbacks, which edit questionList; the adapter renders that same list, so
 * each edit is followed by an adapter refresh. Setup needs a fixed order: initData finds the views
 * that initListeners uses, initListeners creates the adapter that initOthers uses, and onLazyLoad
 * starts the first load. The praise red dot is kept in a preference and re-broadcast whenever it
 * changes, and praise taps are held back 500 ms through a Handler.
 */
package com.jieli.remarry.ui.opinion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseFragment;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.PrefUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.util.ZAArray;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.event.AccountUpdatedEvent;
import com.jieli.remarry.event.OpinionQuery;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.ui.opinion.adapter.OpinionQuestionAdapter;
import com.jieli.remarry.ui.opinion.view.OpinionQuestionView;
import com.jieli.remarry.ui.opinion.entity.BaseInfoEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQuestionEntity;
import com.jieli.remarry.ui.opinion.presenter.OpinionQuestionPresenter;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;
import com.jieli.remarry.ui.opinion.widget.HotOpinionView;
import com.jieli.remarry.ui.profile.guard.ProfileGuard;
import com.jieli.remarry.util.ImageUrlUtil;
import com.jieli.remarry.util.LogReporter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 同城关注的热门观点的Fragment
 */
public class OpinionFragment extends BaseFragment implements View.OnClickListener,
        XRecyclerView.LoadingListener, OpinionQuestionView {
    /**
     * 问题列表数据
     */
    private ZAArray<OpinionQuestionEntity.Question> questionList = new ZAArray<>();
    /**
     * RecyclerView
     */
    private XRecyclerView recyclerView;
    /**
     * recyclerView用到的控件 headview
     */
    private View headerView;
    private LinearLayout headerLayout;
    private CommonBackgroundImageView avatarView;
    private TextView nickNameView;
    private LinearLayout praisedLayout;
    private LinearLayout pointLayout;
    private TextView praisedCountView;
    private TextView pointCountView;
    private ImageView redHotView;// 获赞数上面的红点
    /**
     * 空View
     */
    private View emptyView;
    /**
     * 空界面的图片图片
     */
    private ImageView tipImageView;
    /**
     * 去填写
     */
    private Button tryButton;

    private OpinionQuestionAdapter adapter;
    /**
     * 标识data是否已被初始化！
     */
    private boolean dataLoaded;
    private BaseInfoEntity baseInfo;

    private OpinionQuestionPresenter presenter;
    /**
     * 是否正在投票
     */
    private boolean voting = false;

    private RedHotReceiver receiver;

    /**
     * Page length for deciding whether load-more stays enabled after a refresh.
     */
    private final int pageSize = 15;

    /**
     * Handler made by the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; it runs the delayed PraiseTask.
     */
    private Handler handler = new Handler();

    /**
     * Holds the praise request waiting to be sent. Each tap on the same opinion replaces it, so
     * only the last tap within 500 ms reaches the presenter; a tap on another opinion sends it
     * at once.
     */
    private PraiseTask pendingPraiseTask = null;

    /**
     * The presenter reports one completion for any request, so this ends both the pull-to-refresh
     * and the load-more indicators, plus the loading dialog.
     */
    @Override
    public void onLoadComplete() {
        dismissLoadingDialog();
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }

    /**
     * Records a vote on the question at pos, using flags as the index into its answers. Example:
     * answerNum 9 with answer 1 at agreeNum 3 becomes answerNum 10 and agreeNum 4, and the
     * percentages are recomputed from those totals. Out-of-range positions are ignored. The
     * OpinionQuery type-1 event also calls this after finding the position by question id.
     */
    @Override
    public void onAnswerVoted(int pos, int flags) {
        if (pos >= 0 && pos < questionList.size()) {
            OpinionQuestionEntity.Question question = questionList.get(pos);
            // isAnim tells the adapter to animate the result; hasAnswer switches the item to
            // showing results.
            question.isAnim = true;
            question.hasAnswer = true;
            question.isGuide = false;
            question.answerNum++;
            question.answers.get(flags).agreeNum++;
            question.myAnswerId = question.answers.get(flags).answerId;
            OpinionViews.calculateVotePercent(question.answers, question.answerNum);
            if (adapter != null) {
                adapter.dismissGuideAndNotify(false);
                adapter.refresh();
            }
        }
    }

    /**
     * Fills the header counts, capping each at "999+" (for example, 1200 shows as "999+"). It then
     * sets the red dot from the stored preference, not from the server flag directly.
     */
    @Override
    public void onInfoLoaded(BaseInfoEntity baseInfoEntity) {
        baseInfo = baseInfoEntity;
        if (baseInfoEntity != null) {
            praisedCountView.setText(
                    baseInfo.myPraiseNum > 999 ? "999+" : String.valueOf(baseInfo.myPraiseNum));
            pointCountView.setText(
                    baseInfo.myPointNum > 999 ? "999+" : String.valueOf(baseInfo.myPointNum));

            // A true flag from the server sets the preference, but a false flag leaves it alone. A
            // dot that was set once stays until a tap or broadcast clears it.
            if (baseInfoEntity.praiseDot) {
                PrefUtil.put(
                        activity, "OPINION_PRAISE_RED_DOT", baseInfoEntity.praiseDot);
            }
            // Zero praises always clears the dot, even when the server flag set it just above.
            if (baseInfo.myPraiseNum <= 0) {
                PrefUtil.put(activity, "OPINION_PRAISE_RED_DOT", false);
            }
            boolean praiseDotTip = PrefUtil.getBoolean(activity, "OPINION_PRAISE_RED_DOT", false);
            redHotView.setVisibility(praiseDotTip ? View.VISIBLE : View.GONE);

            // Lets other screens redraw the dot after its stored value may have changed.
            activity.sendBroadcast(new Intent("DIVORCE_OPINION_PRAISE_DOT_FRESH"));
        }
    }

    /**
     * Flips the praise state only on the local entity and redraws the list. Example: hasPraise
     * false with praiseNum 5 becomes true with 6. onClick builds the PraiseTask from the state
     * before this flip, so the request matches the direction shown.
     */
    public void togglePraise(OpinionEntity opinionEntity) {
        int praised = opinionEntity.hasPraise ? -1 : 1;
        opinionEntity.hasPraise = praised == 1;
        opinionEntity.praiseNum = praised == 1
                ? opinionEntity.praiseNum + 1
                : opinionEntity.praiseNum - 1;
        opinionEntity.isAnim = true;
        adapter.refreshData(false);
    }



    /**
     * Empty messages are not shown as toasts.
     */
    @Override
    public void onError(String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(activity, errorMessage);
        }
    }

    /**
     * Called when load-more finds no further page.
     */
    @Override
    public void onFinish() {
        ToastUtil.showToast(activity, R.string.last_page_tip);
    }

    /**
     * Stores the flag in voting, which onClick checks before sending a vote; a new vote can only
     * start after this sets it back to false.
     */
    @Override
    public void onPraiseDotChanged(boolean voting) {
        this.voting = voting;
    }

    @Override
    public void onQuestionsLoaded(boolean isRefresh, ArrayList<OpinionQuestionEntity.Question> questions) {
        // 刷新的时候无数据，直接返回
        if (isRefresh && (questions == null || questions.isEmpty())) {
            return;
        }
        if (isRefresh) {
            questionList.clear();
            // A refresh page shorter than pageSize (15) means there is no next page, so load-more
            // is turned off; a full page turns it back on.
            recyclerView.setLoadingMoreEnabled(questions.size() >= pageSize);
        }
        // Percentages are computed only for questions the user has already answered.
        for (OpinionQuestionEntity.Question q : questions) {
            if (q.hasAnswer) {
                OpinionViews.calculateVotePercent(q.answers, q.answerNum);
            }
        }
        questionList.addAll(questions);
        adapter.refresh();
    }

    @Override
    public void onLoadMore() {
        presenter.loadMoreQuestions();
    }

    /**
     * Pull-to-refresh reloads both the header info and the first page of questions.
     */
    @Override
    public void onRefresh() {
        // 同时加载基本信息和列表信息
        presenter.loadBaseInfo();
        presenter.refreshQuestions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AccountUpdatedEvent accountUpdateEvent) {
        if (accountUpdateEvent != null) {
            refreshUserInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpinionQuery opinionQuery) {
        if (opinionQuery != null) {
            if (opinionQuery.getOpinionId() == 2) {// 表示有人对自己的观点发生点评
                if (baseInfo != null) {
                    baseInfo.myPointNum += 1;
                    pointCountView.setText(baseInfo.myPointNum > 999 ? "999+"
                            : String.valueOf(baseInfo.myPointNum));
                }
            } else if (opinionQuery.getOpinionId() == 1) {// 表示修改问题答案

                // For type 1, getFlags is the answer index and getCount carries the question id.
                // Only the first matching question is updated.
                int flags = opinionQuery.getFlags();
                int qId = opinionQuery.getCount();

                for (int i = 0; i < questionList.size(); i++) {
                    OpinionQuestionEntity.Question q = questionList.get(i);
                    if (q.questionId == qId) {
                        onAnswerVoted(i, flags);
                        break;
                    }
                }
            } else if (opinionQuery.getOpinionId() == 3) {// 详情数据回来了，更新列表用
                int qId = opinionQuery.getCount();
                OpinionDetailEntity data = opinionQuery.getDetail();

                // 先获取当前最新 开关状态 和 对应的点赞数
                boolean[] sw = opinionQuery.getSelections();
                // sw and praiseNum are indexed like q.points: entry j gives the praise state and
                // count of point j.
                int[] praiseNum = opinionQuery.getChoices();

                if (data != null && qId != -1) {

                    for (int i = 0; i < questionList.size(); i++) {
                        OpinionQuestionEntity.Question q = questionList.get(i);
                        if (q.questionId == qId) {
                            // 更新点评数以及观点点赞数用
                            q.pointNum = data.pointNum;

                            // The answer list is replaced only when the total changed and the user
                            // has answered; otherwise only pointNum is copied.
                            if (q.answerNum != data.answerNum) {
                                q.answerNum = data.answerNum;

                                if (q.hasAnswer) {
                                    q.answers.clear();
                                    q.answers.addAll(data.answers);
                                    OpinionViews
                                            .calculateVotePercent(q.answers, q.answerNum);
                                }
                            }
                            // 更新点评状态
                            if (q.points != null && !q.points.isEmpty() && sw != null
                                    && praiseNum != null) {
                                int switchSize = sw.length;
                                // The states are applied only when the array length equals the
                                // number of points. A count of -1 leaves that point unchanged.
                                if (switchSize == q.points.size()) {
                                    for (int j = 0; j < switchSize; j++) {// 更新点评状态
                                        OpinionEntity opinionEntity = q.points.get(j);
                                        if (praiseNum[j] != -1) {
                                            opinionEntity.praiseNum = praiseNum[j];
                                            opinionEntity.hasPraise = sw[j];
                                        }
                                    }
                                }
                            }
                            adapter.refresh();
                            break;
                        }
                    }
                }
            } else if (opinionQuery.getOpinionId() == 4) {

                // The fragment is the dialog's click listener, so a praise tap in the dialog
                // reaches onClick through the tv_status case.
                OpinionEntity entity = opinionQuery.getOpinion();
                if (entity != null) {
                    new ShowAllOpinionDialog(activity, entity,
                            this).show();
                }

            } else if (opinionQuery.getOpinionId() == 5) {
                // getStartIndex is used directly as a position in questionList.
                int pos = opinionQuery.getStartIndex();

                OpinionQuestionEntity.Question question = questionList.get(pos);

                Intent datailIntent = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                datailIntent.putExtra("opinion_question_id", question.questionId);
                datailIntent.putExtra("opinion_scroll_to_opinion_position", true);
                startActivity(datailIntent);
            }
        }
    }

    @Override
    public void initViews() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        presenter = new OpinionQuestionPresenter(activity, this);
    }

    @Override
    public void initData() {
        recyclerView = (XRecyclerView) findView(R.id.opinion_recycler_view);

        // 空View
        emptyView = findView(R.id.ll_empty);
        // 空界面中的图片
        tipImageView = (ImageView) findView(R.id.iv_tip);
        // 去填写
        tryButton = (Button) findView(R.id.btn_try);


        // 以下是列表headerView的初始化
        headerView = LayoutInflater.from(getActivity())
                .inflate(R.layout.layout_opinion_header, null, false);
        headerLayout = (LinearLayout) headerView.findViewById(R.id.layout_header);

        avatarView = (CommonBackgroundImageView) headerView
                .findViewById(R.id.iv_avatar);
        nickNameView = (TextView) headerView.findViewById(R.id.tv_nick_name);

        praisedLayout = (LinearLayout) headerView.findViewById(R.id.layout_praised);
        pointLayout = (LinearLayout) headerView.findViewById(R.id.layout_point);

        praisedCountView = (TextView) headerView.findViewById(R.id.tv_praised);
        pointCountView = (TextView) headerView.findViewById(R.id.tv_point);
        redHotView = (ImageView) headerView.findViewById(R.id.iv_red_hot);
    }

    @Override
    public void initListeners() {
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) headerLayout
                .getLayoutParams();
        layoutParams1.width = DensityUtils.getScreenWidth(activity);
        headerLayout.setLayoutParams(layoutParams1);

        // The adapter shares questionList, so every change to the list followed by refresh shows
        // on screen.
        adapter = new OpinionQuestionAdapter(activity, questionList, this);
        // 给recyclerView设置headerView
        recyclerView.addHeaderView(headerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setAdapter(adapter);

        // Needs nickNameView and avatarView, which initData found.
        refreshUserInfo();

        // 注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jieli_opinion_receive_praise_action");
        intentFilter.addAction("BROADCAST_REFRESH_OPINION_RED_HOT");
        receiver = new RedHotReceiver();
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void initOthers() {
        // 给点赞和被点评绑定事件
        praisedLayout.setOnClickListener(this);
        pointLayout.setOnClickListener(this);

        recyclerView.setLoadingListener(this);

        recyclerView.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // position is used directly as an index into questionList; the point ids travel
                // with the intent so the detail screen gets the same opinions.
                OpinionQuestionEntity.Question question = questionList.get(position);
                Intent datailIntent = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                datailIntent.putExtra("opinion_question_id", question.questionId);
                attachPointIds(datailIntent, question);
                startActivity(datailIntent);
            }

            @Override
            public void onItemLongClick(View itemView, int position) {
            }
        });

        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 表明还没填写资料，或者资料没有填完整
                if (RemarryApplication.getInstance().needsProfileCompletion()) {
                    LogReporter.sendViewLog(activity, 1054);
                    ProfileGuard.redirectIfIncomplete(activity);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Vote buttons in a row open the detail screen; showAgree picks which side it scrolls to.
        adapter.setListener(new OpinionQuestionAdapter.OnVoteClickListener() {
            @Override
            public void onVote(int pos, boolean showAgree) {
                OpinionQuestionEntity.Question q = questionList.get(pos);
                Intent intent = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                intent.putExtra("opinion_question_id", q.questionId);
                intent.putExtra("opinion_scroll_to_agree", showAgree);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onLazyLoad() {
        if (RemarryApplication.getInstance().needsProfileCompletion()) {
            showEmptyState();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The initial load of info and questions happens once. Later reloads come from
            // pull-to-refresh through onRefresh.
            if (!dataLoaded) {
                dataLoaded = true;
                showDefaultLoading();

                // 同时加载基本信息和列表信息
                presenter.loadBaseInfo();
                presenter.refreshQuestions();
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(final View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // 获赞区域
            case R.id.layout_praised:
                // Hides the dot at once, then stores false and broadcasts so other screens hide it
                // too.
                redHotView.setVisibility(View.GONE);

                Intent praisedIntent = new Intent(activity,
                        MyOpinionActivity.class);
                praisedIntent.putExtra("from", 1);
                startActivity(praisedIntent);
                // 清除获赞红点并广播刷新
                PrefUtil.put(activity,
                        "OPINION_PRAISE_RED_DOT", false);
                activity.sendBroadcast(new Intent(
                        "DIVORCE_OPINION_PRAISE_DOT_FRESH"));
                break;
            // 被点评区域
            case R.id.layout_point:
                Intent pmIntent = new Intent(activity,
                        MyOpinionActivity.class);
                pmIntent.putExtra("from", 2);
                startActivity(pmIntent);
                break;
            // 说观点，打开输入法
            case R.id.layout_say_opinion:
                // The tag holds the row's position in questionList as an Integer.
                int postionC = (int) v.getTag();
                OpinionQuestionEntity.Question questionC = questionList.get(postionC);
                Intent detailIntentC = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                detailIntentC.putExtra("opinion_question_id", questionC.questionId);
                detailIntentC.putExtra("opinion_open_input_method", true);
                attachPointIds(detailIntentC, questionC);
                startActivity(detailIntentC);
                break;
            // 评论的点击事情
            case R.id.layout_comment:
                int postionD = (int) v.getTag();
                OpinionQuestionEntity.Question questionD = questionList.get(postionD);
                Intent detailIntentD = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                detailIntentD.putExtra("opinion_question_id", questionD.questionId);
                detailIntentD.putExtra("opinion_scroll_to_opinion_position", true);
                attachPointIds(detailIntentD, questionD);
                startActivity(detailIntentD);
                break;
            case R.id.tv_more:// 点击"全部n条观点" - 到观点详情页
                int postionE = (int) v.getTag();
                OpinionQuestionEntity.Question qe = questionList.get(postionE);
                Intent detailIntentE = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                detailIntentE.putExtra("opinion_question_id", qe.questionId);
                detailIntentE.putExtra("opinion_scroll_to_opinion_position", true);
                attachPointIds(detailIntentE, qe);
                startActivity(detailIntentE);
                break;
            // 点评的点赞状态
            case R.id.tv_praise:
            case R.id.tv_status:
                OpinionEntity opinionEntity = (OpinionEntity) v.getTag();
                // qPos is the opinion's question position; taps with an out-of-range qPos do
                // nothing.
                if (opinionEntity.qPos >= 0 && opinionEntity.qPos < questionList.size()) {
                    OpinionQuestionEntity.Question question2 = questionList.get(opinionEntity.qPos);
                    // An earlier unsent tap on another opinion is sent now; one on this opinion is
                    // dropped, leaving only this tap's request pending.
                    if (pendingPraiseTask != null
                            && (pendingPraiseTask.pointId != opinionEntity.pointId
                            || pendingPraiseTask.questionId != question2.questionId)) {
                        handler.removeCallbacks(pendingPraiseTask);
                        // Running the older task directly sends its request now. Its run also
                        // clears pendingPraiseTask, because the slot still points to it.
                        pendingPraiseTask.run();
                    }
                    handler.removeCallbacks(pendingPraiseTask);
                    pendingPraiseTask = new PraiseTask(
                            question2.questionId, opinionEntity.pointId, opinionEntity.hasPraise);
                    handler.postDelayed(pendingPraiseTask, 500);
                    // The flip happens after the task captured hasPraise, so the task holds the
                    // state from before the tap.
                    togglePraise(opinionEntity);
                }
                break;
            // 进入观点详情的方式(观点点赞和点评)
            case R.id.layout_hot_opinion_view:// 可以全部点赞、点评
                int postion = (int) v.getTag();// 点击的是第几位置item
                OpinionQuestionEntity.Question questionA = questionList.get(postion);
                Intent detailIntentB = new Intent(getActivity(),
                        OpinionDetailActivity.class);
                detailIntentB.putExtra("opinion_question_id", questionA.questionId);
                detailIntentB.putExtra("opinion_scroll_to_opinion_position", true);
                attachPointIds(detailIntentB, questionA);
                startActivity(detailIntentB);
                break;
            case R.id.opinion_votes_view:// 投票
                // The tags hold the opinion id, answer index, question id and list position.
                int opinionId = (int) v.getTag(R.id.tag_1);
                // 第几项被点击
                int flags = (int) v.getTag(R.id.tag_2);
                int qid = (int) v.getTag(R.id.tag_3);
                // 当前列表中是第几项
                int pos = (int) v.getTag(R.id.tag_4);

                // While a vote is in flight, more vote taps are dropped.
                if (!voting) {
                    voting = true;
                    presenter.agreeOpinion(pos, opinionId, flags, qid);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_opinion_layout, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A praise request still waiting is dropped here, not sent.
        handler.removeCallbacks(pendingPraiseTask);

        if (receiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        if (isHidden) {
            HotOpinionView.dismissGuide();
            if (adapter != null) {
                adapter.dismissGuide();
            }
        }
        if (isHidden) {
            if (VoiceManager.getInstance().isPlaying()) {
                VoiceManager.getInstance().stopPlayback();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (VoiceManager.getInstance().isPlaying()) {// 暂停的时候停止播放语音
            VoiceManager.getInstance().stopPlayback();
        }
        HotOpinionView.dismissGuide();
        if (adapter != null) {
            adapter.dismissGuide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refresh();
        }
    }

    /**
     * 获赞红点更新的receiver
     */
    class RedHotReceiver extends BroadcastReceiver {

        /**
         * Clearing the dot and setting it both do nothing until the first base-info result has set
         * baseInfo. Setting it also reloads base info so the praise count follows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获赞详情去掉小红点
            if (!TextUtils.isEmpty(intent.getAction())
                    && "BROADCAST_REFRESH_OPINION_RED_HOT".equals(intent.getAction())) {
                if (baseInfo != null) {
                    baseInfo.praiseDot = false;
                    PrefUtil
                            .put(activity, "OPINION_PRAISE_RED_DOT", false);
                    redHotView.setVisibility(baseInfo.praiseDot ? View.VISIBLE
                            : View.GONE);
                    activity.sendBroadcast(new Intent(
                            "DIVORCE_OPINION_PRAISE_DOT_FRESH"));
                }
            } else if (!TextUtils.isEmpty(intent.getAction())
                    && "jieli_opinion_receive_praise_action"
                    .equals(intent.getAction())) {
                if (baseInfo != null) {
                    baseInfo.praiseDot = true;
                    PrefUtil.put(activity, "OPINION_PRAISE_RED_DOT", true);
                    activity.sendBroadcast(new Intent(
                            "DIVORCE_OPINION_PRAISE_DOT_FRESH"));
                    redHotView.setVisibility(baseInfo.praiseDot ? View.VISIBLE
                            : View.GONE);
                    // 重新查询一次基本信息
                    presenter.loadBaseInfo();
                }
            }
        }
    }

    /**
     * Holds one praise request. It keeps the opinion's hasPraise from before the tap, so false
     * sends 1 (praise) and true sends -1.
     */
    class PraiseTask implements Runnable {
        private int questionId;
        private int pointId;
        private boolean hasPraise;

        PraiseTask(int q, int p, boolean h) {
            questionId = q;
            pointId = p;
            hasPraise = h;
        }

        @Override
        public void run() {
            // Clears the slot only when it still refers to this task, so a run never drops a newer
            // pending task.
            if (pendingPraiseTask == this) {
                pendingPraiseTask = null;
            }
            presenter.praisePoint(questionId, pointId, hasPraise ? -1 : 1);
        }
    }

    /**
     * 把OpinionView绑定的观点列表的id附加都intent里
     *
     * @param intent 意图
     * @param question 观点问题
     */
    private void attachPointIds(Intent intent, OpinionQuestionEntity.Question question) {
        if (question.points != null && !question.points.isEmpty()) {
            int[] ids = new int[question.points.size()];
            int pointIdIndex = 0;
            for (OpinionEntity e : question.points) {
                ids[pointIdIndex++] = e.pointId;
            }
            intent.putExtra("opinion_question_point_id", ids);
        }
    }

    /**
     * 刷新用户信息
     */
    private void refreshUserInfo() {
        // Gender 0 gets the man default avatar and any other value gets the woman one, used only
        // when the account has no avatar address.
        ZAAccount account = AccountManager.getInstance().getAccount();
        nickNameView.setText(account.nickName);
        if (TextUtils.isEmpty(account.avatar)) {
            int imageId = (account.gender == 0) ? R.mipmap.icon_def_avatar_man
                    : R.mipmap.icon_def_avatar_woman;
            avatarView.setImageResource(imageId);
        } else {
            ImageLoader.getInstance().load(this,
                    ImageUrlUtil.buildImageUrl(account.avatar, 4), avatarView, R.drawable.bg_me_avatar_gradient);
        }
    }

    /**
     * 显示空界面
     */
    private void showEmptyState() {
        // The man guide image is the default. It changes to the woman image only for an account
        // with gender 1, so a missing account keeps the man image.
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        // 注意更改提示图片和主题！
        tipImageView.setImageResource(R.mipmap.opinion_fill_data_man_guide_pic);
        if(AccountManager.getInstance().getAccount() != null) {
            if (AccountManager.getInstance().getAccount().gender == 1) {
                tipImageView.setImageResource(R.mipmap.opinion_fill_data_woman_guide_pic);
            }
        }
        // 按钮的显示内容
        tryButton.setText(R.string.fill_immediately);
        tryButton.setVisibility(View.VISIBLE);
    }
}
