/*
 * Fills a gallery of match rows. Each row shows the league title in upper case, the two short team
 * names with the home side first, a weekday-and-date line, and two logo slots. The club's bundled
 * logo takes the home or away slot, and the opponent's logo is fetched by URL. getView reuses row
 * views through an ItemLookup holder and tries the in-memory resource cache for the opponent logo.
 * On a miss it shows a spinner in the opponent slot and queues a download. Paired maps tie each
 * waiting row view to one (URL, position) key, and callbacks posted to the constructor's Handler
 * update a view only while that key still points to it.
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hammarby.R;
import se.dravedex.utils.NZUtils;

public class HFMatchGalleryAdapter extends BaseAdapter
{
	private Context m_context;
	private List<Map<String, String>> m_items;
	/**
	 * Forward and reverse halves of the link between a waiting row view and the (logo URL,
	 * position) it waits for. They are changed together, so a view has at most one pending key.
	 */
	private Map<Pair<URL, Integer>, View> m_viewMap;
	private Map<View, Pair<URL, Integer>> m_viewMapReverse;
	private Handler m_handler;
	private Calendar m_cal;
	/**
	 * Name arrays from resources. Day names are indexed by DAY_OF_WEEK minus 1, so they need seven
	 * entries starting with Sunday. Month names are indexed by the zero-based MONTH, so they need
	 * twelve starting with January.
	 */
	private String[] m_dayNames, m_monthNames;
	private float m_density;
	
	public HFMatchGalleryAdapter(Context context, List<Map<String, String>> items) 
	{
		this.m_context = context;
		// Built without a looper, so it binds to the constructing thread, where the posted
		// download results then run.
		this.m_handler = new Handler();
		this.m_items = items;
		this.m_viewMap = new HashMap<Pair<URL, Integer>, View>();
		this.m_viewMapReverse = new HashMap<View, Pair<URL, Integer>>();
		this.m_cal = Calendar.getInstance();
		this.m_dayNames = m_context.getResources().getStringArray(R.array.day_names);
		this.m_monthNames = m_context.getResources().getStringArray(R.array.month_names);
		this.m_density = m_context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount()
	{
		return m_items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_items.get(position);
	}
	
	public void setItems(List<Map<String, String>> items)
	{
		this.m_items = items;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.hf_start_match_holder, parent, false);
			// The font is loaded for each newly inflated row and applied to the teams line only.
			Typeface type = Typeface.createFromAsset(m_context.getAssets(), "font/goth821c.TTF");
			final ItemLookup item = new ItemLookup();
			item.image1 = (ImageView) convertView.findViewById(R.id.start_match_team1);
			item.image2 = (ImageView) convertView.findViewById(R.id.start_match_team2);
			item.text1 = (TextView) convertView.findViewById(R.id.start_match_title_txt);
			item.text2 = (TextView) convertView.findViewById(R.id.start_match_teams_txt);
			item.text3 = (TextView) convertView.findViewById(R.id.start_match_sched_txt);
			item.progressbar1 = (ProgressBar) convertView.findViewById(R.id.team1_progress_bar);
			item.progressbar2 = (ProgressBar) convertView.findViewById(R.id.team2_progress_bar);
			item.text2.setTypeface(type);
			convertView.setTag(item);
		}
		
		// Every item must carry IsHomeGame, League and a Date with a "T". These reads sit outside
		// the try, so a missing key throws out of getView rather than falling back.
		final boolean isHomeGame = m_items.get(position).get("IsHomeGame").equalsIgnoreCase("true");
		String title = m_items.get(position).get("League").toUpperCase();
		String team_name = m_items.get(position).get("TeamShortName");
		String team_opp = m_items.get(position).get("OpponentShortName");
		String date = m_items.get(position).get("Date");
		// Home games name the own team first and away games the opponent first, matching the logo
		// slots, where image1 takes the first-named team.
		final String teams = team_name + " - " + team_opp;
		final String rev_teams = team_opp + " - " + team_name;
		final ItemLookup item = (ItemLookup) convertView.getTag();
		item.text1.setText(title);
		
		if (isHomeGame)
		{
			item.text2.setText(teams);
		}
		else
		{
			item.text2.setText(rev_teams);
		}

		item.text3.setText(getFormattedDate(date));
		
		URL iconImage;
		
		try 
		{
			// A missing or malformed "opponentLogo" throws here and lands in the outer catch,
			// which shows only the club logo.
			iconImage = new URL(m_items.get(position).get("opponentLogo"));
			if (iconImage != null)
			{
				try
				{
					// Any exception from the cache lookup or decode sends the row to the download
					// path in the catch below.
					ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache(iconImage); 
					Bitmap image = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions());
					resource.clear();
					if (isHomeGame)
					{
						item.image1.setImageResource(R.drawable.hb_logo);
						item.image2.setImageBitmap(image);
					}
					else
					{
						item.image1.setImageBitmap(image);
						item.image2.setImageResource(R.drawable.hb_logo);
					}
					item.image1.setVisibility(View.VISIBLE);
					item.progressbar1.setVisibility(View.GONE);
					item.image2.setVisibility(View.VISIBLE);
					item.progressbar2.setVisibility(View.GONE);
					// A recycled view drops an older row's pending link, so its late result can't
					// replace these logos.
					m_viewMap.remove(m_viewMapReverse.remove(convertView));
				}
				catch (Exception e)
				{
					// While loading, the club's slot stays visible and the opponent's slot shows
					// its spinner instead of an image.
					if (isHomeGame)
					{
						item.image1.setVisibility(View.VISIBLE);
						item.image2.setVisibility(View.INVISIBLE);
						item.progressbar1.setVisibility(View.INVISIBLE);
						item.progressbar2.setVisibility(View.VISIBLE);
					}
					else
					{
						item.image1.setVisibility(View.INVISIBLE);
						item.image2.setVisibility(View.VISIBLE);
						item.progressbar1.setVisibility(View.VISIBLE);
						item.progressbar2.setVisibility(View.INVISIBLE);
					}
					final URL iconURL = iconImage;
				
					// Remember which row view waits for this logo so the download result can find it
					Pair<URL, Integer> key = Pair.create(iconURL, Integer.valueOf(position));
					// Unlink any key this recycled view was still waiting on, so that older
					// download finds no view when it ends.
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
							// On failure the opponent slot stays hidden and the spinners are
							// removed, but only if a view still waits on this URL and position.
							m_handler.post(new Runnable() 
							{
								public void run()
								{
									View v = m_viewMap.get(Pair.create(iconURL, Integer.valueOf(position)));
									if (v != null)
									{
										ItemLookup item = (ItemLookup) v.getTag();
										if (isHomeGame)
										{
											item.image1.setVisibility(View.VISIBLE);
											item.image2.setVisibility(View.INVISIBLE);
											item.progressbar1.setVisibility(View.GONE);
											item.progressbar2.setVisibility(View.GONE);
										}
										else
										{
											item.image1.setVisibility(View.INVISIBLE);
											item.image2.setVisibility(View.VISIBLE);
											item.progressbar1.setVisibility(View.GONE);
											item.progressbar2.setVisibility(View.INVISIBLE);
										}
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
										// A row view that was recycled for another position has
										// dropped this key, so the lookup gives null.
										View v = m_viewMap.get(Pair.create(resourceURL, Integer.valueOf(position)));
										if (v != null)
										{
											ItemLookup item = (ItemLookup) v.getTag();
											if (isHomeGame)
											{
												item.image1.setImageResource(R.drawable.hb_logo);
												item.image2.setImageBitmap(image);
											}
											else
											{
												item.image1.setImageBitmap(image);
												item.image2.setImageResource(R.drawable.hb_logo);
											}
											item.image1.setVisibility(View.VISIBLE);
											item.progressbar1.setVisibility(View.INVISIBLE);
											item.image2.setVisibility(View.VISIBLE);
											item.progressbar2.setVisibility(View.INVISIBLE);
											// Called after both slots are set, prompting the list
											// to rebind its rows.
											notifyDataSetChanged();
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
		catch (Exception e)
		{
			e.printStackTrace();
			// No opponent logo: the club logo on its side, an empty slot on the other
			m_viewMap.remove(m_viewMapReverse.remove(convertView));
			item.image1.setImageResource(isHomeGame ? R.drawable.hb_logo : 0);
			item.image2.setImageResource(isHomeGame ? 0 : R.drawable.hb_logo);
			item.image1.setVisibility(View.VISIBLE);
			item.image2.setVisibility(View.VISIBLE);
			item.progressbar1.setVisibility(View.GONE);
			item.progressbar2.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private String getFormattedDate(String date)
	{
		// Expects "yyyy-MM-ddTHH:mm..." with at least hours and minutes after the T; other shapes
		// throw. Example: "2014-05-03T19:30:00" sets year 2014, MONTH 4 and day 3, a Saturday, so
		// DAY_OF_WEEK 7 picks m_dayNames[6]. The result is that name, " den 3 ", m_monthNames[4],
		// a line break and "19.30". Only the date fields of the shared Calendar are set, and the
		// time comes straight from the string.
		String[] dateAndTime = date.split("T");
		String[] dateParts = dateAndTime[0].split("-");
		String[] timeParts = dateAndTime[1].split(":");
		
		int year = Integer.parseInt(dateParts[0]);
		int month = Integer.parseInt(dateParts[1]);
		int day = Integer.parseInt(dateParts[2]);
		
		m_cal.set(Calendar.YEAR, year);
		m_cal.set(Calendar.MONTH, month-1);
		m_cal.set(Calendar.DAY_OF_MONTH, day);
		
		StringBuffer buff = new StringBuffer();
		buff.append(m_dayNames[m_cal.get(Calendar.DAY_OF_WEEK)-1]);
		buff.append(" den ");
		buff.append(m_cal.get(Calendar.DAY_OF_MONTH));
		buff.append(" ");
		buff.append(m_monthNames[m_cal.get(Calendar.MONTH)]);
		buff.append("\n");
		buff.append(timeParts[0]);
		buff.append(".");
		buff.append(timeParts[1]);
		
		return buff.toString();
	}
	
	// Replaces the w and h values in an image URL with the display-scaled size
	private String getResizeImageURL(String imageURL)
	{
		// Square size in pixels, e.g. 60 times density 1.5 gives 90. The width and height values
		// found between "img&w=", "&h=" and "&force" are both replaced with it.
		int size = (int) (60 * m_density);
		int wStart = imageURL.indexOf("img&w=");
		int wStop = imageURL.indexOf("&h=");
		String wSub = imageURL.substring(wStart+6, wStop);
		int hStart = wStop;
		int hStop = imageURL.indexOf("&force");
		String hSub = imageURL.substring(hStart+3, hStop);
		return imageURL.replace(wSub, String.valueOf(size)).replace(hSub, String.valueOf(size));
	}
	
	/**
	 * Holder kept in each row view's tag so rebinding skips the findViewById lookups.
	 */
	class ItemLookup
	{
		ImageView image1, image2;
		TextView text1, text2, text3;
		ProgressBar progressbar1, progressbar2;
	}
}
