/*
 * Parses an XML stream whose root element is "dravedex" with Android's SAX element tree. Before
 * anything is read, startParsing hands each of the seven known child elements to the delegate,
 * together with its node name, so the delegate can attach its own listeners. Xml.parse then reads
 * the stream as UTF-8 and fires those listeners. The stream is closed and dropped whether or not
 * parsing throws, and the delegate hears parsingCompleted only after a parse that did not throw.
 */
package se.dravedex.core.xml;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.xml.sax.SAXException;

import se.dravedex.utils.NZUtils;

public class NZXmlParser {
    // Constants for the different nodes
	public static final String kNZRootNode = "dravedex";
	/**
	 * Each of these names is looked up as a direct child of the root in startParsing and passed to
	 * the delegate as the nodeName for that element.
	 */
	public static final String kNZMainNode = "main";
	public static final String kNZTabBarNode = "tabbar";
	public static final String kNZDataNode = "data";
	public static final String kNZTemplatesNode = "templates";
	public static final String kNZViewsNode = "views";
	public static final String kNZModulesNode = "modules";
    public static final String kNZActionsNode = "actions";
    
    private NZXmlParserDelegate m_delegate;
    /**
     * The parser owns this stream; startParsing closes it and sets it to null, so a second call
     * has no stream to read.
     */
    private InputStream m_inputStream;
    
    /**
     * Only stores its arguments; nothing is read until startParsing.
     */
    public NZXmlParser(InputStream in_inputStream, NZXmlParserDelegate in_delegate) throws MalformedURLException {
    	this.m_inputStream = in_inputStream;
        this.m_delegate = in_delegate;
    }

    public void startParsing() throws IOException, SAXException, UnknownHostException {
    	NZUtils.log("XML parsing started...");
        RootElement root = new RootElement(NZXmlParser.kNZRootNode);

        Element element = root.getChild(NZXmlParser.kNZMainNode);
        // The delegate has to attach its listeners now, before Xml.parse below, because the
        // content handler reports events only to listeners already set on the element tree.
        m_delegate.configureElementForNode(element, NZXmlParser.kNZMainNode);

        element = root.getChild(NZXmlParser.kNZTabBarNode);
        m_delegate.configureElementForNode(element, NZXmlParser.kNZTabBarNode);

        element = root.getChild(NZXmlParser.kNZDataNode);
        m_delegate.configureElementForNode(element, NZXmlParser.kNZDataNode);

        element = root.getChild(NZXmlParser.kNZTemplatesNode);
        m_delegate.configureElementForNode(element, NZXmlParser.kNZTemplatesNode);

        element = root.getChild(NZXmlParser.kNZViewsNode);
        m_delegate.configureElementForNode(element, NZXmlParser.kNZViewsNode);

        element = root.getChild(NZXmlParser.kNZModulesNode);
        m_delegate.configureElementForNode(element, NZXmlParser.kNZModulesNode);

        element = root.getChild(NZXmlParser.kNZActionsNode);
        m_delegate.configureElementForNode(element, NZXmlParser.kNZActionsNode);

        try {
            Xml.parse(this.m_inputStream, Xml.Encoding.UTF_8, root.getContentHandler());
        } finally {
            // Close errors are ignored, so they never replace an exception thrown by the parse.
            try { this.m_inputStream.close(); } catch (Exception e) { }
            this.m_inputStream = null;
        }
        // Skipped when parsing throws, so the delegate sees either this call or the exception,
        // never both.
        m_delegate.parsingCompleted();
    }
}
