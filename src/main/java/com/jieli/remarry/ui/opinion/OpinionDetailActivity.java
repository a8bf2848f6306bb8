/*
 * Shows one opinion question with its vote results and a paged list of opinions, and lets the user
 * vote on an answer, praise an opinion and publish either a typed or a recorded voice opinion.
 * OpinionPointPresenter does the loading, voting and publishing, and reports back through the
 * OpinionDetailView callbacks implemented here, which update the header views and the shared
 * opinionList that backs the adapter. The recorded file path lives in audioPath and is shared by
 * the record callback, playback, sending and deletion. Intent extras set one-shot flags for
 * scrolling and opening the keyboard once data arrives. An OpinionQuery event is posted on the
 * EventBus after a publish, after a vote and when the screen is destroyed.
 */
package com.jieli.remarry.ui.opinion;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.BaseActivity;
import com.jieli.remarry.base.dialog.BaseDialog;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.PermissionUtil;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.base.widget.xrecylerview.XRecyclerView;
import com.jieli.remarry.dialog.CommonDialog;
import com.jieli.remarry.event.OpinionQuery;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.recorder.callback.PlaybackCallback;
import com.jieli.remarry.recorder.callback.RecordCallback;
import com.jieli.remarry.ui.opinion.adapter.OpinionAdapter;
import com.jieli.remarry.ui.opinion.entity.OpinionDetailEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.presenter.OpinionPointPresenter;
import com.jieli.remarry.ui.opinion.view.OpinionDetailView;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;
import com.jieli.remarry.ui.opinion.widget.OpinionVotesView;
import com.jieli.remarry.ui.opinion.widget.VoiceOperationPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpinionDetailActivity extends BaseActivity implements View.OnClickListener, OpinionDetailView {

    private View rootView, titleBarView, titleBarBackView;
    private TextView titleBarTitleView;
    private XRecyclerView recyclerView;
    private View switchVoiceView, headerView, switchTextView, sendButton, agreeLayout, textInputLayout, finishView;
    private TextView questionTextView, detailTextView, voteNumTextView, pointNumTextView;
    private ImageView bannerImageView;
    private VoiceOperationPanel voicePanel;
    private OpinionVotesView votesView;
    private EditText editText;
    private View emptyView;

    private OpinionPointPresenter presenter;

    private List<OpinionEntity> opinionList = new ArrayList<>();
    private OpinionAdapter opinionAdapter;
    private LinearLayoutManager layoutManager;
    private OpinionDetailEntity detailEntity;

    private String audioPath;
    /**
     * questionId keeps -1 until initData reads the extra; a negative value makes initData finish
     * the screen. page starts at 1, grows on each load-more and is reset to 1 on pull-to-refresh.
     */
    private int questionId = -1, page = 1;
    /**
     * voting blocks a second vote request until showProgress clears it. scrollToOpinion,
     * scrollToAgree and openInputMethod come from the intent and are each cleared after their
     * first use. recordingTooLong is set when the recorder hits its maximum duration, so the
     * finished recording shows a fixed length.
     */
    private boolean voting, scrollToOpinion = false, keyboardShown = false, audioPermissionGranted = true, detailLoaded = false, opinionsLoaded = false, recordingTooLong = false, scrollToAgree = false, openInputMethod = false;
    /**
     * Point ids passed in by the caller; onDestroy reports praise data back in this same order.
     */
    private int[] pointIds = null;

    /**
     * Drives the voice panel from playback events: playback starting moves the panel from status 2
     * to 3, and a progress value of 1 shows the missing-file toast and puts the panel back to
     * status 1.
     */
    private PlaybackCallback playerListener = new PlaybackCallback() {

        @Override
        public void onStart() {
            if (voicePanel.getStatus() == 2) {
                voicePanel.setStatus(3);
            }
        }

        @Override
        public void onPosition(long position) {

        }

        @Override
        public void onProgress(int progress) {
            if (progress == 1) {
                ToastUtil.showShort(getActivity(), getString(R.string.audio_file_not_exist));
                voicePanel.setStatus(1);
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onComplete() {

        }

    };

    /**
     * Receives the user's recording. When the maximum duration is reached, recording is stopped
     * and the panel goes to status 3. The flag it sets makes the following onRecordFinished show
     * 60 * 1000 = 60000 ms instead of the reported duration.
     */
    private RecordCallback recordCallback = new RecordCallback() {
        @Override
        public void onMaxDurationReached() {
            VoiceManager.getInstance().stopRecording();
            voicePanel.setStatus(3);
            recordingTooLong = true;
        }

        @Override
        public void onRecordFinished(final byte[] data, final long duration, final String fileName, final String filePath) {
            if (data != null) {
                if (recordingTooLong) {
                    voicePanel.setDuration(60 * 1000);
                } else {
                    voicePanel.setDuration(duration);
                }
                // Cleared here so a later normal recording shows its real duration again.
                recordingTooLong = false;
                // Later playback, sending and deletion all use this path.
                audioPath = filePath;
            } else {
                ToastUtil.showShort(getActivity(), getString(R.string.opinion_audio_record_error));
            }
        }

        @Override
        public void onRecordTooShort() {
            ToastUtil.showShort(getActivity(), getString(R.string.opinion_audio_record_time_too_short));
            voicePanel.setStatus(1);
        }

        @Override
        public void onRecordStartFailed() {

        }
    };

    /**
     * Asks before leaving when there is unsent input: a visible voice panel in any status other
     * than 1, or a text box holding non-blank text. Whitespace-only text is trimmed to empty, so
     * the screen closes without a dialog.
     */
    private void handleExit() {
        if (voicePanel.getVisibility() == View.VISIBLE) {
            if (voicePanel.getStatus() != 1) {
                final CommonDialog dialog = new CommonDialog(OpinionDetailActivity.this, getString(R.string.tips), getString(R.string.sure_to_give_up_voice_opinion));
                dialog.setCallback(new BaseDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        } else {
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                final CommonDialog dialog = new CommonDialog(OpinionDetailActivity.this, getString(R.string.tips), getString(R.string.sure_to_give_up_text_opinion));
                dialog.setCallback(new BaseDialog.Callback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        finish();
                    }
                });
                dialog.show();
            } else {
                finish();
            }
        }
    }

    /**
     * The detail and the first page of opinions come from two separate presenter calls that can
     * finish in either order. The scroll runs only once both flags are set, and clearing
     * scrollToOpinion stops a later refresh from scrolling again.
     */
    private void loadWhenReady() {
        if (scrollToOpinion && detailLoaded && opinionsLoaded) {
            scrollToOpinion = false;
            adjustTitleHeight();
        }
    }

    /**
     * Scrolls adapter position 2 so that it starts below the banner height plus the title bar
     * height. Nothing happens while the opinion list is empty, because scrollHeaderBy checks for
     * that.
     */
    private void adjustTitleHeight() {
        int headHeight = getResources().getDimensionPixelOffset(R.dimen.opinion_detail_activity_title_height), headBannerHeight = getResources().getDimensionPixelOffset(R.dimen.opinion_title_height);
        scrollHeaderBy(2, headBannerHeight + headHeight);
    }

    /**
     * Waits for the next layout pass so that agreeLayout has a measured top, and removes the
     * listener so it runs only once. The offset is that top minus the title bar height. For
     * example, a top of 800 and a title height of 120 give 680, and position 1 is scrolled to -680
     * so the agree section sits just under the title bar. The 300 ms delay lets the list settle
     * before the scroll.
     */
    private void scrollToAnswer() {
        detailTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                detailTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int headHeight = getResources().getDimensionPixelOffset(R.dimen.opinion_detail_activity_title_height);
                int offset = agreeLayout.getTop() - headHeight;
                final int finalOffset = offset;
                detailTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(1, -finalOffset);
                    }
                }, 300);
            }
        });
    }

    /**
     * Skipped when there are no opinions to scroll to.
     */
    private void scrollHeaderBy(int pos, int offset) {
        if (opinionList.size() > 0) {
            layoutManager.scrollToPositionWithOffset(pos, offset);
        }
    }

    /**
     * Acts only while something is playing. When a new playback is about to start, the adapter's
     * clear is called; otherwise a panel in status 4 is set back to 3.
     */
    private void refreshVoiceState(boolean startVoice) {
        if (VoiceManager.getInstance().isPlaying()) {
            if (startVoice) {
                opinionAdapter.clear();
            } else {
                if (voicePanel.getStatus() == 4) {
                    voicePanel.setStatus(3);
                }
            }
        }
    }

    /**
     * Requests the detail and the current page of points together. It also turns load-more back
     * on, which onRefreshComplete turns off.
     */
    private void reloadOpinions() {
        hideFailView();
        presenter.loadOpinionDetail(questionId);
        presenter.loadMorePoints(page, questionId);
        if (recyclerView != null) {
            recyclerView.setLoadingMoreEnabled(true);
        }
    }

    /**
     * The header is inflated without a parent; initViews later adds it to the list. The fields set
     * here (finishView, votesView, emptyView, agreeLayout and the text views) are used by the
     * listener setup and by the presenter callbacks.
     */
    private void initHeaderViews() {
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_opinion_detail_header, null, false);
        questionTextView = (TextView) headerView.findViewById(R.id.opinion_question_tv);
        detailTextView = (TextView) headerView.findViewById(R.id.detail_opinion_tv);
        bannerImageView = (ImageView) headerView.findViewById(R.id.opinion_banner_img_view);
        pointNumTextView = (TextView) headerView.findViewById(R.id.point_num_tv);
        voteNumTextView = (TextView) headerView.findViewById(R.id.opinion_vote_num_tv);
        finishView = headerView.findViewById(R.id.finish_view);
        votesView = (OpinionVotesView) headerView.findViewById(R.id.opinion_votes_view);
        emptyView = headerView.findViewById(R.id.opinion_empty_view);
        agreeLayout = headerView.findViewById(R.id.agree_layout);
    }

    private void initAudioPlayback() {
        // Below Android M a short test recording shows whether recording audio is allowed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Any file produced by this test recording is deleted as soon as it finishes. A
            // failure to start clears audioPermissionGranted, which onRecordStart then checks on
            // these older versions.
            VoiceManager.getInstance().sendRecorderEvent(new RecordCallback() {
                @Override
                public void onMaxDurationReached() {

                }

                @Override
                public void onRecordFinished(byte[] data, long duration, String fileName, String filePath) {
                    audioPath = filePath;
                    deleteAudioFile();
                }

                @Override
                public void onRecordTooShort() {

                }

                @Override
                public void onRecordStartFailed() {
                    audioPermissionGranted = false;
                }
            });
            // Ends the test recording after 500 ms if it is still running.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VoiceManager.getInstance().isRecording()) {
                        VoiceManager.getInstance().stopRecording();
                    }
                }
            }, 500);
        }
    }

    /**
     * Deletes the current recording if there is one. audioPath is always reset to null afterwards,
     * even when the path was empty or the file was already gone. The result of delete is not
     * checked.
     */
    private void deleteAudioFile() {
        if (!TextUtils.isEmpty(audioPath)) {
            File file = new File(audioPath);
            if (file.exists()) {
                file.delete();
            }
        }
        audioPath = null;
    }

    @Override
    public void initData() {
        questionId = getIntent().getIntExtra("opinion_question_id", -1);
        pointIds = getIntent().getIntArrayExtra("opinion_question_point_id");
        scrollToOpinion = getIntent().getBooleanExtra("opinion_scroll_to_opinion_position", false);
        scrollToAgree = getIntent().getBooleanExtra("opinion_scroll_to_agree", false);
        openInputMethod = getIntent().getBooleanExtra("opinion_open_input_method", false);
        if (questionId < 0) {
            ToastUtil.showShort(getActivity(), getString(R.string.opinion_not_exist));
            finish();
        } else {
            hideHeader();
            presenter = new OpinionPointPresenter(getActivity(), this);
            reloadOpinions();
        }
    }

    @Override
    public void onAnswerSubmitted(int type, String text, int duration, String path, int pointId) {
        dismissLoadingDialog();
        ToastUtil.showShort(getActivity(), getString(R.string.opinion_publish_success));
        OpinionEntity pointEntity = new OpinionEntity();
        ZAAccount account = AccountManager.getInstance().getAccount();
        if (account != null) {
            pointEntity.gender = account.gender;
            pointEntity.praiseNum = 0;
            pointEntity.uid = account.uid;
            // For type 2 the entry's content holds the given path; for other types it holds the
            // text.
            if (type == 2) {
                pointEntity.content = path;
            } else {
                pointEntity.content = text;
            }
            pointEntity.hasPraise = false;
            pointEntity.avatar = account.avatar;
            pointEntity.nickname = account.nickName;
            pointEntity.msgType = type;
            pointEntity.age = account.age;
            pointEntity.pointId = pointId;
            pointEntity.duration = duration;
            opinionList.add(0, pointEntity);
            if (detailEntity != null) {
                detailEntity.pointNum++;
                pointNumTextView.setText(getString(R.string.opinion_num, String.valueOf(detailEntity.pointNum)));
            }
            emptyView.setVisibility(View.GONE);
            pointNumTextView.setVisibility(View.VISIBLE);
            opinionAdapter.clear();
            hideSoftInput();
            adjustTitleHeight();
        }
        // Type 2 puts the voice panel back to status 1; other types clear the typed text. Either
        // way the text input row is shown again.
        if (type == 2) {
            voicePanel.setStatus(1);
        } else {
            editText.getText().clear();
        }
        hideSoftInput();
        textInputLayout.setVisibility(View.VISIBLE);
        voicePanel.setVisibility(View.GONE);
        org.greenrobot.eventbus.EventBus.getDefault().post(new OpinionQuery(2, questionId, 0));
    }

    @Override
    public void onPointsLoaded(int page, List<OpinionEntity> opinions) {
        emptyView.setVisibility(View.GONE);
        pointNumTextView.setVisibility(View.VISIBLE);
        if (page == 1) {
            opinionList.clear();
        }
        opinionList.addAll(opinions);
        opinionAdapter.clear();
        opinionsLoaded = true;
        loadWhenReady();
        // Opening the keyboard is a one-shot action; onLoadStart does the same, and whichever runs
        // first clears the flag.
        if (openInputMethod) {
            openInputMethod = false;
            toggleSoftInput();
            editText.requestFocus();
        }
    }

    @Override
    public void onDetailLoaded(OpinionDetailEntity entity) {
        detailEntity = entity;
        questionTextView.setText(entity.questionTitle);
        titleBarTitleView.setText(entity.questionTitle);
        detailTextView.setText(entity.questionContent);
        ImageLoader.getInstance().displayImage(getActivity(), entity.questionBanner, bannerImageView);
        voteNumTextView.setText(getString(R.string.opinion_vote_num, String.valueOf(entity.answerNum)));
        OpinionViews.calculateVotePercent(entity.answers, entity.answerNum);
        if (entity.hasAnswer) {
            votesView.updateAnswers(1, entity.answers, true, entity.myAnswerId);
        } else {
            votesView.setAnswers(2, entity.answers, entity.myAnswerId);
        }
        pointNumTextView.setText(getString(R.string.opinion_num, String.valueOf(entity.pointNum)));
        detailLoaded = true;
        loadWhenReady();
        if (scrollToAgree) {
            scrollToAgree = false;
            scrollToAnswer();
        }
    }

    @Override
    public void showError(String error) {
        dismissLoadingDialog();
        if (TextUtils.isEmpty(error)) {
            ToastUtil.showShort(getActivity(), getString(R.string.opinion_publish_fail));
        } else {
            ToastUtil.showShort(getActivity(), error);
        }
    }

    @Override
    public void showProgress(boolean show) {
        voting = show;
    }

    @Override
    public void onPraiseResult(boolean success, String error, int pointPosition, int votePosition) {
        if (success) {
            if (detailEntity != null && detailEntity.answers != null) {
                detailEntity.answerNum++;
                voteNumTextView.setText(getString(R.string.opinion_vote_num, String.valueOf(detailEntity.answerNum)));
                if (votePosition >= 0 && votePosition < detailEntity.answers.size()) {
                    detailEntity.answers.get(votePosition).agreeNum++;
                    detailEntity.myAnswerId = detailEntity.answers.get(votePosition).answerId;
                }
                OpinionViews.calculateVotePercent(detailEntity.answers, detailEntity.answerNum);
                votesView.showVotes(detailEntity.answers, detailEntity.myAnswerId);
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new OpinionQuery(1, pointPosition, votePosition));
        } else {
            if (TextUtils.isEmpty(error)) {
                ToastUtil.showShort(getActivity(), getString(R.string.opinion_agree_fail));
            } else {
                ToastUtil.showShort(getActivity(), error);
            }
        }
    }

    @Override
    public void initListeners() {
        rootView = findView(R.id.root_view);
        titleBarView = findView(R.id.title_bar_view);
        titleBarBackView = findView(R.id.title_bar_back_view);
        titleBarTitleView = (TextView) findView(R.id.title_bar_title_view);
        recyclerView = (XRecyclerView) findView(R.id.opinion_recycler_view);
        editText = (EditText) findView(R.id.opinion_edit_text_view);
        switchVoiceView = findView(R.id.switch_voice_view);
        switchTextView = findView(R.id.switch_text_view);
        sendButton = findView(R.id.send_btn);
        textInputLayout = findView(R.id.text_input_layout);
        voicePanel = (VoiceOperationPanel) findView(R.id.voice_operation_layout);
        initHeaderViews();
    }

    @Override
    public void initViews() {
        opinionAdapter = new OpinionAdapter(getActivity(), opinionList, new OpinionAdapter.OpinionListener() {
            @Override
            public void onAnimationFinished() {
                refreshVoiceState(false);
            }

            @Override
            public void onPraiseConfirmed(int position) {
                // Opinions with pointId -1 are not sent. The praise state sent is 1 when the entry
                // is already praised and -1 when it is not.
                OpinionEntity pointEntity = opinionList.get(position);
                if (pointEntity.pointId != -1) {
                    int praiseState = pointEntity.hasPraise ? 1 : -1;
                    presenter.praisePoint(questionId, pointEntity.pointId, praiseState, position);
                }
            }

            @Override
            public void onItemChanged(int position) {
                int lastCompletelyDisplayed = layoutManager.findLastVisibleItemPosition();
                int firstCompletelyDisplayed = layoutManager.findFirstVisibleItemPosition() - 1;
                if (position >= 0 && position + 1 - firstCompletelyDisplayed < lastCompletelyDisplayed && position < opinionList.size()) {
                    View view = layoutManager.getChildAt(position + 1 - firstCompletelyDisplayed);
                    OpinionEntity pointEntity = opinionList.get(position);
                    if (view != null) {
                        TextView praiseTextView = (TextView) view.findViewById(R.id.tv_praise);
                        if (praiseTextView != null) {
                            OpinionViews.setPraiseState(OpinionDetailActivity.this, praiseTextView, pointEntity);
                        }
                    }
                }
            }
        });
        recyclerView.addHeaderView(headerView);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(true);
        // The constant 17 is passed unchanged as XRecyclerView's load-more progress style.
        recyclerView.setLoadingMoreProgressStyle(17);
        recyclerView.setAdapter(opinionAdapter);
    }

    @Override
    public void initOthers() {
        switchVoiceView.setOnClickListener(this);
        switchTextView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        finishView.setOnClickListener(this);
        titleBarBackView.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onLoadMore() {
                page++;
                presenter.loadMorePoints(page, questionId);
            }

            @Override
            public void onRefresh() {
                page = 1;
                reloadOpinions();
            }
        });
        votesView.setVoteListener(new OpinionVotesView.VoteClickListener() {
            @Override
            public void onVoteClick(int position, int answerId) {
                if (!voting) {
                    voting = true;
                    presenter.agreeOpinion(questionId, answerId, position);
                }
            }
        });
        voicePanel.setOperationListener(new VoiceOperationPanel.OperationListener() {

            @Override
            public void onRecordStart() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !audioPermissionGranted) {
                    ToastUtil.showShort(OpinionDetailActivity.this, R.string.audio_permission_forbidden);
                } else {
                    permissionHelper.request(getString(R.string.audio_permission), new PermissionUtil.PermissionCallback() {
                        @Override
                        public void onGranted(String... permission) {
                            if (voicePanel.isTouching()) {
                                if (VoiceManager.getInstance().isPlaying()) {
                                    VoiceManager.getInstance().stopPlayback();
                                    opinionAdapter.clear();
                                }
                                voicePanel.setStatus(2);
                                VoiceManager.getInstance().sendRecorderEvent(recordCallback);
                            }
                        }

                        @Override
                        public void onDenied(String... permission) {
                            ToastUtil.showShort(OpinionDetailActivity.this, R.string.audio_permission_forbidden);
                        }
                    }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            @Override
            public void onSend(int duration) {
                if (VoiceManager.getInstance().isPlaying()) {
                    VoiceManager.getInstance().stopPlayback();
                }
                presenter.uploadAndPublish(audioPath, questionId, duration);
            }

            @Override
            public void onRecordStop() {
                VoiceManager.getInstance().stopRecording();
            }

            @Override
            public void onRecordResume() {
                refreshVoiceState(true);
                VoiceManager.getInstance().play(audioPath, playerListener);
            }

            @Override
            public void onRecordPause() {
                VoiceManager.getInstance().stopPlayback();
            }

            @Override
            public void onReset() {
                voicePanel.setStatus(1);
                voicePanel.setDuration(0);
                VoiceManager.getInstance().stopPlayback();
                deleteAudioFile();
            }

            @Override
            public void onCancel() {
                if (VoiceManager.getInstance().isPlaying()) {
                    VoiceManager.getInstance().stopPlayback();
                }
                deleteAudioFile();
                textInputLayout.setVisibility(View.VISIBLE);
                voicePanel.setVisibility(View.GONE);
                editText.getText().clear();
            }
        });
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A large height difference means the soft keyboard is shown
                int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                if (heightDiff > DensityUtils.dp2px(OpinionDetailActivity.this, 200.0F)) {
                    keyboardShown = true;
                } else {
                    keyboardShown = false;
                }
            }
        });
        recyclerView.setOnItemClickListener(new XRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on list items only close the keyboard when it is open.
                if (keyboardShown) {
                    hideSoftInput();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (keyboardShown) {
                        hideSoftInput();
                    }
                }
                // Returning false lets the list handle the touch and keep scrolling after the
                // keyboard is hidden.
                return false;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int scrollYDistance = recyclerView.getChildAt(0).getTop();
                int firstCompletelyDisplayed = layoutManager.findFirstVisibleItemPosition();
                // Fades the title bar in over the first 300 px while the first visible item is 1. For example, a
                // top child 150 px above the top gives alpha 0.5. Everywhere else the bar stays
                // fully opaque.
                if (firstCompletelyDisplayed == 1 && Math.abs(scrollYDistance) < 300) {
                    float alpha = Math.abs(scrollYDistance) * 1.0f / 300;
                    titleBarView.setAlpha(alpha);
                } else if (titleBarView.getAlpha() != 1) {
                    titleBarView.setAlpha(1);
                }
            }
        });
    }

    @Override
    public void bindViews() {
        showLoadingDialog(getString(R.string.opinion_publishing));
    }

    @Override
    public void onLoadStart() {
        pointNumTextView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        if (openInputMethod) {
            openInputMethod = false;
            toggleSoftInput();
            editText.requestFocus();
        }
    }

    @Override
    public void onLoadFinish() {
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
        dismissLoadingDialog();
    }

    @Override
    public void onRefreshComplete() {
        recyclerView.setLoadingMoreEnabled(false);
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.switch_voice_view:
                hideSoftInput();
                voicePanel.setStatus(1);
                textInputLayout.setVisibility(View.GONE);
                voicePanel.setVisibility(View.VISIBLE);
                break;
            case R.id.switch_text_view:
                // Switching back to text stops playback and deletes any recording before showing
                // the keyboard.
                if (VoiceManager.getInstance().isPlaying()) {
                    VoiceManager.getInstance().stopPlayback();
                }
                deleteAudioFile();
                textInputLayout.setVisibility(View.VISIBLE);
                voicePanel.setVisibility(View.GONE);
                toggleSoftInput();
                editText.requestFocus();
                break;
            case R.id.send_btn:
                // Text is trimmed, then checked: empty input and input shorter than 6 characters
                // each show a toast and stop. For example, "hello" has 5 characters and is
                // rejected. Valid text is sent with type 1, a zero duration and an empty path.
                String input = editText.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.showShort(getActivity(), getString(R.string.opinion_edit_text_empty_tips));
                    break;
                }
                if (input.length() < 6) {
                    ToastUtil.showShort(getActivity(), getString(R.string.opinion_text_is_too_short_tips));
                    break;
                }
                bindViews();
                presenter.publishPoint(1, input, questionId, 0, "");
                break;
            case R.id.title_bar_back_view:
            case R.id.finish_view:
                handleExit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_opinion_detail_layout);
        initAudioPlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VoiceManager.getInstance().release();
        deleteAudioFile();
        int[] praiseNums = null;
        boolean[] praiseStates = null;
        if (!opinionList.isEmpty() && pointIds != null) {
            praiseNums = new int[pointIds.length];
            praiseStates = new boolean[pointIds.length];
            int index = 0;
            for (int pointId : pointIds) {
                boolean hasPoint = false;
                for (OpinionEntity entity : opinionList) {
                    if (entity.pointId == pointId) {
                        praiseNums[index] = entity.praiseNum;
                        praiseStates[index] = entity.hasPraise;
                        hasPoint = true;
                        index++;
                        break;
                    }
                }
                if (!hasPoint) {
                    praiseNums[index] = -1;
                    praiseStates[index] = false;
                    index++;
                }
            }
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new OpinionQuery(3, questionId, detailEntity, praiseStates, praiseNums));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VoiceManager.getInstance().isRecording()) {
            VoiceManager.getInstance().stopRecording();
        }
        if (VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().stopPlayback();
            voicePanel.setStatus(3);
        }
        voicePanel.setIsInterrupted(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is checked for null because this can run before initViews has created it.
        if (opinionAdapter != null) {
            opinionAdapter.clear();
        }
    }
}
