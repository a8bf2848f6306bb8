/*
 * Feeds a RecyclerView of opinions that all use one row layout, showing text, audio or an
 * unsupported-type placeholder. bindOpinion fills each holder and passes it with its entity to one
 * shared VoicePlayer, whose play-start event is forwarded as OpinionListener.onAnimationFinished.
 * A praise tap flips the entity's praise flag and count at once through updatePraise. The
 * onPraiseConfirmed report is debounced on a Handler through ClickTask, with pendingClick holding
 * the one task still waiting.
 */
package com.jieli.remarry.ui.opinion.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.base.widget.commonbackground.CommonBackgroundImageView;
import com.jieli.remarry.ui.opinion.entity.OpinionEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;
import com.jieli.remarry.ui.opinion.voice.VoicePlayer;

import java.util.List;

public class OpinionAdapter extends RecyclerView.Adapter {

    private Context context;
    private OpinionListener listener;
    private List<OpinionEntity> items;
    /**
     * Bound to the looper of the thread that builds the adapter; ClickTask runs there 500 ms after
     * the last tap.
     */
    private Handler handler = new Handler();

    /**
     * The confirmation not yet run, or null; at most one waits at a time.
     */
    private ClickTask pendingClick = null;

    private VoicePlayer contentFormatter;

    public OpinionAdapter(Context ctx, List<OpinionEntity> items, OpinionListener listener) {
        this.context = ctx;
        this.items = items;
        this.listener = listener;

        contentFormatter = new VoicePlayer();
        contentFormatter.setListener(new VoicePlayer.PlayStartListener() {
            @Override
            public void onPlayStart() {
                if (OpinionAdapter.this.listener != null) {
                    OpinionAdapter.this.listener.onAnimationFinished();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder this adapter creates is an OpinionViewHolder, so the cast holds.
        bindOpinion((OpinionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored because the adapter has a single row type.
        return createOpinionHolder(parent, viewType);
    }

    class OpinionViewHolder extends OpinionMessageViewHolder {
        private TextView nickNameView;
        private TextView ageView;
        private CommonBackgroundImageView avatarView;
        private TextView praiseView;

        private View textContentLayout;
        private View pictureLayout;

        OpinionViewHolder(View itemView) {
            super(itemView);
            nickNameView = (TextView) itemView.findViewById(R.id.tv_nick_name);
            ageView = (TextView) itemView.findViewById(R.id.tv_age);
            avatarView = (CommonBackgroundImageView) itemView.findViewById(R.id.iv_avatar);
            praiseView = (TextView) itemView.findViewById(R.id.tv_praise);

            textContentLayout = itemView.findViewById(R.id.text_content_layout);
            pictureLayout = itemView.findViewById(R.id.picture_layout);
        }
    }

    public OpinionViewHolder createOpinionHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_opinion_layout, parent, false);
        return new OpinionViewHolder(view);
    }

    /**
     * type 1 marks the entity praised and adds one to praiseNum; any other value unpraises and
     * subtracts one. Example: hasPraise false, praiseNum 5, tap → type 1 → true, 6; tap again → -1
     * → false, 5. A listener, if set, replaces notifyItemChanged for the refresh.
     */
    private void updatePraise(int type, int position, OpinionEntity entity) {
        if (entity == null) return;

        entity.hasPraise = (type == 1);
        entity.praiseNum = (type == 1) ? (entity.praiseNum + 1) : (entity.praiseNum - 1);
        entity.isAnim = true;

        if (listener != null) {
            listener.onItemChanged(position);
        } else
            notifyItemChanged(position);

    }

    /**
     * Stops the shared player and rebinds all rows; items itself is not emptied, so the caller
     * clears the list.
     */
    public void clear() {
        if (contentFormatter != null)
            contentFormatter.stop();
        notifyDataSetChanged();
    }


    public void bindOpinion(OpinionViewHolder holder, final int position) {
        final int contentMaxLines = 40;

        final OpinionEntity entity = this.items.get(position);

        holder.nickNameView.setText(entity.nickname);

        contentFormatter.play(holder, entity, contentMaxLines);

        // msgType 2: audio, 1: text, otherwise a type this version cannot show
        if (entity.msgType == 2) {
            // audioPlayLayout is not changed here for type 2.
            holder.textContentLayout.setVisibility(View.GONE);
            holder.pictureLayout.setVisibility(View.GONE);
        } else if (entity.msgType == 1) {
            holder.audioPlayLayout.setVisibility(View.GONE);
            holder.textContentLayout.setVisibility(View.VISIBLE);
            holder.pictureLayout.setVisibility(View.GONE);
        } else {
            holder.audioPlayLayout.setVisibility(View.GONE);
            holder.textContentLayout.setVisibility(View.GONE);
            holder.pictureLayout.setVisibility(View.VISIBLE);
            holder.pictureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    openAppStore();
                }
            });
        }

        OpinionViews.setPraiseState(context, holder.praiseView, entity);

        OpinionViews.loadAvatar(context, holder.avatarView, entity.avatar, entity.gender, entity.uid);
        // The nickname and age views both get the click handler for this entity's uid and gender.
        holder.ageView.setText(context.getString(R.string.tv_age, String.valueOf(entity.age)));
        OpinionViews.setAvatarClickListener(context, holder.nickNameView, entity.uid, entity.gender);
        OpinionViews.setAvatarClickListener(context, holder.ageView, entity.uid, entity.gender);

        holder.praiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Each tap cancels the pending confirmation and schedules a new one 500 ms later.
                // Rapid toggling therefore sends one onPraiseConfirmed, after the last tap, while
                // the count updates on every tap. One still waiting for another row is sent at once.
                if (pendingClick != null && pendingClick.position != position) {
                    // Removing before running keeps the old task from also firing from the queue;
                    // run() then sets pendingClick to null because it is still the current task.
                    handler.removeCallbacks(pendingClick);
                    pendingClick.run();
                }
                handler.removeCallbacks(pendingClick);
                pendingClick = new ClickTask(position);
                handler.postDelayed(pendingClick, 500L);
                // hasPraise is read at tap time, so each tap flips the state. onPraiseConfirmed
                // gets only the position, so the entity's state when it fires is the state after
                // the last tap.
                updatePraise(entity.hasPraise ? -1 : 1, position, entity);
            }
        });
    }

    private void openAppStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }





    private class ClickTask implements Runnable {
        private int position;

        ClickTask(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            // Clears pendingClick only if no newer task has replaced it, then reports the
            // position.
            if (pendingClick == this) pendingClick = null;
            if (listener != null) listener.onPraiseConfirmed(position);
        }
    }

    /**
     * Callbacks to the hosting screen: a row refresh after a local praise change, the debounced
     * praise confirmation, and the player's start event.
     */
    public interface OpinionListener {

        void onItemChanged(int position);

        void onPraiseConfirmed(int position);

        void onAnimationFinished();
    }

}
