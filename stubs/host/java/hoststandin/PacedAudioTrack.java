/*
 * Stand-in for the device's audio output under Robolectric: Robolectric's AudioTrack takes every
 * frame at once, so a player would play a whole file in one step. This one plays the frames it was
 * given at their sample rate on Robolectric's clock, and holds still while paused, so playback
 * takes the time it takes on a device.
 */
package hoststandin;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    private long base;
    private long startedMs = -1;

    private long head() {
        long played = startedMs < 0 ? 0 : (SystemClock.uptimeMillis() - startedMs) * track.getSampleRate() / 1000;
        return Math.min(super.getPlaybackHeadPosition(), base + played);
    }

    @Override
    @Implementation
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Override
    @Implementation
    protected void play() {
        super.play();
        base = head();
        startedMs = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        base = head();
        startedMs = -1;
    }

    @Override
    @Implementation
    protected void flush() {
        super.flush();
        base = 0;
    }
}
