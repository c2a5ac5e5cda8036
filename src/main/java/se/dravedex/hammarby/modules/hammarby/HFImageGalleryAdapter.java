/*
 * Fills a gallery of image rows, each showing a date, a title and one picture taken from a row
 * map's "Date", "title" and "image" keys. getView reuses row views through an ItemLookup holder.
 * It tries the in-memory resource cache first and otherwise shows a spinner and queues a download.
 * Two maps tie each waiting row view to one (image URL, position) pair. The download callbacks are
 * posted to the Handler made in the constructor and only touch a view still tied to the pair they
 * started for. getFormattedDate brings dates to the "yyyy-MM-dd KL HH.mm" display form.
 */
package se.dravedex.hammarby.modules.hammarby;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hammarby.R;
import se.dravedex.utils.NZUtils;

public class HFImageGalleryAdapter extends BaseAdapter
{
	private Context m_context;
	private List<Map<String, String>> m_items;
	/**
	 * Forward and reverse halves of one link between a row view waiting for a download and the
	 * (URL, position) it waits for. Both are changed together, so each view holds at most one
	 * pending key and each key points back to its view.
	 */
	private Map<Pair<URL, Integer>, View> m_viewMap;
	private Map<View, Pair<URL, Integer>> m_viewMapReverse;
	private Handler m_handler;
	/**
	 * Screen density, used by getResizeImageURL to turn fixed sizes into pixels.
	 */
	private float m_density;
	/**
	 * Scratch Calendar reused by getFormattedDate on every call.
	 */
	private Calendar m_cal;
	private DateFormat m_displayFormat, m_isoFormat;
	
	public HFImageGalleryAdapter(Context context, List<Map<String, String>> items) 
	{
		this.m_context = context;
		// A Handler built without a looper binds to the constructing thread's looper, and the
		// download callbacks post through it to reach the views.
		this.m_handler = new Handler();
		this.m_items = items;
		this.m_viewMap = new HashMap<Pair<URL, Integer>, View>();
		this.m_viewMapReverse = new HashMap<View, Pair<URL, Integer>>();
		this.m_density = m_context.getResources().getDisplayMetrics().density;
		this.m_cal = Calendar.getInstance();
		// Accepts dates already in display form, e.g. "2014-05-03 KL 19.30".
		this.m_displayFormat = new SimpleDateFormat("yyyy-MM-dd 'KL' HH.mm");
		this.m_displayFormat.setCalendar(Calendar.getInstance());
		this.m_isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		this.m_isoFormat.setCalendar(Calendar.getInstance());
	}
	
	/**
	 * Pending downloads keep their (URL, position) keys, so after a swap a result still lands on
	 * whichever view is tied to that pair.
	 */
	public void setItems(List<Map<String, String>> items)
	{
		this.m_items = items;
		notifyDataSetChanged();
	}

	public int getCount() 
	{
		return m_items.size();
	}

	public Object getItem(int position)
	{
		return m_items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hf_start_image_holder, parent, false);
			// The font is loaded from assets for each newly inflated row and applied to the title
			// text only.
			Typeface type = Typeface.createFromAsset(m_context.getAssets(), "font/goth821c.TTF");
			final ItemLookup item = new ItemLookup();
			item.image = (ImageView) convertView.findViewById(R.id.start_img);
			item.text1 = (TextView) convertView.findViewById(R.id.start_img_text1);
			item.text2 = (TextView) convertView.findViewById(R.id.start_img_text2);
			item.progressbar =  (ProgressBar) convertView.findViewById(R.id.start_progress_bar);
			item.text2.setTypeface(type);
			convertView.setTag(item);
		}
		
		ItemLookup item = (ItemLookup) convertView.getTag();
		String text1 = m_items.get(position).get("Date");
		String text2 = m_items.get(position).get("title");
		// A missing date or title shows "--"; a present date goes through getFormattedDate.
		item.text1.setText(text1 == null ? "--" : getFormattedDate(text1));
		item.text2.setText(text2 == null ? "--" : text2);
		URL iconImage;
		try 
		{
			// A null or malformed "image" value throws here and is caught by the outer handler,
			// which shows no image.
			iconImage = new URL(m_items.get(position).get("image"));			
			if (iconImage != null)
			{
				try
				{
					// Any exception from the cache lookup or the decode moves the row to the
					// download path in the catch below.
					ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(iconImage); 
					Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions());
					item.image.setImageBitmap(image);
					item.image.setVisibility(View.VISIBLE);
					item.progressbar.setVisibility(View.INVISIBLE);
					// A recycled view drops an older row's pending link, so its late result can't
					// replace this image.
					m_viewMap.remove(m_viewMapReverse.remove(convertView));
					resource.clear();
				}
				catch (Exception e)
				{
					item.image.setVisibility(View.INVISIBLE);
					item.progressbar.setVisibility(View.VISIBLE);
					final URL iconURL = iconImage;
				
					// Remember which row view waits for this image so the download result can find it
					Pair<URL, Integer> key = Pair.create(iconURL, Integer.valueOf(position));
					// Unlink any earlier key this recycled view was waiting on before linking the
					// new one, so the old download's result finds no view.
					if (m_viewMapReverse.containsKey(convertView))
					{
						m_viewMap.remove(m_viewMapReverse.get(convertView));
						m_viewMapReverse.remove(convertView);
					}
					m_viewMapReverse.put(convertView, key);
					m_viewMap.put(key, convertView);
					NZResourceDownloadManager.manager().enqueueDownload(iconImage, new NZResourceDownloadListener() 
					{
						public void onDownloadFailure(final Exception e) 
						{
							// On failure the spinner and image are both hidden, leaving the row
							// blank, but only if a view is still linked to this URL and position.
							m_handler.post(new Runnable() 
							{
								public void run()
								{
									View v = m_viewMap.get(Pair.create(iconURL, Integer.valueOf(position)));
									if (v != null)
									{
										ItemLookup item = (ItemLookup) v.getTag();
										item.image.setVisibility(View.INVISIBLE);
										item.progressbar.setVisibility(View.INVISIBLE);
									}
								}
							});
						}
						
						public void onDownloadFinish(final URL resourceURL, ByteBuffer resourceData) 
						{
							try
							{
								// Decoding runs on the callback's thread; only the view update is
								// posted to the Handler.
								final Bitmap image = BitmapFactory.decodeByteArray(resourceData.array(), 0, resourceData.limit(), NZUtils.getBitmapOptions());
								m_handler.post(new Runnable() 
								{
									public void run()
									{
										// The result URL with the captured position must still map
										// to a view; a recycled row has dropped that key and gets
										// nothing.
										View v = m_viewMap.get(Pair.create(resourceURL, Integer.valueOf(position)));
										if (v != null)
										{
											notifyDataSetChanged();
											ItemLookup item = (ItemLookup) v.getTag();
											item.image.setImageBitmap(image);
											item.progressbar.setVisibility(View.INVISIBLE);
										}
										else
										{
											// No view wants this bitmap, so it is recycled at once
											// to free its pixel memory.
											if (image != null) image.recycle();
										}
									}
								});
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					});
				}
			}
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
			// Unlinks the view so no earlier download writes into a row that now shows no image.
			m_viewMap.remove(m_viewMapReverse.remove(convertView));
			item.image.setVisibility(View.INVISIBLE);
			item.progressbar.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	// Replaces the w and h values in an image URL with the display-scaled size
	private String getResizeImageURL(String imageURL)
	{
		// Example: density 2.0 gives 576 by 384 pixels. The width value is the text between
		// "img&w=" and "&h=", the height the text between "&h=" and "&force", and each is swapped
		// by plain text replacement across the URL.
		int width = (int) (288 * m_density);
		int height = (int) (192 * m_density);
		int wStart = imageURL.indexOf("img&w=");
		int wStop = imageURL.indexOf("&h=");
		String wSub = imageURL.substring(wStart+6, wStop);
		int hStart = wStop;
		int hStop = imageURL.indexOf("&force");
		String hSub = imageURL.substring(hStart+3, hStop);
		return imageURL.replace(wSub, String.valueOf(width)).replace(hSub, String.valueOf(height));
	}
	
	/**
	 * Holder kept in each row view's tag so rebinding skips the findViewById lookups.
	 */
	class ItemLookup
	{
		ImageView image;
		TextView text1, text2;
		ProgressBar progressbar;		
	}
	
	private String getFormattedDate(String date)
	{
		try
		{
			// Input already in display form parses here and is returned unchanged.
			m_cal.setTime(m_displayFormat.parse(date));
		}
		catch (ParseException pe1)
		{
			try
			{
				// Second attempt: ISO-style "2014-05-03T19:30:00" becomes "2014-05-03 KL 19.30".
				m_cal.setTime(m_isoFormat.parse(date));
				date = m_displayFormat.format(m_cal.getTime());
			}
			catch (ParseException pe2)
			{
				// Neither format matches, so the row shows "--".
				date = "--";
			}
		}
		
		return date;
	}
}
