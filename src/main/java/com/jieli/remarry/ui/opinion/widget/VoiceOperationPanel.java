/*
 * Wraps a voice record button in a panel whose four numbered states are kept on the VoiceButton
 * itself and decide which views show and which tick loop runs. Touches on the button move between
 * states and call the OperationListener, while cancel, reset and send clicks only forward to it. A
 * main-looper Handler drives the progress bar. setStatus first clears every pending message
 * through resetTimer, then states 2 and 4 start a self-rescheduling message that adds stepProgress
 * each tick and counts seconds down until the bar passes 100. Callers supply the recorded length
 * through setDuration and may flag an interruption before the next stop.
 */
package com.jieli.remarry.ui.opinion.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jieli.remarry.R;

public class VoiceOperationPanel extends FrameLayout implements Handler.Callback, View.OnClickListener, View.OnTouchListener {

    private VoiceButton voiceButton;
    private TextView totalDurationView;
    private TextView finishDurationView;
    private TextView touchTipsView;
    private View finishBottomView;
    private View sendView;
    private View cancelView, resetView;
    private ProgressBar progressBar;

    /**
     * stepProgress is the percent added per tick and progress is the running float total, so a
     * fractional step such as 0.83 is not lost to rounding before the integer setProgress call.
     */
    private float stepProgress = 5, progress;
    /**
     * Ticks since the last resetTimer; every (1000 / tickInterval) ticks, one second is taken off
     * seconds.
     */
    private int tickCount = 0;
    private int tickInterval = 500;
    /**
     * Countdown shown in the duration labels; it is set to 60 for recording and to the whole
     * seconds of duration for the resumed state.
     */
    private int seconds = 60;
    /**
     * Recorded length in milliseconds, set only through setDuration.
     */
    private long duration;
    private Handler handler;
    private OperationListener listener;
    /**
     * One-shot flag that is read when a recording stops; see status 3 in setStatus.
     */
    private boolean interrupted = false;
    private boolean touching = false;

    public VoiceOperationPanel(Context context) {
        this(context, null);
    }

    public VoiceOperationPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceOperationPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_voice_operation_panel, this);
        bindViews(rootView);
        bindListeners();

        // Must be created before setStatus(1) below, because setStatus calls resetTimer, which
        // uses the handler. Messages run on the main thread, so the tick loop can touch views
        // directly.
        handler = new Handler(Looper.getMainLooper(), this);

        setStatus(1);
    }

    private void bindViews(View rootView) {
        voiceButton = (VoiceButton) rootView.findViewById(R.id.voice_btn);
        totalDurationView = (TextView) rootView.findViewById(R.id.total_duration_tv);
        finishDurationView = (TextView) rootView.findViewById(R.id.status_finish_record_duration_tv);
        touchTipsView = (TextView) rootView.findViewById(R.id.status_normal_voice_touch_tips);
        finishBottomView = rootView.findViewById(R.id.status_finish_bottom_btn);
        sendView = rootView.findViewById(R.id.status_finish_voice_send_btn);
        cancelView = rootView.findViewById(R.id.cancel_view);
        resetView = rootView.findViewById(R.id.reset_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.audio_progress_bar);
    }

    private void bindListeners() {
        voiceButton.setOnTouchListener(this);
        cancelView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    public void updateDurationText() {
        // Truncates milliseconds to whole seconds, so 1999 ms shows 1". Anything under 1000 ms
        // gives 0 and hides the label.
        int time = (int) (duration / 1000);
        finishDurationView.setText(time + "\"");
        if (time <= 0) {
            finishDurationView.setVisibility(GONE);
        } else {
            finishDurationView.setVisibility(VISIBLE);
        }
    }


    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public boolean isTouching() {
        return touching;
    }

    public void resetTimer() {
        // Each tick continues only by posting the next one, so dropping every message (what 1 and
        // 2) ends whichever loop is running. seconds, tickInterval and stepProgress are left for
        // setStatus to set.
        handler.removeCallbacksAndMessages(null);
        progress = 0;
        tickCount = 0;
    }

    public long getDuration() {
        return duration;
    }

    public int getStatus() {
        // The button holds the current state; the panel keeps no copy of it.
        return voiceButton.getCurrentStatus();
    }

    /**
     * Message 1 advances the progress while resumed (status 4),
     * message 2 advances it while recording (status 2).
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // ceil keeps the loop going while float error leaves progress a hair over 100, so
                // 100.00001 still counts as 100.
                if (Math.ceil(progress) <= 100) {
                    tickCount++;
                    // The text is set before the decrement, so the first tick shows the full
                    // starting seconds.
                    finishDurationView.setText(seconds + "\"");
                    progress += stepProgress;
                    progressBar.setProgress(Math.round(progress));
                    // With 500 ms ticks the divisor is 2, so a second is removed every second
                    // tick; with 100 ms ticks it is 10.
                    if (tickCount % (1000 / tickInterval) == 0) {
                        seconds--;
                    }
                    handler.sendEmptyMessageDelayed(1, tickInterval);
                } else {
                    // End of the resumed run: the panel goes back to status 3 without calling the
                    // listener, unlike the recording branch.
                    setStatus(3);
                }
                break;
            case 2:
                // Recording example: stepProgress is 100/120 ≈ 0.83, so about 120 ticks of 500 ms
                // fill the bar in 60 s while seconds falls from 60.
                if (Math.ceil(progress) <= 100) {
                    tickCount++;
                    totalDurationView.setText(seconds + "\"");
                    progress += stepProgress;
                    progressBar.setProgress(Math.round(progress));
                    if (tickCount % (1000 / tickInterval) == 0) {
                        seconds--;
                    }
                    handler.sendEmptyMessageDelayed(2, tickInterval);
                } else {
                    // The listener is told before setStatus(3) runs, so setStatus still sees
                    // status 2 and applies the interrupted check.
                    if (listener != null) {
                        listener.onRecordStop();
                    }
                    setStatus(3);
                }
                break;
        }
        return false;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.cancel_view:
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.status_finish_voice_send_btn:
                if (listener != null) {
                    // Reports whole seconds, truncated the same way as in updateDurationText.
                    listener.onSend((int) (duration / 1000));
                }
                break;
            case R.id.reset_view:
                if (listener != null) {
                    listener.onReset();
                }
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.voice_btn) {
            // Recording is hold-to-record: a press in status 1 starts it and a release or cancel
            // in status 2 stops it. In statuses 3 and 4, each press toggles between them.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    // With a listener attached, the panel does not change state here; only without
                    // one does it switch to status 2 itself.
                    if (voiceButton.getCurrentStatus() == 1) {
                        if (listener != null) {
                            listener.onRecordStart();
                        } else {
                            setStatus(2);
                        }
                    } else if (voiceButton.getCurrentStatus() == 3) {
                        setStatus(4);
                        if (listener != null) {
                            listener.onRecordResume();
                        }
                        //重置录制时间
                        seconds = (int) (duration / 1000);
                    } else if (voiceButton.getCurrentStatus() == 4) {
                        setStatus(3);
                        if (listener != null) {
                            listener.onRecordPause();
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like a release, so a gesture taken away from the button still
                // ends the recording.
                case MotionEvent.ACTION_UP:
                    touching = false;
                    if (voiceButton.getCurrentStatus() == 2) {
                        setStatus(3);
                        if (listener != null) {
                            listener.onRecordStop();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        // Consuming every event keeps the later move, up and cancel events of the gesture coming
        // to this listener.
        return true;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        updateDurationText();
    }

    public void setIsInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    /**
     * Status: 1 normal, 2 recording, 3 finished, 4 resumed.
     */
    public void setStatus(int status) {
        // Runs first in every branch, so no earlier tick loop carries on into the new state.
        resetTimer();

        switch (status) {
            case 1:
                totalDurationView.setVisibility(VISIBLE);
                touchTipsView.setVisibility(VISIBLE);
                finishBottomView.setVisibility(GONE);
                finishDurationView.setVisibility(GONE);
                sendView.setVisibility(GONE);
                voiceButton.setCurrentStatus(1);
                totalDurationView.setText("60\"");
                progressBar.setProgress(0);
                break;

            case 2:
                totalDurationView.setVisibility(VISIBLE);
                touchTipsView.setVisibility(GONE);
                finishBottomView.setVisibility(GONE);
                finishDurationView.setVisibility(GONE);
                sendView.setVisibility(GONE);
                voiceButton.setCurrentStatus(2);
                // Fixed 60-second limit: 60000 / 500 = 120 ticks, so stepProgress is 100/120.
                seconds = 60;
                tickInterval = 500;
                stepProgress = 100f / (seconds * 1000 / tickInterval);
                // Sent without delay, so the first tick runs as soon as the main looper reaches
                // it.
                handler.sendEmptyMessage(2);
                break;

            case 3:
                // The old state decides the label. Leaving a paused playback shows the duration
                // through updateDurationText. Leaving a recording shows it only when an
                // interruption was flagged, and that flag is then cleared.
                if (voiceButton.getCurrentStatus() != 2) {
                    updateDurationText();
                } else {
                    if (interrupted) {
                        finishDurationView.setVisibility(VISIBLE);
                        interrupted = false;
                    } else {
                        finishDurationView.setVisibility(GONE);
                    }
                }
                voiceButton.setCurrentStatus(3);
                // fall through
            case 4:
                // Status 3 reaches this point by fall-through to share the visibility setup; only
                // status 4 starts a tick loop.
                progressBar.setProgress(0);
                if (status == 4) {
                    voiceButton.setCurrentStatus(4);
                    // Clips under 30 s tick every 100 ms and longer ones every 500 ms. For
                    // example, 10000 ms gives 10 s and 100 ticks of 1%, while 45000 ms gives 90
                    // ticks of about 1.11%.
                    seconds = (int) duration/ 1000;
                    tickInterval = 100;
                    if (seconds >= 30) {
                        tickInterval = 500;
                    }
                    // duration / tickInterval is whole-number long division, so 10500 / 100 gives
                    // 105 ticks.
                    stepProgress = 100f / (duration / tickInterval);
                    handler.sendEmptyMessage(1);
                    finishDurationView.setVisibility(VISIBLE);
                }

                sendView.setVisibility(VISIBLE);
                finishBottomView.setVisibility(VISIBLE);
                totalDurationView.setVisibility(GONE);
                touchTipsView.setVisibility(GONE);
                break;

        }
    }

    /**
     * Callbacks for each user action; the panel calls them on the main thread from its touch,
     * click and tick handling.
     */
    public interface OperationListener {
        void onRecordStart();

        void onSend(int duration);

        void onRecordStop();

        void onRecordResume();

        void onRecordPause();

        void onReset();

        void onCancel();
    }
}
