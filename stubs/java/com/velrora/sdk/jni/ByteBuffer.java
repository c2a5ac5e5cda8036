// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk.jni;

/**
 * A block of bytes, e.g. an audio sample handed to IAudioCallback.onAudioSample.
 */
public class ByteBuffer
{
	private final byte[] mBuffer;

	public ByteBuffer(byte[] buffer)
	{
		mBuffer = buffer;
	}

	public static long getCPtr(ByteBuffer obj)
	{
		return 0;
	}

	public byte[] getBuffer()
	{
		return mBuffer;
	}
}
