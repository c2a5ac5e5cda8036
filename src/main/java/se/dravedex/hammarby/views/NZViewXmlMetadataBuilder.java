/*
 * Wires the four XML children shared by all view descriptions (id_view, title, id_template and
 * id_data) to abstract setters, so each subclass decides which metadata object receives the text.
 * configureParentElementForNode must run before parsing starts. The listeners then fire as each
 * closing tag is reached and pass on the element's text body.
 */
package se.dravedex.hammarby.views;

import android.sax.Element;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadataBuilder;

public abstract class NZViewXmlMetadataBuilder extends NZXmlMetadataBuilder {

    public static final String kViewIdNode = "id_view";
    public static final String kTitleNode = "title";
    public static final String kTemplateIdNode = "id_template";
    public static final String kDataIdNode = "id_data";

    /**
     * Called from the parse listeners with the raw element text. Implementations store it on the
     * object currently being built, and nothing here trims or checks it.
     */
    protected abstract void setMetadataViewId(String id);
    protected abstract void setMetadataTitle(String title);
    protected abstract void setMetadataTemplateId(String id);
    protected abstract void setMetadataDataId(String id);

    /**
     * Subclasses call this through super and then register their own children on the same root, so
     * their direct child names must differ from these four.
     */
    @Override
    public void configureParentElementForNode(Element root, String root_name){

        // Create standard group for views
        Element viewIdElement = root.getChild(kViewIdNode);
        viewIdElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                setMetadataViewId(body);
            }
        });
        Element titleElement = root.getChild(kTitleNode);
        titleElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                setMetadataTitle(body);
            }
        });
        Element templateIdElement = root.getChild(kTemplateIdNode);
        templateIdElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                setMetadataTemplateId(body);
            }
        });
        Element dataIdElement = root.getChild(kDataIdNode);
        dataIdElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                setMetadataDataId(body);
            }
        });
    }

}
