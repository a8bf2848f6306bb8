/*
 * Drives the play-state UI of voice rows: each OpinionMessageViewHolder is bound with one shared
 * AudioListener, and the entity being played is tracked by its hashCode. VoiceManager does the
 * playback; the holder's callbacks report when a clip is requested, when its length is known
 * (onPlayProgress) and when it ends. A main-looper Handler then ticks every 100 ms to count down
 * the seconds and run the animation. startPlay sets each holder's itemType to its entity's hash,
 * and updates touch currentHolder only when that hash equals playingId, so a recycled row showing
 * another entity keeps its state.
 */
package com.jieli.remarry.ui.opinion.voice;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jieli.remarry.R;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.ui.opinion.adapter.OpinionMessageViewHolder;
import com.jieli.remarry.ui.opinion.entity.BaseOpinionEntity;

public class VoicePlayer implements Handler.Callback {

    private OpinionMessageViewHolder currentHolder;
    private PlayStartListener listener;
    /**
     * The hash of the entity being played.
     */
    private int playingId;

    /**
     * The playing voice's path.
     */
    private String playingPath;

    /**
     * elapsedSeconds counts whole seconds played; tickCount counts 100 ms ticks.
     */
    private int elapsedSeconds, tickCount = 0;

    /**
     * Holds milliseconds briefly in onPlayProgress, then whole seconds for the countdown text.
     */
    private long duration;

    /**
     * progressStep is the percent added per tick; progress is the running percent, and ticking
     * stops once it passes 100.
     */
    private float progressStep = 5, progress;


    public void stop() {
        if (handler != null) {
            // Clearing all messages ends the tick loop before playback itself is stopped.
            handler.removeCallbacksAndMessages(null);
        }
        if (VoiceManager.getInstance().isPlaying()) {
            VoiceManager.getInstance().stopPlayback();
        }
    }

    private OpinionMessageViewHolder.AudioListener playCallback = new OpinionMessageViewHolder.AudioListener() {
        @Override
        public void onPlayFinished() {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Resets the icon, time text and animation only if the current row still shows the
            // playing entity.
            if (currentHolder != null && playingId == currentHolder.itemType) {
                currentHolder.audioPlayIconView.setImageResource(R.drawable.icon_voice_play_selector);
                currentHolder.audioTimeView.setText(duration + "\"");
                Drawable drawable = currentHolder.audioAnimView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                currentHolder.audioAnimView.setImageResource(R.drawable.audio_play_anim);
            }
        }

        @Override
        public void onPlayProgress(long millis) {
            if (listener != null) {
                listener.onPlayStart();
            }
            elapsedSeconds = 0;
            duration = millis;
            progress = 0;
            tickCount = 0;
            // Example: 5000 ms gives 5000/100 = 50 ticks, so the step is 2.0 and 50 ticks reach
            // 100 after about 5 seconds.
            progressStep = (float) 100 / (float) (duration / 100);
            handler.sendEmptyMessage(PROGRESS);
            // Converted to seconds only after the step is computed, so the 5000 ms clip counts
            // down from 5".
            duration = duration / 1000;
        }

        @Override
        public void onPlayRequested(OpinionMessageViewHolder holder, String path, BaseOpinionEntity baseOpinionEntity) {
            // Stops the previous clip's ticks and resets the old row to its idle look before
            // currentHolder switches to the new one.
            handler.removeCallbacksAndMessages(null);
            playingPath = path;
            playingId = baseOpinionEntity.hashCode();
            if (currentHolder != null) {
                currentHolder.audioTimeView.setText(duration + "\"");
                Drawable drawable = currentHolder.audioAnimView.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                currentHolder.audioAnimView.setImageResource(R.drawable.audio_play_anim);
            }
            currentHolder = holder;
        }
    };

    public VoicePlayer() {
        handler = new Handler(Looper.getMainLooper(), this);
    }

    public void play(OpinionMessageViewHolder holder, BaseOpinionEntity opinionEntity, int size) {
        startPlay(holder, opinionEntity, 1, size);
    }

    public void startPlay(OpinionMessageViewHolder holder, BaseOpinionEntity baseOpinionEntity, int size, int opinionID) {
        holder.bind(baseOpinionEntity, size, opinionID, playCallback);
        // Overwrites itemType with the entity hash, the key compared against playingId.
        holder.itemType = baseOpinionEntity.hashCode();
        // A rebound row whose entity is already playing becomes current again, so ticks keep
        // updating it.
        if (baseOpinionEntity.audioIsPlay) {
            currentHolder = holder;
        }
    }

    public void setListener(PlayStartListener listener) {
        this.listener = listener;
    }

    private static final int PROGRESS = 1;
    private Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case PROGRESS:
                // With a step of 2.0, ticks continue while ceil(progress) is at most 100 and stop
                // on the tick after progress passes 100.
                if (Math.ceil(this.progress) <= 100) {
                    tickCount++;
                    progress += progressStep;
                    if (currentHolder != null) {
                        if (playingId == currentHolder.itemType) {
                            currentHolder.audioPlayIconView.setImageResource(R.drawable.icon_voice_stop_selector);
                            // Shows the remaining seconds: a 5 s clip shows 5" and then 4" once 10
                            // ticks have raised elapsedSeconds.
                            currentHolder.audioTimeView.setText(duration - elapsedSeconds + "\"");
                            ((AnimationDrawable) currentHolder.audioAnimView.getDrawable()).start();
                        }
                        // a tick is 100 ms, so every 10 ticks one second has passed
                        if (tickCount % 10 == 0) {
                            elapsedSeconds++;
                        }
                        // The next tick is scheduled only while currentHolder is non-null;
                        // otherwise the loop ends here.
                        handler.sendEmptyMessageDelayed(PROGRESS, 100);
                    }
                }
                break;
        }
        return false;
    }

    public interface PlayStartListener {
        void onPlayStart();
    }
}
