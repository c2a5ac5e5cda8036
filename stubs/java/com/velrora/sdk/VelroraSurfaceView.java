// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.sdk;

import android.content.Context;
import android.view.SurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * The renderer's view. It draws nothing; its renderer thread runs the queued jobs one after the
 * other, in the order they were queued.
 */
public class VelroraSurfaceView extends SurfaceView
{
	private final ExecutorService mRendererThread = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "VelroraRenderer");
			thread.setDaemon(true);
			return thread;
		}
	});

	public VelroraSurfaceView(Context context)
	{
		super(context);
	}

	/**
	 * Runs the job on the renderer thread after the jobs queued before it. Ignored after release.
	 */
	public void queueEvent(Runnable job)
	{
		try
		{
			mRendererThread.execute(job);
		}
		catch (RejectedExecutionException e)
		{
			VelroraDebug.log("queueEvent after release, job dropped");
		}
	}

	/**
	 * Drops the jobs not yet run and ends the renderer thread.
	 */
	public void release()
	{
		mRendererThread.shutdownNow();
	}
}
