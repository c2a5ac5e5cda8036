/*
 * Holds one map annotation read from XML: its position in degrees, a title and subtitle, and
 * target and action ID strings. Coordinates are 0.0 and strings null until their setters run.
 */
package se.dravedex.hammarby.views.mapview;

import se.dravedex.core.builders.NZXmlMetadata;

public class NZMapViewAnnotationXmlMetadata extends NZXmlMetadata {

    private float m_longitude;
    private float m_latitude;
    private String m_title;
    private String m_subtitle;
    private String m_target;
    private String m_actionId;

    public NZMapViewAnnotationXmlMetadata(){ }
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
    public String getTitle(){
        return m_title;
    }
    public void setTitle(String title){
        m_title = title;
    }
    public String getSubtitle(){
        return m_subtitle;
    }
    public void setSubtitle(String subtitle){
        m_subtitle = subtitle;
    }
    public String getTarget(){
        return m_target;
    }
    public void setTarget(String target){
        m_target = target;
    }
    public String getActionId(){
        return m_actionId;
    }
    public void setActionId(String actionId){
        m_actionId = actionId;
    }
    /**
     * Returns the same fixed string for every instance, so it names the kind of metadata rather
     * than one annotation.
     */
    public String getID(){
        return "map_view_annotation";
    }
}
