/*
 * Shows opinion questions as RecyclerView cards, where each card is either a votable answer list
 * or a results view, and moves to results with a staggered hide-then-show animation right after a
 * vote. bindQuestion reads the flags on each question (hasAnswer, isAnim, isGuide), sets up the
 * card for that state, and then reveals the comment area for answered questions. Clicks go out
 * through the shared itemClickListener, with positions and vote details carried on view tags, and
 * through the optional OnVoteClickListener. The adapter changes the question objects it was given,
 * clearing isAnim and isGuide, so a later rebind draws the static state. refreshData and
 * dismissGuideAndNotify trigger full rebinds.
 */
package com.jieli.remarry.ui.opinion.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.image.loader.ImageLoader;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.settings.notify.CommonPrefs;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionQuestionEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;
import com.jieli.remarry.ui.opinion.voice.VoicePlayer;
import com.jieli.remarry.ui.opinion.widget.HotOpinionView;
import com.jieli.remarry.ui.opinion.widget.OpinionVotesView;
import com.jieli.remarry.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class OpinionQuestionAdapter extends RecyclerView.Adapter<OpinionQuestionAdapter.QuestionViewHolder> {

    private Context context;
    private List<OpinionQuestionEntity.Question> questions;
    private View.OnClickListener itemClickListener;
    private OnVoteClickListener listener;

    /**
     * A single player is handed to every card's HotOpinionView, and refreshData stops it before
     * rebinding when items change.
     */
    private VoicePlayer animHelper;

    private final int viewTypeNone = 0; // 没有热门评论时用这个
    /**
     * viewTypeTwo and viewTypeThree also serve as modes for the votes view: viewTypeTwo in the
     * votable state and viewTypeThree in the results state.
     */
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private final int viewTypeThree = 3;

    public OpinionQuestionAdapter(Context context, List<OpinionQuestionEntity.Question> questions,
                                  View.OnClickListener itemClickListener) {
        this.context = context;
        // The list is kept by reference, so callers change it in place and then call refresh or
        // refreshData to keep positions in step.
        this.questions = questions;
        this.itemClickListener = itemClickListener;

        animHelper = new VoicePlayer();
    }

    /**
     * Every view type inflates the same layout, so view types only split the recycling pools.
     * Passing false lets RecyclerView attach the view itself while the parent still supplies
     * layout params.
     */
    public QuestionViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_opinion_question_layout, parent, false);
        return new QuestionViewHolder(view);
    }

    /**
     * Treats the change as an item update, so voice playback stops before the rebind.
     */
    public void refresh() {
        refreshData(true);
    }

    public void setListener(OnVoteClickListener listener) {
        this.listener = listener;
    }

    /**
     * Every call sets every state-dependent view in both branches, because a recycled holder may
     * still carry the visibility, styling or running animation of another question.
     */
    public void bindQuestion(final QuestionViewHolder holder, final int position) {
        final OpinionQuestionEntity.Question question = questions.get(position);
        ArrayList<OpinionEntity> points = question.points;

        holder.questionTitle.setText(question.questionTitle);
        ImageLoader.getInstance().displayImage(context, question.questionBanner, holder.bannerImage, R.drawable.img_default_bg);
        if (question.hasAnswer) {
            // isAnim marks a question that has just been voted on, and its card plays the
            // transition instead of jumping straight to results.
            if (question.isAnim) {
                Animation voteNumAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_hide);
                holder.voteNumText.startAnimation(voteNumAnim);
                Animation votesAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_hide);
                // The vote count starts hiding at once, and the votes view starts 150 ms later.
                votesAnim.setStartOffset(150);
                holder.votesView.startAnimation(votesAnim);
                if (points != null && !points.isEmpty()) {
                    Animation moreAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_hide);
                    // The more link hides 300 ms in and is then removed. With no hot points it is
                    // removed at once.
                    moreAnim.setStartOffset(300);
                    holder.moreText.startAnimation(moreAnim);
                    moreAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            holder.moreText.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    holder.moreText.setVisibility(View.GONE);
                }
                // Swapping in the results from this listener means the answer list changes only
                // while it is hidden.
                votesAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        holder.voteNumText.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // This reads question.isAnim when the hide animation ends, not when the
                        // card was bound. The results are written only if the holder still shows
                        // this question; the more link's tag holds the position it was last bound to.
                        if (Integer.valueOf(position).equals(holder.moreText.getTag())
                                && position < questions.size() && questions.get(position) == question) {
                            holder.votesView.updateAnswers(OpinionQuestionAdapter.this.viewTypeThree, question.answers,
                                    question.isAnim, question.myAnswerId);
                            holder.voteNumText.setText(R.string.opinion_vote_result);
                            holder.voteNumText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                            holder.voteNumText.setTextSize(15.0f);
                            holder.voteNumText.setPadding(0, DensityUtils.dip2px(context, 2.0f), 0, 0);
                        }

                        // Visibility is restored and the show animation runs even when the check
                        // above skips the update, so a reused holder is never left blank.
                        holder.voteNumText.setVisibility(View.VISIBLE);
                        holder.votesView.setVisibility(View.VISIBLE);

                        Animation voteNumAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_show);
                        holder.voteNumText.startAnimation(voteNumAnim);
                        Animation votesAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_show);
                        // The reveal mirrors the hide, with the votes view 150 ms behind the
                        // count.
                        votesAnim.setStartOffset(150);
                        holder.votesView.startAnimation(votesAnim);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                holder.votesView.updateAnswers(viewTypeThree, question.answers,
                        question.isAnim, question.myAnswerId);
                question.isAnim = false; // 即使动画没更新完，也不要再更新一次
                holder.voteNumText.setText(R.string.opinion_vote_result);
                holder.voteNumText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
                holder.voteNumText.setTextSize(15.0f);
                holder.voteNumText.setPadding(0, DensityUtils.dip2px(context, 2.0f), 0, 0);
                // An answered card never shows the more link.
                holder.moreText.setVisibility(View.GONE);
            }
        } else { // 若没投票，则每次更新该布局
            // The views may still be invisible from another question's vote animation on this
            // holder, so they are shown explicitly.
            holder.voteNumText.setVisibility(View.VISIBLE);
            holder.votesView.setVisibility(View.VISIBLE);
            holder.votesView.setAnswers(viewTypeTwo, question.answers, question.myAnswerId);
            holder.votesView.setVoteListener(new OpinionVotesView.VoteClickListener() {
                @Override
                public void onVoteClick(int viewType, int answerId) {
                    // The vote travels on four tags: position, view type, answer id and question
                    // id. The shared itemClickListener receives votesView and has to read them
                    // back from there.
                    holder.votesView.setTag(R.id.tag_1, position);
                    holder.votesView.setTag(R.id.tag_2, viewType);
                    holder.votesView.setTag(R.id.tag_3, answerId);
                    holder.votesView.setTag(R.id.tag_4, question.questionId);
                    itemClickListener.onClick(holder.votesView);
                }
            });
            // Text, colour, size, padding and typeface are all reset, because a reused holder may
            // still carry the results styling.
            holder.voteNumText.setText(context.getString(R.string.opinion_vote_num, String.valueOf(question.answerNum)));
            holder.voteNumText.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
            holder.voteNumText.setTextSize(12.0f);
            holder.voteNumText.setPadding(0, 0, 0, 0);
            holder.voteNumText.setTypeface(Typeface.DEFAULT);
            holder.moreText.setVisibility(View.VISIBLE);
        }
        // Reports the position and whether the question was already answered at click time.
        // Nothing happens while no listener is set.
        holder.votesView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (listener != null) {
                    listener.onVote(position, question.hasAnswer);
                }
            }
        });

        if (question.hasAnswer) {
            holder.commentLayout.setVisibility(View.VISIBLE);
            // Expects a signed-in account here, since its avatar and gender are used directly.
            ZAAccount user = AccountManager.getInstance().getAccount();
            OpinionViews.loadAvatar(context, holder.avatarView, user.avatar, user.gender, 0);
            if (points != null && !points.isEmpty()) {
                holder.commentTitleLayout.setVisibility(View.VISIBLE);
                holder.hotOpinionView.setVisibility(View.VISIBLE);
                holder.hotOpinionView.bindQuestion(position, animHelper, question, itemClickListener);
            } else { // 没有评论则隐藏
                holder.commentTitleLayout.setVisibility(View.GONE);
                holder.hotOpinionView.setVisibility(View.GONE);
            }
            // The position tag lets the shared itemClickListener tell which card the comment or
            // say-opinion area belongs to.
            holder.commentLayout.setTag(position);
            holder.commentLayout.setOnClickListener(itemClickListener);
            holder.sayOpinionLayout.setTag(position);
            holder.sayOpinionLayout.setOnClickListener(itemClickListener);

            // Continues the vote timeline: the comment title at 550 ms, hot opinions at 700 ms and
            // say-opinion at 850 ms. Without hot points, say-opinion comes in at 600 ms.
            if (question.isAnim) {
                if (points != null && !points.isEmpty()) {
                    Animation commentTitleAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_show);
                    commentTitleAnim.setStartOffset(550);
                    holder.commentTitleLayout.startAnimation(commentTitleAnim);
                    Animation hotOpinionAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_show);
                    hotOpinionAnim.setStartOffset(700);
                    holder.hotOpinionView.startAnimation(hotOpinionAnim);
                }
                int offset = points != null && !points.isEmpty() ? 850 : 600;
                Animation sayOpinionAnim = AnimationUtils.loadAnimation(context, R.anim.anim_up_to_show);
                sayOpinionAnim.setStartOffset(offset);
                holder.sayOpinionLayout.startAnimation(sayOpinionAnim);
                sayOpinionAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // isAnim is cleared only when this last animation ends. A rebind before
                        // then, for example from notifyDataSetChanged, replays the whole
                        // transition.
                        question.isAnim = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } else {
            holder.commentLayout.setVisibility(View.GONE);
        }
        // Every bind sets this tag, which the vote animation's end check compares with its own
        // position to detect a recycled holder.
        holder.moreText.setTag(position);
        holder.moreText.setOnClickListener(itemClickListener);

        // 投票引导：显示后记住该问题，并关闭引导开关
        if (question.isGuide ||
                (CommonPrefs.getInstance().isOpinionVoteGuide() && !question.hasAnswer)) {
            // Setting isGuide keeps the guide on this question in later binds even after the
            // preference is off. Only the first unanswered question bound while the preference is
            // on gets it.
            question.isGuide = true;
            holder.voteGuideImage.setVisibility(View.VISIBLE);
            guideQuestion = question;
            CommonPrefs.getInstance().setOpinionVoteGuide(false);
            holder.voteGuideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Tapping clears the flag and hides only this view. guideQuestion still points
                    // here, so a later dismissGuideAndNotify finds isGuide false and does nothing.
                    question.isGuide = false;
                    v.setVisibility(View.GONE);
                }
            });
        } else {
            holder.voteGuideImage.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the question that last showed the vote guide, so the guide can be dismissed without
     * searching the list.
     */
    private OpinionQuestionEntity.Question guideQuestion;

    /**
     * Passing false rebinds without stopping the voice player, for changes that leave the items
     * themselves alone.
     */
    public void refreshData(boolean isItemUpdated) {
        if (isItemUpdated) {
            // animHelper.stop() runs only when items changed, before the whole list is rebound.
            animHelper.stop();
        }
        notifyDataSetChanged();
    }

    public void dismissGuide() {
        dismissGuideAndNotify(true);
    }

    /**
     * Acts only while the guide is still showing. With notify false the flag is cleared, but the
     * card keeps the guide until the caller refreshes.
     */
    public void dismissGuideAndNotify(boolean notify) {
        if (guideQuestion != null && guideQuestion.isGuide) {
            guideQuestion.isGuide = false;
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the hot point count to a type: none or null gives 0, and 1, 2 or 3 points give the
        // matching constant. An out-of-range position or more than three points gives -1.
        int viewType = -1;
        if (position >= 0 && position < questions.size()) {
            OpinionQuestionEntity.Question question = questions.get(position);
            if (question.points != null && !question.points.isEmpty()) {
                if (question.points.size() == 1) {
                    viewType = viewTypeOne;
                } else if (question.points.size() == 2) {
                    viewType = viewTypeTwo;
                } else if (question.points.size() == 3) {
                    viewType = viewTypeThree;
                }
            } else { // 没有热门评论的view
                viewType = viewTypeNone;
            }
        }
        return viewType;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        bindQuestion(holder, position);
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionViewHolder(parent, viewType);
    }

    /**
     * Looks up each card view once, so a rebind only writes into the cached references.
     */
    class QuestionViewHolder extends OpinionMessageViewHolder {
        private RoundedImageView bannerImage;
        private TextView questionTitle;
        private TextView voteNumText;
        private OpinionVotesView votesView;
        private View commentLayout;
        private View commentTitleLayout;
        private HotOpinionView hotOpinionView;
        private CommonBackgroundImageView avatarView;
        private TextView moreText;
        private View sayOpinionLayout;
        private ImageView voteGuideImage;

        QuestionViewHolder(View itemView) {
            super(itemView);
            bannerImage = (RoundedImageView) itemView.findViewById(R.id.rv_banner);
            questionTitle = (TextView) itemView.findViewById(R.id.tv_question_title);
            voteNumText = (TextView) itemView.findViewById(R.id.tv_vote_num);
            votesView = (OpinionVotesView) itemView.findViewById(R.id.opinion_votes_view);
            commentLayout = itemView.findViewById(R.id.layout_comment);
            commentTitleLayout = itemView.findViewById(R.id.layout_comment_title);
            hotOpinionView = (HotOpinionView) itemView.findViewById(R.id.layout_hot_opinion);
            avatarView = (CommonBackgroundImageView) itemView.findViewById(R.id.iv_my_avatar);
            moreText = (TextView) itemView.findViewById(R.id.tv_more);
            sayOpinionLayout = itemView.findViewById(R.id.layout_say_opinion);
            voteGuideImage = (ImageView) itemView.findViewById(R.id.iv_vote_guide);
        }
    }

    public interface OnVoteClickListener {
        /**
         * myAnswer holds the question's hasAnswer flag at the moment of the click.
         */
        void onVote(int position, boolean myAnswer);
    }
}
