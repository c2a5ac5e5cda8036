/*
 * Configures an android.sax parse for one mapview element. It fills an NZMapViewXmlMetadata with
 * the shared view fields (through the parent builder), the map's center and size, and its list of
 * annotations. Annotation fields gather in a separate current annotation, which is added to the
 * metadata and replaced when its closing tag arrives. After a whole mapview element, the caller
 * reads getMetadata and then calls prepareMetadataForNextItem, so the next element starts from a
 * new object. Numbers that fail to parse become 0.0 instead of stopping the parse.
 */
package se.dravedex.hammarby.views.mapview;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.hammarby.views.NZViewXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZMapViewXmlMetadataBuilder extends NZViewXmlMetadataBuilder {

    public static final String kMapLongitudeNode = "longitude";
    public static final String kMapLatitudeNode = "latitude";
    public static final String kMapViewWidthNode = "view_width";
    public static final String kMapViewHeightNode = "view_height";
    public static final String kAnnotationsNode = "annotations";
    public static final String kAnnotationNode = "annotation";
    public static final String kAnnotationTitleNode = "title";
    public static final String kAnnotationSubtitleNode = "subtitle";
    public static final String kAnnotationTargetNode = "target";
    public static final String kAnnotationActionNode = "id_action";
    /**
     * Latitude, longitude and title names repeat between the map and annotation constants but are
     * registered on different parent elements, so a root latitude and an annotation latitude reach
     * different listeners.
     */
    public static final String kAnnotationLatitudeNode = "latitude";
    public static final String kAnnotationLongitudeNode = "longitude";

    /**
     * Replaced by configureParentElementForNode and prepareMetadataForNextItem. Each listener and
     * setter writes to whatever object this holds when its tag closes.
     */
    private NZMapViewXmlMetadata m_metadata;
    /**
     * Created up front so the first annotation's fields have somewhere to go; after each
     * annotation closes, it is swapped for a new object.
     */
    private NZMapViewAnnotationXmlMetadata m_currentAnnotation = new NZMapViewAnnotationXmlMetadata();

    @Override
    public void configureParentElementForNode(Element root, String root_name){

        NZUtils.log("Configuring parser for map view...");
        // Created before any listener can fire, so the parent's setter callbacks and the listeners
        // below always have an object to write to.
        m_metadata = new NZMapViewXmlMetadata();

        // The parent registers id_view, title, id_template and id_data on the same root, and its
        // callbacks come back to the setMetadata overrides below.
        super.configureParentElementForNode(root, root_name);

        Element mapLatitudeElement = root.getChild(kMapLatitudeNode);
        mapLatitudeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                float value;
                // Text such as 12.5 parses to 12.5f. Anything unparsable, including a null body,
                // lands in the catch and stores 0.0, so one bad value does not stop the rest of
                // the file.
                try {
                    value = Float.parseFloat(body);
                    m_metadata.setLatitude(value);
                }
                catch (Exception ex){
                    m_metadata.setLatitude(0.0f);
                }

                // The log reads back the stored value, so it shows 0.000000 after a failed parse.
                NZUtils.log(String.format("Map view latitude %f parsed", m_metadata.getLatitude()));
            }
        });
        Element mapLongitudeElement = root.getChild(kMapLongitudeNode);
        mapLongitudeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                float value;
                try {
                    value = Float.parseFloat(body);
                    m_metadata.setLongitude(value);
                }
                catch (Exception ex){
                    m_metadata.setLongitude(0.0f);
                }

                NZUtils.log(String.format("Map view longitude %f parsed", m_metadata.getLongitude()));
            }
        });
        // Height and width follow the same parse-or-zero rule as the center.
        Element mapViewHeightNode = root.getChild(kMapViewHeightNode);
        mapViewHeightNode.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                float value;
                try {
                    value = Float.parseFloat(body);
                    m_metadata.setViewHeight(value);
                }
                catch (Exception ex){
                    m_metadata.setViewHeight(0.0f);
                }

                NZUtils.log(String.format("Map view height %f parsed", m_metadata.getViewHeight()));
            }
        });
        Element mapViewWidthNode = root.getChild(kMapViewWidthNode);
        mapViewWidthNode.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                float value;
                try {
                    value = Float.parseFloat(body);
                    m_metadata.setViewWidth(value);
                }
                catch (Exception ex){
                    m_metadata.setViewWidth(0.0f);
                }

                NZUtils.log(String.format("Map view width %f parsed", m_metadata.getViewWidth()));
            }
        });

        // Annotations
        Element annotationsElement = root.getChild(kAnnotationsNode);
        // The annotation element is looked up under annotations, so only annotation tags nested
        // there reach these listeners; an annotation placed directly under the root is not
        // matched.
        Element annotationElement = annotationsElement.getChild(kAnnotationNode);
        configureInfoElementsForAnnotationElement(annotationElement);

        annotationElement.setEndElementListener(new EndElementListener(){
            public void end() {
                // The annotation's children have already written into m_currentAnnotation by now,
                // since their closing tags come first. Replacing it right after the add keeps the
                // stored annotation from being overwritten by the next one.
                m_metadata.addAnnotation(m_currentAnnotation);
                m_currentAnnotation = new NZMapViewAnnotationXmlMetadata();
            }
        });
    }

    /**
     * Registers the six annotation fields on the given element, each writing into whatever
     * m_currentAnnotation holds when its tag closes. Text fields are stored as given, and
     * coordinates use the same 0.0 fallback as the map center.
     */
    private void configureInfoElementsForAnnotationElement(Element annotationElement){

        Element targetElement = annotationElement.getChild(kAnnotationTargetNode);
        targetElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_currentAnnotation.setTarget(body);
                NZUtils.log(String.format("Map view annotation target parsed: %s", m_currentAnnotation.getTarget()));
            }
        });

        Element actionIdElement = annotationElement.getChild(kAnnotationActionNode);
        actionIdElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_currentAnnotation.setActionId(body);
                NZUtils.log(String.format("Map view annotation action parsed: %s", m_currentAnnotation.getActionId()));
            }
        });

        Element latitudeElement = annotationElement.getChild(kAnnotationLatitudeNode);
        latitudeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                float value;
                try {
                    // A value written with a comma, such as 12,5, throws here and is stored as
                    // 0.0.
                    value = Float.parseFloat(body);
                    m_currentAnnotation.setLatitude(value);
                }
                catch (Exception ex){
                    m_currentAnnotation.setLatitude(0.0f);
                }

                NZUtils.log(String.format("Map view annotation latitude %f parsed", m_currentAnnotation.getLatitude()));
            }
        });

        Element longitudeElement = annotationElement.getChild(kAnnotationLongitudeNode);
        longitudeElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                float value;
                try {
                    value = Float.parseFloat(body);
                    m_currentAnnotation.setLongitude(value);
                }
                catch (Exception ex){
                    m_currentAnnotation.setLongitude(0.0f);
                }

                NZUtils.log(String.format("Map view annotation longitude %f parsed", m_currentAnnotation.getLongitude()));
            }
        });

        Element titleElement = annotationElement.getChild(kAnnotationTitleNode);
        titleElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_currentAnnotation.setTitle(body);
                NZUtils.log(String.format("Map view annotation title parsed: %s", m_currentAnnotation.getTitle()));
            }
        });
        Element subtitleElement = annotationElement.getChild(kAnnotationSubtitleNode);
        subtitleElement.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                m_currentAnnotation.setSubtitle(body);
                NZUtils.log(String.format("Map view annotation subtitle parsed: %s", m_currentAnnotation.getSubtitle()));
            }
        });
    }

    /**
     * These four overrides receive the parent's shared fields and write them to m_metadata, so
     * they rely on configureParentElementForNode having created it.
     */
    @Override
    protected void setMetadataTemplateId(String id){
        m_metadata.setTemplateId(id);
    }

    @Override
    protected void setMetadataTitle(String title){
        m_metadata.setTitle(title);
    }

    @Override
    protected void setMetadataViewId(String id){
        m_metadata.setViewId(id);
    }

    @Override
    protected void setMetadataDataId(String id){
        m_metadata.setDataId(id);
    }

    @Override
    public NZXmlMetadata getMetadata(){
        return m_metadata;
    }

    /**
     * After this, the object returned earlier by getMetadata is no longer written to, so the
     * caller may keep it.
     */
    public void prepareMetadataForNextItem() {
        m_metadata = new NZMapViewXmlMetadata();
    }
}
