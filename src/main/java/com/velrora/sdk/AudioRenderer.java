/*
 * Plays 16-bit stereo PCM at 22050 Hz through a streaming AudioTrack, driven by native code
 * through the IAudioCallback methods it overrides. Each onAudioSample call queues the buffer it is
 * given and writes the oldest queued buffer. Pause, restart and stop act on the track directly,
 * and stop also reseeds the queue. If construction fails, both fields stay null and every later
 * call ends in a caught exception.
 */
package com.velrora.sdk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.velrora.sdk.jni.ByteBuffer;
import com.velrora.sdk.jni.IAudioCallback;

import java.util.Vector;

/**
 * Audio renderer class, plays the sound samples delivered through IAudioCallback.
 */
public final class AudioRenderer extends IAudioCallback
{
	private AudioTrack mAudioTrack;
	/**
	 * FIFO of PCM buffers waiting to be written; each sample call adds at most one and removes
	 * one, so its length stays as stop left it.
	 */
	private Vector<byte[]> mAudioSamples;

	public AudioRenderer()
	{
		try
		{
			int minSize = AudioTrack.getMinBufferSize(22050,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
			// The track buffer is four times the minimum size reported for this rate and format.
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 22050,
					AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, minSize * 4,
					AudioTrack.MODE_STREAM);
			mAudioSamples = new Vector<byte[]>();
		}
		catch (Exception e)
		{
			VelroraDebug.log(Log.ERROR, "UnifeyeAudioRenderer: Error creating audio track");
			mAudioTrack = null;
			mAudioSamples = null;
		}
	}

	public void release()
	{
		try
		{
			mAudioTrack.release();
			mAudioSamples.clear();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void onAudioPause()
	{
		VelroraDebug.log("onAudioPause called");
		try
		{
			mAudioTrack.pause();
		}
		catch (Exception e)
		{
			VelroraDebug.log(e.getMessage());
		}
	}

	@Override
	public void onAudioRestart()
	{
		VelroraDebug.log("onAudioRestart called");
		try
		{
			mAudioTrack.play();
		}
		catch (Exception e)
		{
			VelroraDebug.log(e.getMessage());
		}
	}

	@Override
	public void onAudioStop()
	{
		VelroraDebug.log("onAudioStop called");
		try
		{
			mAudioSamples.clear();
			mAudioTrack.stop();
			// After a stop the queue holds this empty array, so the next sample call writes zero
			// bytes and its own buffer waits one call behind.
			byte[] dummy = new byte[0];
			mAudioSamples.add(dummy);
		}
		catch (Exception e)
		{
			VelroraDebug.log(e.getMessage());
		}
	}

	@Override
	public void onAudioSample(ByteBuffer soundBuffer)
	{
		try
		{
			byte[] buffer = soundBuffer.getBuffer();
			if (buffer != null)
			{
				mAudioSamples.add(buffer);
			}

			if (mAudioSamples.size() > 0)
			{
				mAudioTrack.write(mAudioSamples.firstElement(), 0,
						mAudioSamples.firstElement().length);
				mAudioSamples.remove(0);
				if (mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
				{
					mAudioTrack.play();
				}
			}
			else
			{
				// Reached only when the queue is empty and the callback delivered no buffer.
				mAudioTrack.stop();
			}
		}
		catch (Exception e)
		{
			VelroraDebug.log(Log.ERROR, "onAudioSample: " + e.getMessage());
		}
	}
}
