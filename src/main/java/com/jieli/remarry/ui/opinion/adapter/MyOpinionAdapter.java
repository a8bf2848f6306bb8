/*
 * Feeds a RecyclerView with two kinds of row: entries from other users
 * (OpinionPraisedEntity.Praise, shown with their avatar and nickname) and the signed-in account's
 * own points (OpinionPointEntity.Point). getItemViewType picks a type from each entity's class,
 * onCreateViewHolder builds the matching holder over one shared layout, and onBindViewHolder
 * routes to bindPraise or bindPoint. Both bind paths copy pointContent into content and hand
 * holder and entity to the single VoicePlayer, which notifyDataChanged stops before a full
 * refresh. Tapping a row's content opens OpinionDetailActivity for its question, and a point whose
 * status is -1 is reported once through PointRetryListener.
 */
package com.jieli.remarry.ui.opinion.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.account.AccountManager;
import com.jieli.remarry.app.ZAAccount;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.network.entities.BaseEntity;
import com.jieli.remarry.ui.opinion.OpinionDetailActivity;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;
import com.jieli.remarry.ui.opinion.entity.OpinionPraisedEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;
import com.jieli.remarry.ui.opinion.voice.VoicePlayer;

import java.util.List;

public class MyOpinionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type 0 is a praise row and 1 a point row; getItemViewType returns -1 for anything else.
     */
    private final int TYPE_PRAISE = 0x00;
    private final int TYPE_POINT = TYPE_PRAISE + 1;
    private Context context;
    private List<BaseEntity> items;
    private View.OnClickListener clickListener;
    private VoicePlayer contentFormatter;
    /**
     * Optional. While it is null, points with status -1 are not reported and keep that status, so
     * a bind after the listener is set can still report them.
     */
    private PointRetryListener pointListener;

    public MyOpinionAdapter(Context ctx, List<BaseEntity> items, View.OnClickListener listener) {
        this.context = ctx;
        this.items = items;
        this.clickListener = listener;

        // One VoicePlayer serves every row, so notifyDataChanged() can stop whatever is playing.
        contentFormatter = new VoicePlayer();
    }

    /**
     * Use this instead of notifyDataSetChanged when the list changes, so the shared player is
     * stopped before every row is rebound.
     */
    public void notifyDataChanged() {
        contentFormatter.stop();
        notifyDataSetChanged();
    }

    public void setPointRetryListener(PointRetryListener pointListener) {
        this.pointListener = pointListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and entities of any other class give -1. onCreateViewHolder turns
        // that into a plain OpinionItemViewHolder, which onBindViewHolder leaves unbound.
        int type = -1;
        if (position == -1 || position >= items.size())
            return type;

        BaseEntity entity = items.get(position);
        if (entity instanceof OpinionPraisedEntity.Praise) {
            type = TYPE_PRAISE;
        } else if (entity instanceof OpinionPointEntity.Point) {
            type = TYPE_POINT;
        }

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        // PraiseViewHolder and PointViewHolder are siblings, so the order of these checks does not
        // matter. A bare OpinionItemViewHolder matches neither and is skipped.
        if (holder instanceof PraiseViewHolder) {
            bindPraise(position, (PraiseViewHolder) holder);
        } else if (holder instanceof PointViewHolder) {
            bindPoint(position, (PointViewHolder) holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Each case inflates the same layout; the holder subclasses differ only in which views
        // they look up and show.
        switch (viewType) {
            case TYPE_PRAISE: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_my_opinion_layout, parent, false);
                holder = new PraiseViewHolder(view);
                break;
            }
            case TYPE_POINT: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_my_opinion_layout, parent, false);
                holder = new PointViewHolder(view);
                break;
            }
            default: {
                View view = LayoutInflater.from(context).inflate(R.layout.item_my_opinion_layout, parent, false);
                holder = new OpinionItemViewHolder(view);
            }
        }

        return holder;
    }

    private void bindPraise(int position, PraiseViewHolder holder) {
        final OpinionPraisedEntity.Praise praise = (OpinionPraisedEntity.Praise) items.get(position);
        // OpinionMessageViewHolder.bind reads content for the text or audio source, so
        // pointContent is copied in before the player call below.
        praise.content = praise.pointContent;

        OpinionViews.loadAvatar(context, holder.avatarView, praise.avatar, praise.gender, praise.uid);
        OpinionViews.setAvatarClickListener(context, holder.nickNameView, praise.uid, praise.gender);
        holder.nickNameView.setText(praise.nickname);
        // In praise rows statusView carries the timestamp.
        OpinionViews.setTimeText(holder.statusView, praise.timestamp);

        OpinionViews.setIndentedText(context, holder.questionTitleView, praise.questionTitle);

        // 60 is this list's content line limit; OpinionAdapter passes 40.
        contentFormatter.play(holder, praise, 60);

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, OpinionDetailActivity.class);
                intent.putExtra("opinion_question_id", praise.questionId);
                intent.putExtra("opinion_scroll_to_opinion_position", true);
                context.startActivity(intent);
            }
        });
    }

    private void bindPoint(final int position, final PointViewHolder holder) {
        final OpinionPointEntity.Point point = (OpinionPointEntity.Point) items.get(position);
        point.content = point.pointContent;

        // Point rows belong to the signed-in account, so the avatar and nickname come from
        // AccountManager rather than the entity, with uid 0 and no nickname click handler.
        ZAAccount account = AccountManager.getInstance().getAccount();
        OpinionViews.loadAvatar(context, holder.avatarView, account.avatar, account.gender, 0);
        holder.nickNameView.setText(account.nickName);
        OpinionViews.setTimeText(holder.timeView, point.timestamp);

        OpinionViews.setIndentedText(context, holder.questionTitleView, point.questionTitle);

        OpinionViews.setPraiseState(context, holder.statusView, point);

        // A negative status shows the refuse reason. Status -1 also fires onPointRetry and is then
        // set to -2, so later binds show the tip without calling again. Example: status -1 →
        // callback with pointId, status becomes -2; scrolling back → tip only.
        if(point.status < 0) {
            holder.unpassTipView.setVisibility(View.VISIBLE);
            holder.unpassTipView.setText(point.refuseReason);
            if(point.status == -1 && pointListener != null) {
                pointListener.onPointRetry(point.pointId);
                point.status = -2;
            }
        } else  {
            // Holders are recycled, so a holder that last showed a rejected point would otherwise
            // keep its tip.
            holder.unpassTipView.setVisibility(View.GONE);
        }

        // The tag carries the adapter position at bind time, so the one shared clickListener can
        // tell which row was tapped.
        holder.statusView.setTag(position);
        holder.statusView.setOnClickListener(clickListener);

        contentFormatter.play(holder, point, 60);

        // contentLayout3 is looked up by the same id as contentLayout, so this is the same view.
        holder.contentLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                Intent intent = new Intent(context, OpinionDetailActivity.class);
                intent.putExtra("opinion_question_id", point.questionId);
                intent.putExtra("opinion_scroll_to_opinion_position", true);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Adds avatar, nickname, question title and content container lookups to the message views of
     * OpinionMessageViewHolder. It is used on its own only for unknown view types.
     */
    class OpinionItemViewHolder extends OpinionMessageViewHolder {
        //common layout
        protected CommonBackgroundImageView avatarView;
        protected TextView nickNameView;
        protected TextView questionTitleView;

        protected View contentLayout;

        OpinionItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (CommonBackgroundImageView) itemView.findViewById(R.id.iv_avatar);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            questionTitleView = (TextView) itemView.findViewById(R.id.tv_question_title);

            contentLayout = itemView.findViewById(R.id.layout_content);
        }
    }

    class PraiseViewHolder extends OpinionItemViewHolder {
        //praise layout
        private TextView tipView, statusView;

        /**
         * These settings are applied once, when the holder is created; binding never changes them.
         */
        PraiseViewHolder(View itemView) {
            super(itemView);
            tipView = (TextView) itemView.findViewById(R.id.tv_tip);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);

            tipView.setVisibility(View.VISIBLE);
            nickNameView.setTextColor(Color.parseColor("#57a1fa"));
        }
    }

    class PointViewHolder extends OpinionItemViewHolder {
        //point Layout
        private TextView statusView, timeView;
        private TextView unpassTipView;

        protected View contentLayout3;


        PointViewHolder(View itemView) {
            super(itemView);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);

            contentLayout3 = itemView.findViewById(R.id.layout_content);
            unpassTipView = (TextView) itemView.findViewById(R.id.tv_unpass_tip);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Receives the pointId of a point bound with status -1, once per entity, because its status
     * becomes -2.
     */
    public interface PointRetryListener {
        void onPointRetry(int pointId);
    }

}
