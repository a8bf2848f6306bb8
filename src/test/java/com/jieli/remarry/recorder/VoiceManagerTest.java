/*
 * Checks VoiceManager's playback paths against the local backend, with Robolectric's media player
 * reporting a 3000 ms duration for every source. The singleton manager reports through a
 * PlaybackCallback, which is recorded as strings in heard. await polls that list, so each step
 * waits for one expected event rather than for a fixed time.
 */
package com.jieli.remarry.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jieli.remarry.host.AndroidHost;
import com.jieli.remarry.recorder.callback.PlaybackCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * How the voice manager gets a voice to the speaker: a local file at once, an address from the
 * download cache when it is there, else after downloading it; and what it reports when it cannot.
 * Robolectric's media player stands in for the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceManagerTest {

    /**
     * Events in arrival order, such as "progress 3" or "position 3000".
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Base address of the local backend, used to build voice addresses.
     */
    private String backend;

    @Before
    public void setUp() {
        backend = AndroidHost.startBackend();
        // Every data source reports a 3000 ms duration, so playback reaches position 3000 and
        // completes once 3000 ms of main-looper time pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @Test
    public void anAddressAlreadyDownloadedPlaysFromTheCacheWithoutFetchingIt() throws IOException {
        VoiceManager manager = VoiceManager.getInstance();
        // the backend has no such file: fetching it would fail
        String address = backend + "voice/cached-" + System.nanoTime() + ".amr";
        // The nanoTime suffix makes the address unique, so the backend has no such file; the small
        // header is written at the cache path getLocalPath gives.
        File cached = new File(manager.getLocalPath(address));
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write("#!AMR\n".getBytes());
        }
        // isDownloaded sees the file at that path, so play must not fetch.
        assertTrue(manager.isDownloaded(address));

        manager.play(address, callback());
        await("position 3000");
        assertTrue(manager.isPlaying());

        // Advancing the main looper 3100 ms, just past the 3000 ms duration, lets completion fire.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        assertFalse(manager.isPlaying());
        assertTrue(heard.contains("complete"));
    }

    @Test
    public void aVoiceThatCannotBeHadSaysWhy() {
        VoiceManager manager = VoiceManager.getInstance();
        // An empty address reports "progress 1" and nothing else, already before play returns.
        manager.play("", callback());
        assertEquals("[progress 1]", heard.toString());

        heard.clear();
        // A missing file in the voice directory also ends in "progress 1".
        manager.play(manager.getVoiceDir() + "never-recorded.amr", callback());
        await("progress 1");

        heard.clear();
        // An address the backend cannot serve ends in "progress 3".
        manager.play(backend + "voice/never-uploaded-" + System.nanoTime() + ".amr", callback());
        await("progress 3");

        heard.clear();
        // A file that is not a voice ends in "progress 4", and nothing is left playing.
        manager.play(backend + "photo/not-a-voice.png", callback());
        await("progress 4");
        assertFalse(manager.isPlaying());
    }

    private PlaybackCallback callback() {
        return new PlaybackCallback() {
            @Override
            public void onStart() {
                heard.add("start");
            }

            @Override
            public void onProgress(int progress) {
                heard.add("progress " + progress);
            }

            @Override
            public void onPosition(long position) {
                heard.add("position " + position);
            }

            @Override
            public void onComplete() {
                heard.add("complete");
            }

            @Override
            public void onPause() {
                heard.add("pause");
            }
        };
    }

    private void await(String what) {
        // Waits up to 10000 ms; on failure the message lists everything heard so far.
        if (!AndroidHost.runUntil(() -> heard.contains(what), 10000)) {
            throw new AssertionError("no " + what + " among " + heard);
        }
    }
}
