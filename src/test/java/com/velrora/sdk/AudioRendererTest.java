/*
 * Checks that the audio renderer streams each sample it is given into its AudioTrack and passes
 * pause, restart and stop on to that track. Robolectric's ShadowAudioTrack reports every write to
 * a listener, so the bytes reaching the track are collected in one stream. The private track is
 * read by reflection so its play state can be checked after each call.
 */
package com.velrora.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import com.velrora.sdk.jni.ByteBuffer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class AudioRendererTest {

	@Test
	public void samplesAreWrittenAndPlayedAndPauseRestartStopReachTheTrack() throws Exception {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		// Registered before any sample is sent, so the stream holds every write in order and two
		// samples arrive joined as 1 to 6.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));
		AudioRenderer renderer = new AudioRenderer();
		// The track is private, so reflection is the only way to read its play state here.
		Field field = AudioRenderer.class.getDeclaredField("mAudioTrack");
		field.setAccessible(true);
		AudioTrack track = (AudioTrack) field.get(renderer);

		renderer.onAudioSample(new ByteBuffer(new byte[] { 1, 2, 3, 4 }));
		renderer.onAudioSample(new ByteBuffer(new byte[] { 5, 6 }));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, written.toByteArray());
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());

		renderer.onAudioPause();
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track.getPlayState());
		renderer.onAudioRestart();
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		renderer.onAudioStop();
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
		// The next sample after a stop plays again
		renderer.onAudioSample(new ByteBuffer(new byte[] { 7, 8 }));
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		// Releases the renderer's track at the end of the test.
		renderer.release();
	}
}
