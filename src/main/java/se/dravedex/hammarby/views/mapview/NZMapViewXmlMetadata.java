/*
 * Describes one map view: the center position and view width and height, all as float degrees, and
 * the list of annotations to pin on the map. The constructor links the description to
 * NZMapViewActivity as its display class.
 */
package se.dravedex.hammarby.views.mapview;

import java.util.ArrayList;
import java.util.List;

import se.dravedex.hammarby.views.NZViewXmlMetadata;

public class NZMapViewXmlMetadata extends NZViewXmlMetadata {

    private List<NZMapViewAnnotationXmlMetadata> m_annotationXmlMetadataGroup;
    private float m_longitude;
    private float m_latitude;
    private float m_viewWidth;
    private float m_viewHeight;

    public NZMapViewXmlMetadata(){
        super();
        m_annotationXmlMetadataGroup = new ArrayList<NZMapViewAnnotationXmlMetadata>();
        setActivityClass(NZMapViewActivity.class);
    }
    /**
     * Returns the live list, so a caller's changes alter this object.
     */
    public List<NZMapViewAnnotationXmlMetadata> getAnnotationXmlMetadataGroup(){
        return m_annotationXmlMetadataGroup;
    }

    /**
     * Package-private, so only code in this package, such as the map builder, can append
     * annotations while parsing.
     */
    void addAnnotation(NZMapViewAnnotationXmlMetadata annotation){
        m_annotationXmlMetadataGroup.add(annotation);
    }
    public float getLongitude(){
        return m_longitude;
    }
    public void setLongitude(float longitude){
        m_longitude = longitude;
    }
    public float getLatitude(){
        return m_latitude;
    }
    public void setLatitude(float latitude){
        m_latitude = latitude;
    }
    public float getViewWidth(){
        return m_viewWidth;
    }
    public void setViewWidth(float width){
        m_viewWidth = width;
    }
    public float getViewHeight(){
        return m_viewHeight;
    }
    public void setViewHeight(float height){
        m_viewHeight = height;
    }
    public String getID(){
        return "map_view";
    }
}
