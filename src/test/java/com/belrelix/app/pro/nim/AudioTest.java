/*
 * Tests voice messages through the NIMAudioManager instance. A recording reports its path and
 * length through audioRecordComplete. Reaching 120 ends a recording by itself, and cancelling
 * reports nothing. Playback reports setIsPlayingAudio pairs of a flag and a message id.
 */
package com.belrelix.app.pro.nim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;
import java.util.List;

/** Voice messages. */
public class AudioTest extends ImTest {

    @Test
    public void recordingCompletesWithPathAndLength() {
        NIMAudioManager audio = NIMAudioManager.instance();
        audio.startRecord();
        assertTrue(audio.isRecording());
        // After idleFor(3) the reported length is 3000, which puts the length in milliseconds.
        idleFor(3);
        audio.completeRecord(false);

        Object[] complete = Qt.last("audioRecordComplete");
        assertTrue(((String) complete[0]).endsWith(".amr"));
        assertEquals(3000, complete[1]);
        assertFalse(audio.isRecording());
    }

    @Test
    public void maxDurationSendsByItselfAndCancelSendsNothing() {
        NIMAudioManager audio = NIMAudioManager.instance();
        audio.startRecord();
        // No completeRecord call here: at 120 the recording ends by itself with a length of
        // 120000.
        idleFor(120);
        assertEquals(120000, Qt.last("audioRecordComplete")[1]);
        assertFalse(audio.isRecording());

        audio.startRecord();
        // completeRecord(true) cancels, so audioRecordComplete still has only its one earlier
        // entry.
        audio.completeRecord(true);
        assertEquals(1, Qt.args("audioRecordComplete").size());
    }

    @Test
    public void playingReportsStartAndEnd() {
        // ShadowMediaPlayer needs media info for the data source: 2000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice.amr"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        NIMAudioManager audio = NIMAudioManager.instance();
        audio.playAudio(AudioManager.STREAM_MUSIC, "/voice.amr", "m1", true);
        idle();
        idleFor(3);
        audio.playAudio(AudioManager.STREAM_VOICE_CALL, "/voice.amr", "m2", false);
        idle();
        audio.stopPlayAudio();

        // The expected sequence is (true, "") when m1 starts, then (false, "m1") when the 2000 ms
        // clip ends within idleFor(3), then (true, "") for m2, then (false, "") on stop.
        List<Object[]> states = Qt.args("setIsPlayingAudio");
        assertEquals(Arrays.asList(true, ""), Arrays.asList(states.get(0)));
        assertEquals(Arrays.asList(false, "m1"), Arrays.asList(states.get(1)));
        assertEquals(Arrays.asList(true, ""), Arrays.asList(states.get(2)));
        assertEquals(Arrays.asList(false, ""), Arrays.asList(states.get(3)));
        assertEquals(4, states.size());
    }
}
