// Stand-in for the AR SDK (a renderer, tracker and camera that can't be had here), written for
// this project: only the members the project code calls.
package com.velrora.tools.io;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Copies the app's assets to its files folder, so that the SDK can load them from file paths.
 */
public final class AssetsManager
{
	private static final Map<String, String> sAssetPaths = new ConcurrentHashMap<String, String>();

	/**
	 * Copies every asset, folders included, to the same relative path under the files folder.
	 * 
	 * @param overwrite when false, a file already there is kept
	 */
	public static void extractAllAssets(Context context, boolean overwrite) throws IOException
	{
		extract(context.getAssets(), "", context.getFilesDir(), overwrite);
	}

	/**
	 * The absolute path of the copied asset, e.g. "HFARAssets/model_left.obj", or null when it
	 * was not copied.
	 */
	public static String getAssetPath(String assetPath)
	{
		return (assetPath == null) ? null : sAssetPaths.get(assetPath);
	}

	private static void extract(AssetManager assets, String path, File filesDir, boolean overwrite) throws IOException
	{
		String[] children = assets.list(path);
		if (children != null && children.length > 0)
		{
			for (String child : children)
				extract(assets, (path.length() == 0) ? child : path + "/" + child, filesDir, overwrite);
			return;
		}
		if (path.length() == 0)
			return;

		InputStream in;
		try
		{
			in = assets.open(path);
		}
		catch (IOException e)
		{
			// An empty folder
			return;
		}
		try
		{
			File file = new File(filesDir, path);
			if (overwrite || !file.isFile())
			{
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1)
						out.write(buffer, 0, n);
				}
				finally
				{
					out.close();
				}
			}
			sAssetPaths.put(path, file.getAbsolutePath());
		}
		finally
		{
			in.close();
		}
	}
}
