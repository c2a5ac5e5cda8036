/*
 * Holds the fields shared by every view description read from XML: view, template and data
 * identifiers, a title, and the Activity class that displays the view. Subclasses add their own
 * fields. The getters and setters store and return values unchanged, and each field stays null
 * until its setter runs.
 */
package se.dravedex.hammarby.views;

import android.app.Activity;

import se.dravedex.core.builders.NZXmlMetadata;

public abstract class NZViewXmlMetadata extends NZXmlMetadata {

    private String m_viewId;
    private String m_templateId;
    private String m_title;
    private String m_dataId;
    private Class<? extends Activity> m_activityClass;

    public String getViewId(){
        return m_viewId;
    }
    public void setViewId(String viewId){
        m_viewId = viewId;
    }
    public String getTemplateId(){
        return m_templateId;
    }
    public void setTemplateId(String templateId){
        m_templateId = templateId;
    }
    public String getDataId(){
        return m_dataId;
    }
    public void setDataId(String dataId){
        m_dataId = dataId;
    }
    public String getTitle(){
        return m_title;
    }
    public void setTitle(String title){
        m_title = title;
    }
    public Class<? extends Activity> getActivityClass(){
        return m_activityClass;
    }
    public void setActivityClass(Class<? extends Activity> aClass){
        m_activityClass = aClass;
    }
}
