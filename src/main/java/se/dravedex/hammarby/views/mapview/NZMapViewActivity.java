/*
 * Shows one map view described by parsed metadata. It looks up the metadata by the view_id intent
 * extra, centers and zooms the map from it, and places a pin for each annotation; tapping a pin
 * opens a dialog with its title and subtitle. The map's center and zoom are saved in onCreate and
 * again by pauseView, and refreshView moves the map back to the last saved position, so the two
 * work as a save and restore pair.
 */
package se.dravedex.hammarby.views.mapview;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

import se.dravedex.core.builders.NZAppBuilder;
import se.dravedex.hammarby.NZChildDestroyListener;
import se.dravedex.hammarby.NZChildFramework;
import se.dravedex.hammarby.NZChildPausedListener;
import se.dravedex.hammarby.NZInitializerActivity;
import se.dravedex.hammarby.R;

public class NZMapViewActivity extends MapActivity implements NZChildFramework, NZChildPausedListener, NZChildDestroyListener {

    private NZMapViewXmlMetadata m_metadata;
    private MapView m_mapView;
    private List<Overlay> m_mapOverlays;
    private BasicOverlay m_itemizedOverlay;
    private GeoPoint m_lastCenter;
    private int m_lastZoom;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NZAppBuilder builder = NZInitializerActivity.getBuilder();
        String viewId = this.getIntent().getStringExtra("view_id");
        // The view_id extra selects which parsed description to show, and the cast requires it to
        // be a map view description.
        m_metadata = (NZMapViewXmlMetadata)builder.getViewMetadata(viewId);

        setContentView(R.layout.mapview_main);

        setTitle(m_metadata.getTitle());

        m_mapView = (MapView)findViewById(R.id.mapview);

        m_mapView.displayZoomControls(true);
        m_mapView.setEnabled(true);
        m_mapView.setClickable(true);
        MapController mapController = m_mapView.getController();
        // GeoPoint takes integer microdegrees, so degrees are scaled by a million. For example, a
        // latitude of 12.5 becomes 12500000, and the int cast drops any fraction left after
        // scaling.
        GeoPoint center = new GeoPoint((int)(m_metadata.getLatitude() * 1E6f), (int)(m_metadata.getLongitude() * 1E6f));
        mapController.setCenter(center);
        // The stored width and height are converted to microdegrees the same way and passed as the
        // two spans the map should fit.
        mapController.zoomToSpan((int)(m_metadata.getViewWidth() * 1E6f), (int)(m_metadata.getViewHeight() * 1E6f));

        m_mapOverlays = m_mapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.pin_map);

        m_itemizedOverlay = new BasicOverlay(drawable);

        for(NZMapViewAnnotationXmlMetadata annotation : m_metadata.getAnnotationXmlMetadataGroup()){
            GeoPoint point = new GeoPoint((int)(annotation.getLatitude() * 1E6f), (int)(annotation.getLongitude() * 1E6f));
            OverlayItem overlayitem = new OverlayItem(point, annotation.getTitle(), annotation.getSubtitle());
            m_itemizedOverlay.addOverlay(overlayitem);
        }

        m_mapOverlays.add(m_itemizedOverlay);

        // Seeds the saved position, so a refreshView before any pauseView returns to the initial
        // center and zoom.
        m_lastCenter = m_mapView.getMapCenter();
        m_lastZoom = m_mapView.getZoomLevel();
    }

    @Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this answer; this map draws no route.
        return false;
    }

    public void refreshView(){
        m_mapView.getController().setCenter(m_lastCenter);
        m_mapView.getController().setZoom(m_lastZoom);
        m_mapView.invalidate();
    }

    public void pauseView(){
        m_lastCenter = m_mapView.getMapCenter();
        m_lastZoom = m_mapView.getZoomLevel();
    }

    public boolean shouldDestroy(){
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onBackPressed() {
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            // If the default back handling fails, just close the activity
            finish();
        }
    }

    /**
     * Adapts the pin list to ItemizedOverlay, which reads its items through size and createItem.
     */
    private class BasicOverlay extends ItemizedOverlay<OverlayItem> {

        private ArrayList<OverlayItem> m_overlays = new ArrayList<OverlayItem>();

        public BasicOverlay(Drawable defaultMarker) {
            // boundCenterBottom sets the marker's bounds so its bottom center sits on the item's
            // point.
            super(boundCenterBottom(defaultMarker));
        }

        public void addOverlay(OverlayItem overlay) {
            m_overlays.add(overlay);
            // ItemizedOverlay learns about new items only when populate runs, so it is called
            // after every add; without it, added pins would not be drawn.
            this.populate();
        }

        @Override
        protected OverlayItem createItem(int i) {
            return m_overlays.get(i);
        }

        @Override
        public int size() {
            return m_overlays.size();
        }

        @Override
        protected boolean onTap(int index) {
            // The index matches the list position because createItem returns items in list order.
            // The snippet holds the annotation's subtitle.
            OverlayItem item = m_overlays.get(index);
            AlertDialog.Builder dialog = new AlertDialog.Builder(NZMapViewActivity.this);
            dialog.setTitle(item.getTitle());
            dialog.setMessage(item.getSnippet());
            dialog.show();
            return true;
        }
    }
}
