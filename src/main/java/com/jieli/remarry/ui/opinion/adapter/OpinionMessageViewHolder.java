/*
 * Base RecyclerView holder shared by the opinion adapters; it holds the text and audio views and
 * renders a BaseOpinionEntity into them. bind switches on msgType. Audio rows show the play
 * layout, and a tap starts or stops playback through the VoiceManager singleton. Text rows show
 * content in either expand/collapse or truncated form. The playing state lives in the entity's
 * audioIsPlay flag, set by startAudio and cleared by resetAudio, so a rebound holder restores its
 * animation. AudioListener lets the owner hear about play requests, progress and completion.
 */
package com.jieli.remarry.ui.opinion.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;
import com.jieli.remarry.RemarryApplication;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.recorder.callback.PlaybackCallback;
import com.jieli.remarry.base.util.DensityUtils;
import com.jieli.remarry.base.util.ToastUtil;
import com.jieli.remarry.ui.opinion.entity.BaseOpinionEntity;
import com.jieli.remarry.ui.opinion.voice.OpinionViews;

public class OpinionMessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * May be null in layouts without this control, and bind checks for that.
     */
    public TextView contentView;
    public TextView showAllView;

    /**
     * Optional like showAllView; only state 2 of an audio row shows it.
     */
    public TextView audioTipView;
    public View audioPlayLayout;
    public ImageView audioAnimView;
    public TextView audioTimeView;
    public ImageView audioPlayIconView;


    public int itemType;

    public OpinionMessageViewHolder(View itemView) {
        super(itemView);

        contentView = (TextView) itemView.findViewById(R.id.tv_content);

        showAllView = (TextView) itemView.findViewById(R.id.tv_show_all);

        audioTipView = (TextView) itemView.findViewById(R.id.tv_audio_tip);
        audioPlayLayout = itemView.findViewById(R.id.audio_play_layout);
        audioTimeView = (TextView) itemView.findViewById(R.id.audio_end_time_tv);
        audioAnimView = (ImageView) itemView.findViewById(R.id.iv_audio_play);
        audioPlayIconView = (ImageView) itemView.findViewById(R.id.audio_play_icon_view);
    }

    /**
     * contentViewState 1 gives expandable text; 2 gives truncated text, or for audio the tip plus
     * a 100 dp top margin on the play layout. Other msgType values change nothing, so a recycled
     * holder keeps its previous look.
     */
    public void bind(final BaseOpinionEntity entity, final int contentViewState, final int contentMaxLines, final AudioListener listener) {
        // msgType 2: audio message
        if (entity.msgType == 2) {
            if (contentViewState == 2 && audioTipView != null) {
                audioTipView.setVisibility(View.VISIBLE);

                // Requires the play layout to sit in a FrameLayout; other layout params would fail
                // this cast.
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) audioPlayLayout.getLayoutParams();
                layoutParams.topMargin = DensityUtils.dpToPx(RemarryApplication.getAppContext(), 100.0F);
                audioPlayLayout.setLayoutParams(layoutParams);
            }
            audioPlayLayout.setVisibility(View.VISIBLE);

            // Restores the running animation for an entity already marked as playing, for example
            // after scrolling back to it.
            if (entity.audioIsPlay) {
                startAudio(entity);
            } else {
                resetAudio(entity);
            }

            if (showAllView != null) {
                showAllView.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);

            audioPlayIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The owner hears of the request before any playback state changes.
                    if (listener != null) {
                        listener.onPlayRequested(OpinionMessageViewHolder.this, entity.content, entity);
                    }
                    // Any current playback is stopped before toggling. A tap on a playing row
                    // therefore only stops it, and a tap on an idle row moves playback to it.
                    if (VoiceManager.getInstance().isPlaying()) {
                        VoiceManager.getInstance().stopPlayback();
                    }
                    if (entity.audioIsPlay) {
                        resetAudio(entity);
                    } else {
                        startAudio(entity);

                        // For audio entities, content holds the audio source.
                        VoiceManager.getInstance().play(entity.content, new PlaybackCallback() {
                            @Override
                            public void onStart() {

                            }

                            // This callback is handled as a failure report: every call shows a
                            // toast and resets the row.
                            @Override
                            public void onProgress(int second) {
                                // 1: the audio file does not exist
                                if (second == 1) {
                                    ToastUtil.showToast(RemarryApplication.getInstance().getApplicationContext(), RemarryApplication.getInstance().getString(R.string.audio_file_not_exist));
                                } else {
                                    ToastUtil.showToast(RemarryApplication.getInstance().getApplicationContext(), RemarryApplication.getInstance().getString(R.string.audio_play_error));
                                }
                                resetAudio(entity);
                            }

                            @Override
                            public void onPause() {

                            }

                            @Override
                            public void onPosition(long ms) {
                                // Without a stored duration, the elapsed seconds are shown
                                // instead: ms 12500 → 12". When entity.duration is set, the label
                                // stays at that value.
                                int duration = entity.duration;
                                if (duration == 0) {
                                    duration = (int) (ms / 1000L);
                                }
                                audioTimeView.setText(duration + "\"");
                                if (listener != null) {
                                    listener.onPlayProgress(ms);
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (listener != null) {
                                    listener.onPlayFinished();
                                }
                                // Reset comes after the listener call, leaving the entity marked
                                // stopped for any later bind.
                                resetAudio(entity);
                            }
                        });
                    }
                }
            });

        // msgType 1: text message
        } else if (entity.msgType == 1) {
            if (audioTipView != null) {
                audioTipView.setVisibility(View.GONE);
            }
            audioPlayLayout.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);

            contentView.setText(entity.content);
            if (showAllView != null) {
                if (contentViewState == 1) {
                    showAllView.setVisibility(View.VISIBLE);
                    OpinionViews.setExpandCollapse(contentView, showAllView, contentMaxLines);
                } else if (contentViewState == 2) {
                    showAllView.setVisibility(View.GONE);
                    OpinionViews.setTruncatedContent(contentView, entity, contentMaxLines);
                }
            }
        }
    }

    /**
     * Shows the play icon and the stored duration, then loads a new animation drawable to replace
     * the stopped one.
     */
    private void resetAudio(BaseOpinionEntity entity) {
        entity.audioIsPlay = false;
        audioPlayIconView.setImageResource(R.drawable.icon_voice_play_selector);
        audioTimeView.setText(entity.duration + "\"");
        Drawable drawable = audioAnimView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        audioAnimView.setImageResource(R.drawable.audio_play_anim);
    }

    /**
     * Only the flag and the animation change; the icon and time label are not touched.
     */
    private void startAudio(BaseOpinionEntity entity) {
        entity.audioIsPlay = true;
        if (audioAnimView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) audioAnimView.getDrawable()).start();
        }
    }

    /**
     * ownerViewHolder identifies the row that asked, and audioUrl is that entity's content.
     */
    public interface AudioListener {

        void onPlayRequested(OpinionMessageViewHolder ownerViewHolder, String audioUrl, BaseOpinionEntity entity);

        void onPlayProgress(long ms);

        void onPlayFinished();
    }
}
