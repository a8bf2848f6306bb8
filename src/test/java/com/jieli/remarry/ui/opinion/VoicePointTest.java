package com.jieli.remarry.ui.opinion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jieli.remarry.MainActivity;
import com.jieli.remarry.R;
import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.recorder.VoiceManager;
import com.jieli.remarry.ui.opinion.entity.OpinionPointEntity;
import com.jieli.remarry.ui.opinion.widget.VoiceOperationPanel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A voice point on the detail screen: held to record (too short, or long enough), played back,
 * sent (uploaded, then published), and played again from its address on the backend, which
 * downloads it first. Robolectric's media shadows stand in for the microphone and the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePointTest {

    /** What the microphone "hears": an AMR file's header and some frames. */
    private static final byte[] SOUND = "#!AMR\n<frames of a six second voice>".getBytes();

    @Before
    public void setUp() {
        AndroidHost.startBackend();
        // the user has allowed the microphone and the storage before
        shadowOf(AndroidHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the speaker plays any voice file as six seconds of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    @Test
    public void aRecordingUnderFiveSecondsIsRefusedAndLeavesNoFile() {
        OpinionDetailActivity detail = openDetail("老吴").get();
        View button = voiceMode(detail);

        List<File> before = voiceFiles();
        touch(button, MotionEvent.ACTION_DOWN);
        OpinionRun.until(() -> VoiceManager.getInstance().isRecording(), "the recording");
        File recorded = recordedFile(before);
        assertTrue(recorded.exists());
        OpinionRun.advance(2000);
        touch(button, MotionEvent.ACTION_UP);
        OpinionRun.until(() -> "录音时间太短".equals(OpinionRun.toast()), "the too-short message");

        assertFalse(recorded.exists());
        assertEquals(1, ((VoiceOperationPanel) detail.findViewById(R.id.voice_operation_layout)).getStatus());
        assertTrue(OpinionRun.withText(OpinionRun.root(detail), "按住说话，最长60秒").size() == 1);
    }

    @Test
    public void aVoicePointIsRecordedPlayedSentAndPlayedFromItsAddress() throws Exception {
        ActivityController<OpinionDetailActivity> screen = openDetail("老郑");
        OpinionDetailActivity detail = screen.get();
        View button = voiceMode(detail);
        VoiceOperationPanel panel = detail.findViewById(R.id.voice_operation_layout);

        List<File> before = voiceFiles();
        touch(button, MotionEvent.ACTION_DOWN);
        OpinionRun.until(() -> VoiceManager.getInstance().isRecording(), "the recording");
        File recorded = recordedFile(before);
        try (FileOutputStream mic = new FileOutputStream(recorded)) {
            mic.write(SOUND);
        }
        holdFor(6000);
        touch(button, MotionEvent.ACTION_UP);
        OpinionRun.until(() -> panel.getDuration() > 0, "the recorded length");
        assertEquals(3, panel.getStatus());
        assertEquals("6\"", ((TextView) detail.findViewById(R.id.status_finish_record_duration_tv)).getText().toString());

        // played back, to its end
        touch(button, MotionEvent.ACTION_DOWN);
        touch(button, MotionEvent.ACTION_UP);
        OpinionRun.until(() -> VoiceManager.getInstance().isPlaying(), "the playback");
        assertEquals(4, panel.getStatus());
        OpinionRun.until(() -> !VoiceManager.getInstance().isPlaying() && panel.getStatus() == 3, "the end of the playback");

        OpinionRun.click(detail.findViewById(R.id.status_finish_voice_send_btn));
        OpinionRun.until(() -> "观点发表成功".equals(OpinionRun.toast()), "the publish");
        assertEquals(View.GONE, panel.getVisibility());
        OpinionPointEntity.Point mine = OpinionRun.ok(OpinionRun.service().getMyPoint(1, 15).toBlocking().single()).data.points.get(0);
        assertEquals(2, mine.msgType);
        assertEquals(6, mine.duration);
        assertTrue(mine.pointContent, mine.pointContent.startsWith("http://") && mine.pointContent.endsWith(".amr"));
        OpinionRun.close(screen);

        // opened again, the list holds the point with its address; playing it downloads it first
        ActivityController<OpinionDetailActivity> again = OpinionRun.follow(OpinionDetailActivity.class, mainOpensDetail());
        String name = mine.pointContent.substring(mine.pointContent.lastIndexOf('/') + 1);
        File cached = new File(VoiceManager.getInstance().getVoiceDir() + name);
        assertFalse(cached.exists());
        RecyclerView list = again.get().findViewById(R.id.opinion_recycler_view);
        OpinionRun.until(() -> list.getLayoutManager().findViewByPosition(2) != null
                && list.getLayoutManager().findViewByPosition(2).findViewById(R.id.audio_end_time_tv) != null, "the points");
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("6\"", ((TextView) row.findViewById(R.id.audio_end_time_tv)).getText().toString());
        OpinionRun.click(row.findViewById(R.id.audio_play_icon_view));
        OpinionRun.until(() -> VoiceManager.getInstance().isPlaying(), "the downloaded voice playing");
        assertArrayEquals(SOUND, Files.readAllBytes(cached.toPath()));
    }

    private static MainActivity main;

    /** A logged-in account, its opinion tab, and the detail of the first question from "查看全部观点". */
    private static ActivityController<OpinionDetailActivity> openDetail(String nickname) {
        OpinionRun.loggedIn(0, nickname);
        main = OpinionRun.openOpinionTab();
        return OpinionRun.follow(OpinionDetailActivity.class, mainOpensDetail());
    }

    private static Runnable mainOpensDetail() {
        return () -> OpinionRun.click(OpinionRun.the(OpinionRun.root(main), "查看全部观点"));
    }

    /** Switches the input to voice and returns the hold-to-talk button. */
    private static View voiceMode(OpinionDetailActivity detail) {
        OpinionRun.click(detail.findViewById(R.id.switch_voice_view));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.voice_operation_layout).getVisibility());
        return detail.findViewById(R.id.voice_btn);
    }

    private static void touch(View view, int action) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        OpinionRun.advance(50);
    }

    private static List<File> voiceFiles() {
        File[] files = new File(VoiceManager.getInstance().getVoiceDir()).listFiles();
        return files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
    }

    /** The file the recorder is writing: the one in the voice folder that was not there before. */
    private static File recordedFile(List<File> before) {
        List<File> now = voiceFiles();
        now.removeAll(before);
        assertEquals(now.toString(), 1, now.size());
        return now.get(0);
    }

    /**
     * Holds the button this long. The panel's countdown runs on the looper's clock; the recorder
     * times the recording with the JDK's clock, which a test cannot move, so its start is set to that
     * long before now on that clock.
     */
    private static void holdFor(long ms) throws Exception {
        OpinionRun.advance(ms);
        Field recorderField = VoiceManager.class.getDeclaredField("recorder");
        recorderField.setAccessible(true);
        Object recorder = recorderField.get(VoiceManager.getInstance());
        Field start = recorder.getClass().getDeclaredField("startTime");
        start.setAccessible(true);
        start.setLong(recorder, new Date().getTime() - ms);
    }
}
