/*
 * Wires Android SAX listeners under the root element so that the tab bar's tint, its alignment and
 * every tab inside tabs/tab fill one NZTabBarXmlMetadata. The per-tab listeners all write into
 * m_currentTab, a working object they share. When a tab element closes, that object is appended to
 * the tab list and replaced with a fresh one, so the next tab starts empty. All listeners must be
 * registered before the parse runs, because they only act as elements end.
 */
package se.dravedex.hammarby.tabbar;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUtils;

public class NZTabBarXmlMetadataBuilder extends NZXmlMetadataBuilder {

	public static final String kTabBarTintNode = "tabbar_tint";
	public static final String kTabBarAlignNode = "tabbar_align";

	public static final String kTabsNode = "tabs";

	public static final String kTabNode = "tab";

	public static final String kTabIconNode = "icon";
	public static final String kTabIconColorTopNode = "tab_iconcolortop";
	public static final String kTabIconColorTopSelectedNode = "tab_iconcolortopselected";
	public static final String kTabIconColorBottomNode = "tab_iconcolorbottom";
	public static final String kTabIconColorBottomSelectedNode = "tab_iconcolorbottomselected";
	public static final String kTabTextColorNode = "tab_textcolor";
	public static final String kTabTextColorSelectedNode = "tab_textcolorselected";
	public static final String kTabBackgroundColorNode = "tab_backgroundcolor";
	public static final String kTabBackgroundColorSelectedNode = "tab_backgroundcolorselected";
	public static final String kTabShadowColorNode = "tab_shadowcolor";
	public static final String kTabShadowColorSelectedNode = "tab_shadowcolorselected";
	public static final String kTabTitleNode = "title";
	public static final String kTabTargetNode = "target";

	//Metadata object that will get populated with data from the xml document
	private NZTabBarXmlMetadata m_tabBarXmlMetadata = new NZTabBarXmlMetadata();

	//Help object that will aid the population of the tablist
	private NZTabBarTabXmlMetadata m_currentTab = new NZTabBarTabXmlMetadata();


	/**
	 * Returns the same instance every time. Parsing twice with one builder would append the second
	 * document's tabs to the first list.
	 */
	@Override
	public NZXmlMetadata getMetadata() {
		return m_tabBarXmlMetadata;
	}

	@Override
	public void configureParentElementForNode(Element rootElement, String parentNodeName) {

		NZUtils.log("Configuring parser for the tab bar...");

		Element tabBarTintElement = rootElement.getChild(kTabBarTintNode);

		tabBarTintElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The trimmed text is converted to a color int by NZUIUtils, but the log shows the
				// raw body. If the element is absent, the tint keeps the int default of 0.
				m_tabBarXmlMetadata.setTabBarTint(body.trim());
				NZUtils.log(String.format("Tab bar tint color '%s' parsed.", body));
			}
		});

		Element tabBarAlignElement = rootElement.getChild(kTabBarAlignNode);

		tabBarAlignElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				// The comparison is case-sensitive against the enum name, and anything else falls
				// back to BOTTOM. For example, " TOP\n" trims to "TOP" and gives TOP, while "top"
				// or an empty body gives BOTTOM.
				if (body.trim().equals(NZTabBarXmlMetadata.Align.TOP.toString())) {
					m_tabBarXmlMetadata.setTabBarAlign(NZTabBarXmlMetadata.Align.TOP);
				
				} else {
					m_tabBarXmlMetadata.setTabBarAlign(NZTabBarXmlMetadata.Align.BOTTOM);
				}

				NZUtils.log(String.format("Tab bar align '%s' parsed.", body));
			}
		});

		// getChild returns one Element that matches every repeated tab under tabs. One set of
		// listeners therefore serves all tabs and reads m_currentTab when each event fires.
		Element tabElement = rootElement.getChild(kTabsNode).getChild(kTabNode);

		configureInfoElementsForTabElement(tabElement);
		configureColorElementsForTabElement(tabElement);

		tabElement.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				// Child text events arrive before their parent's end event, so the tab is complete
				// when it is added. A new object is then created rather than the old one cleared,
				// because the list keeps the reference and reusing it would make every entry the
				// same tab.
				m_tabBarXmlMetadata.addTab(m_currentTab);
				m_currentTab = new NZTabBarTabXmlMetadata();
			}
		});
	}

	/**
	 * Handles the non-color children of a tab: the icon URL, the title and the target. Each trims
	 * the body and writes it into the current tab.
	 */
	private void configureInfoElementsForTabElement(Element tabElement) {

		Element iconElement = tabElement.getChild(kTabIconNode);

		iconElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				try {
					// setIconURL also passes the URL to registerEssentialResource. A malformed URL
					// is wrapped unchecked, because the listener cannot throw checked exceptions,
					// and that aborts the parse.
					m_currentTab.setIconURL(body.trim());
					NZUtils.log(String.format("Tab icon @ URL '%s' parsed.", m_currentTab.getIconURL().toString()));
				} catch (MalformedURLException e) {
					throw new RuntimeException(e);
				}
			}
		});

		Element tabTitleElement = tabElement.getChild(kTabTitleNode);

		tabTitleElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setTitle(body.trim());
				NZUtils.log(String.format("Tab title '%s' parsed.", body));
			}
		});

		Element tabTargetElement = tabElement.getChild(kTabTargetNode);

		tabTargetElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setTarget(body.trim());
				NZUtils.log(String.format("Tab target '%s' parsed.", body));
			}
		});
	}

	/**
	 * Registers ten color listeners, a plain and a selected variant for each of icon top, icon
	 * bottom, text, background and shadow. Each trims the body and lets the setter convert it to
	 * an int through NZUIUtils. A color element missing from a tab leaves that field at 0.
	 */
	private void configureColorElementsForTabElement(Element tabElement) {

		Element tabIconColorTopElement = tabElement.getChild(kTabIconColorTopNode);

		tabIconColorTopElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setIconColorTop(body.trim());
				NZUtils.log(String.format("Tab icon color top '%s' parsed.", body));
			}
		});

		Element tabIconColorBottomElement = tabElement.getChild(kTabIconColorBottomNode);

		tabIconColorBottomElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setIconColorBottom(body.trim());
				NZUtils.log(String.format("Tab icon color bottom '%s' parsed.", body));
			}
		});

		Element tabIconColorTopSelectedElement = tabElement.getChild(kTabIconColorTopSelectedNode);

		tabIconColorTopSelectedElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setIconColorTopSelected(body.trim());
				NZUtils.log(String.format("Tab icon color top selected '%s' parsed.", body));
			}
		});

		Element tabIconColorBottomSelectedElement = tabElement.getChild(kTabIconColorBottomSelectedNode);

		tabIconColorBottomSelectedElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setIconColorBottomSelected(body.trim());
				NZUtils.log(String.format("Tab icon color bottom selected '%s' parsed.", body));
			}
		});

		Element tabTextColorElement = tabElement.getChild(kTabTextColorNode);

		tabTextColorElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setTextColor(body.trim());
				NZUtils.log(String.format("Tab text color '%s' parsed.", body));
			}
		});

		Element tabTextColorSelectedElement = tabElement.getChild(kTabTextColorSelectedNode);

		tabTextColorSelectedElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setTextColorSelected(body.trim());
				NZUtils.log(String.format("Tab text color selected '%s' parsed.", body));
			}
		});

		Element tabBackgroundColorElement = tabElement.getChild(kTabBackgroundColorNode);

		tabBackgroundColorElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setBackgroundColor(body.trim());
				NZUtils.log(String.format("Tab background color '%s' parsed.", body));
			}
		});

		Element tabBackgroundColorSelectedElement = tabElement.getChild(kTabBackgroundColorSelectedNode);

		tabBackgroundColorSelectedElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setBackgroundColorSelected(body.trim());
				NZUtils.log(String.format("Tab background color selected '%s' parsed.", body));
			}
		});

		Element tabShadowColorElement = tabElement.getChild(kTabShadowColorNode);

		tabShadowColorElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setShadowColor(body.trim());
				NZUtils.log(String.format("Tab shadow color '%s' parsed.", body));
			}
		});

		Element tabShadowColorSelectedElement = tabElement.getChild(kTabShadowColorSelectedNode);

		tabShadowColorSelectedElement.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				m_currentTab.setShadowColorSelected(body.trim());
				NZUtils.log(String.format("Tab shadow color selected '%s' parsed.", body));
			}
		});
	}

	/**
	 * Per-tab reset already happens in the tab end listener, so there is nothing to do between
	 * items.
	 */
	@Override
	public void prepareMetadataForNextItem() {
		// nothing to prepare here
	}
}
