/*
 * Abstract metadata for a data source that adds only the URL its data comes from, set while
 * parsing.
 */
package se.dravedex.core.data;

import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

public abstract class NZDataXmlMetadata extends NZXmlMetadata {
    
    URL m_dataURL;
    
    
    public URL getDataURL () {
        return m_dataURL;
    }
    
    
    public void setDataURL (URL url) {
        m_dataURL = url;
    }
    
}
