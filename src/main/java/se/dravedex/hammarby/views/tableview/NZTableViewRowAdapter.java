package se.dravedex.hammarby.views.tableview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dravedex.core.resmgt.NZResourceCache;
import se.dravedex.core.resmgt.NZResourceDownloadManager;
import se.dravedex.core.resmgt.listeners.NZResourceDownloadListener;
import se.dravedex.hammarby.R;
import se.dravedex.hammarby.views.tableview.NZTableViewActivity.RowTemplateData;
import se.dravedex.hammarby.views.tableview.NZTableViewFactory.ItemLookup;
import se.dravedex.utils.NZUtils;

public class NZTableViewRowAdapter extends BaseAdapter {
	
	/**
	 * Together with the reverse map this keeps one (image URL, position) pair per view, so a
	 * finished download finds its row only if the view was not reused for another row in the
	 * meantime.
	 */
	private Map<Pair<URL,Integer>, View> m_viewMap;
	private Map<View, Pair<URL,Integer>> m_viewMapReverse;
	private List<RowTemplateData> m_list;
	private NZTableViewFactory m_factory;
	private Handler m_handler;
	
	
	/**
	 * Constructor that initiates the adapter.
	 */
	public NZTableViewRowAdapter( NZTableViewFactory factory ) {
		
		super();
		m_factory = factory;
		m_handler = new Handler();
	}

	
	/**
	 * Set the data source
	 * 
	 * @param list	data source
	 */
	public void setItemCursor( final List<RowTemplateData> list ) {
		
		// Fresh maps drop all pending bindings; downloads still running for the old list find no
		// view and do nothing.
		m_list = list;
		m_viewMap = new HashMap<Pair<URL,Integer>, View>();
		m_viewMapReverse = new HashMap<View, Pair<URL,Integer>>();
		notifyDataSetChanged();
	}

	
	/**
	 * Get amount of items in data source
	 * 
	 * @return number of items
	 */
	@Override
	public int getCount() {

		// return number of items from list if any
		return m_list != null ? m_list.size() : 0;
	}

	
	/**
	 * Get item
	 *
	 * @return item at certain position
	 */
	@Override
	public Object getItem(int position) {
		
		// return item at certain position if list not null
		return m_list != null ? m_list.get( position ) : null;
	}

	
	/**
	 * Return the argument position as id
	 * 
	 * @return position
	 */
	@Override
	public long getItemId(int position) {

		// just return position
		return position;
	}

	
	/**
	 * Get view for item at specified position
	 * 
	 * @return view with the data item added
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// create a new view if none is reused
		if ( convertView == null ) {
			convertView = m_factory.createRow();
		}
		
		// load lookup items
		final ItemLookup items = (ItemLookup) convertView.getTag();
		// If setItemCursor was never called, m_list is null here, but getCount returns 0 then, so
		// the list asks for no rows.
		RowTemplateData row = m_list.get( position );

		final URL backgroundImage = row.imageContent;
		
		// The view was reused: unbind its old pair, unless the pair is already bound to a newer view,
		// so a late download for the earlier row cannot draw into it.
		if ( m_viewMapReverse.containsKey( convertView ) ) {

			if ( m_viewMap.get( m_viewMapReverse.get( convertView ) ) == convertView )
				m_viewMap.remove( m_viewMapReverse.get( convertView ) );
			m_viewMapReverse.remove( convertView );
		}
		
		// set table row icon
		if ( backgroundImage != null ) {
			
			try {
				
				// Any failure, including a cache miss, is handled by the catch below, which starts
				// the download.
				ByteBuffer resource = NZResourceCache.cache().getResourceFromVolatileCache( backgroundImage );
				final Bitmap image = BitmapFactory.decodeByteArray( resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions() );
				items.image.setImageBitmap( image );
				items.image.setVisibility( View.VISIBLE );
				items.progress.setVisibility( View.GONE );
				((Buffer) resource).clear();
				
			} catch ( Exception e ) {

				// clear the image until it is downloaded
				items.image.setImageBitmap( null );
				items.image.setVisibility( View.VISIBLE );
				
				// add loading indicator to the view
				items.progress.setVisibility( View.VISIBLE );
				
				Pair<URL,Integer> key = Pair.create( backgroundImage, position );
				


				m_viewMapReverse.put( convertView, key );
				m_viewMap.put( key, convertView );
				

				// start downloading the multimedia content
				new Thread( new Runnable() {
					@Override
					public void run() {

						NZResourceDownloadManager.manager().enqueueDownload( backgroundImage, new NZResourceDownloadListener() {

							@Override
							public void onDownloadFailure( Exception ex ) {

								m_handler.post( new Runnable() {
									
									@Override
									public void run() {

										// set the image content to the item that contain this background image
										View view = m_viewMap.get( Pair.create( backgroundImage, position ) );
										if ( view != null ) {

											ItemLookup items = (ItemLookup) view.getTag();
										
											items.image.setImageResource( R.drawable.default_image );

											// remove loading indicator from the view
											items.progress.setVisibility( View.GONE );
										}

									}
								} );
							}

							@Override
							public void onDownloadFinish( URL resourceURL, ByteBuffer resource ) {

								try {
									final Bitmap image = BitmapFactory.decodeByteArray( resource.array(), 0, resource.limit(), NZUtils.getBitmapOptions() );
										m_handler.post( new Runnable() {
											
											@Override
											public void run() {

												// set the image content to the item that contain this background image
												View view = m_viewMap.get( Pair.create( resourceURL, position ) );
												if ( view != null ) {

													ItemLookup items = (ItemLookup) view.getTag();

													items.image.setImageBitmap( image );
									
													// remove loading indicator from the view
													items.progress.setVisibility( View.GONE );

												} else {
													
													// No row waits for this bitmap any more, so it is
													// released at once.
													image.recycle();
												}

											}
										} );
									
								} catch ( Exception e ) {

									e.printStackTrace();
								}
							}
						});

					}
				}).start();

			}
			
		} else {

			// clear the image content
			if ( row.imageContentString != null && row.imageContentString.length() > 0 ) {

				items.image.setImageResource( R.drawable.default_image );
				items.image.setVisibility( View.VISIBLE );

			} else {

				items.image.setVisibility( View.GONE );
				items.image.setImageBitmap( null );
			}

			// remove loading indicator from the view
			items.progress.setVisibility( View.GONE );
		}

		// set content text
		String title = row.content;
		if ( title != null && title.length() > 0 ) {

			items.content.setText( title );
			items.content.setVisibility( View.VISIBLE );
		
		} else {

			items.content.setText( "" );
			items.content.setVisibility( View.GONE );
		}

		// set sub content text
		String description = row.subContent;
		if ( description != null && description.length() > 0 ) {

			// With a subtitle the title sits at the bottom of its area; without one it is
			// centered.
			items.content.setGravity( Gravity.BOTTOM );
			items.subcontent.setText( description );
			items.subcontent.setVisibility( View.VISIBLE );
		
		} else {

			items.content.setGravity( Gravity.CENTER_VERTICAL );
			items.subcontent.setText( "" );
			items.subcontent.setVisibility( View.GONE );
		}

		boolean isTop = position == 0;
		// A single row list is both top and bottom and takes the final branch, the one row
		// background.
		boolean isBottom = position == getCount() - 1;

		if ( !isTop && !isBottom ) {

			// A new drawable is built on every bind, as drawables hold state and cannot be shared
			// across views.
			convertView.setBackgroundDrawable( m_factory.getMiddleRowBackground() );

		} else if ( !isTop && isBottom ) {

			convertView.setBackgroundDrawable( m_factory.getBottomRowBackground() );

		} else if ( isTop && !isBottom ) {

			convertView.setBackgroundDrawable( m_factory.getTopRowBackground() );

		} else {

			convertView.setBackgroundDrawable( m_factory.getOneRowBackground() );
		}

		// return view
		return convertView;
	}
}
