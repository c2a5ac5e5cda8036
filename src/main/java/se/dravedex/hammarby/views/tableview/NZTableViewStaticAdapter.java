/*
 * Binds a list of parsed table rows to row views made by the table factory: each row shows an
 * optional image, a title and a description, with a background chosen by its place in the list. An
 * image comes from the resource cache when that lookup succeeds; otherwise the view shows a
 * spinner while a background download fills the image later. Row views are recycled, so each image
 * view is tagged with the URL it waits for, and a download callback only touches the view if that
 * tag still matches. An unset list gives a count of zero.
 */
package se.dravedex.hammarby.views.tableview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hammarby.R;
import se.dravedex.utils.NZUtils;

public class NZTableViewStaticAdapter extends BaseAdapter {
	public List<NZTableViewRowXmlMetadata> m_list;
	public NZTableViewFactory m_factory;
	
	public NZTableViewStaticAdapter(NZTableViewFactory factory) {
		super();
		m_factory = factory;
	}
	
	/**
	 * Replaces the list reference without copying it and tells attached views to redraw; passing
	 * null empties the table.
	 */
	public void setItemList(List<NZTableViewRowXmlMetadata> list) {
		m_list = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (m_list != null) ? m_list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (m_list != null) ? m_list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		
		if (convertView == null) {
			 view = m_factory.createRow();
		} else {
			view = convertView;
		}
		
		// The cast assumes every row view, new or recycled, carries an ItemLookup tag holding its
		// image, progress, content and subcontent views.
		NZTableViewFactory.ItemLookup viewLookup = (NZTableViewFactory.ItemLookup)view.getTag();
		NZTableViewRowXmlMetadata metadata = m_list.get(position);
		
		URL bgImageURL = metadata.getImageURL();
		if (null != bgImageURL) {
			// If the cache lookup or the decode throws, including a null buffer making
			// content.array() fail, control drops to the catch block and the image is downloaded
			// instead.
			try {
				ByteBuffer content = NZResourceCache.cache().getResourceFromVolatileCache(bgImageURL);
				Bitmap bitmap = BitmapFactory.decodeByteArray(content.array(), 0, content.limit(), NZUtils.getBitmapOptions());
				viewLookup.image.setImageBitmap(bitmap);
				viewLookup.image.setVisibility(View.VISIBLE);
				viewLookup.progress.setVisibility(View.GONE);
				
				// clear() only resets the buffer's position and limit; the decoded bitmap no
				// longer depends on those bytes.
				content.clear();
			} catch (Exception e) {
				final ImageView imageView = viewLookup.image;
				final View progressView = viewLookup.progress;
				final URL bgImageURLFinal = bgImageURL;
				
				// The old bitmap is dropped and the tag set to this row's URL before enqueuing, so
				// a recycled view shows no stale image and late callbacks for another row can be
				// told apart.
				imageView.setImageBitmap(null);
				imageView.setTag(bgImageURL);
				imageView.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.VISIBLE);
				
				NZResourceDownloadManager.manager().enqueueDownload(bgImageURL, new NZResourceDownloadListener() {
					
					@Override
					public void onDownloadFailure(Exception e) {
						// By now this view may have been retagged for another row; only a matching
						// tag gets the default image, posted to the view's thread.
						if (imageView.getTag().equals(bgImageURLFinal)) {
							imageView.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageResource(R.drawable.default_image);
									progressView.setVisibility(View.GONE);
								}
							});
						}
					}
					
					@Override
					public void onDownloadFinish(URL resourceURL, final ByteBuffer resource) {
						// Decoding runs on the callback's thread, and only the finished bitmap is
						// posted to the view.
						if (imageView.getTag().equals(bgImageURLFinal)) {
							final Bitmap bitmap = BitmapFactory.decodeByteArray(resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions());
							imageView.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(bitmap);
									progressView.setVisibility(View.GONE);
								}
							});
						}						
					}
				});
			}
		} else {
			// A URL string that is non-empty but has no URL object shows the default image with no
			// download; no string at all hides the image.
			if ((null != metadata.getImageURLString()) && (metadata.getImageURLString().length() > 0)) {
				viewLookup.image.setImageResource(R.drawable.default_image);
				viewLookup.image.setVisibility(View.VISIBLE);
			} else {
				viewLookup.image.setVisibility(View.GONE);
				viewLookup.image.setImageBitmap(null);
			}
			
			viewLookup.progress.setVisibility(View.GONE);
		}
		
		String title = metadata.getTitle();
		if ((null != title) && (title.length() > 0)) {
			viewLookup.content.setText(title);
			viewLookup.content.setVisibility(View.VISIBLE);
		} else {
			viewLookup.content.setVisibility(View.GONE);
		}
		
		String description = metadata.getDescription();
		if ((null != description) && (description.length() > 0)) {
			// With a description below it, the title aligns to the bottom of its view; when it
			// stands alone, it is centred vertically.
			viewLookup.content.setGravity(Gravity.BOTTOM);
			viewLookup.subcontent.setText(description);
			viewLookup.subcontent.setVisibility(View.VISIBLE);
		} else {
			viewLookup.content.setGravity(Gravity.CENTER_VERTICAL);
			viewLookup.subcontent.setVisibility(View.GONE);
		}
		
		// Set the different cell decorations to make one cell look different from another.
		boolean isFirstRow = (position == 0);
		// Example: with three rows, position 0 gets the top background, 1 the middle and 2 the
		// bottom; with one row, position 0 is both first and last and gets the one-row background.
		boolean isLastRow = (position == (getCount() - 1));
		
		if (!isFirstRow && !isLastRow) {
			view.setBackgroundDrawable(m_factory.getMiddleRowBackground());
		} else if (!isFirstRow && isLastRow) {
			view.setBackgroundDrawable(m_factory.getBottomRowBackground());
		} else if (isFirstRow && !isLastRow) {
			view.setBackgroundDrawable(m_factory.getTopRowBackground());
		} else {
			view.setBackgroundDrawable(m_factory.getOneRowBackground());
		}
		
		return view;
	}

}
