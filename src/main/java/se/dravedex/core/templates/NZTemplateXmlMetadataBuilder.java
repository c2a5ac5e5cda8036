/*
 * Attaches android.sax end-text listeners to the child elements of one template element and turns
 * each child's text into a typed value on the NZTemplateXmlMetadata object held in m_metadata. The
 * constructor creates the first object. Once a template element has ended, the caller reads it
 * through getMetadata and then calls prepareMetadataForNextItem, so the next template's listeners
 * write into a new object. Plain text is stored as is, colors pass through
 * NZUIUtils.convertNZStringColortoColor, numbers are parsed as floats with 0 on failure, and
 * keywords map to enum constants with a fallback for unknown text.
 */
package se.dravedex.core.templates;

import android.sax.Element;
import android.sax.EndTextElementListener;

import java.net.MalformedURLException;

import se.dravedex.core.builders.NZXmlMetadata;
import se.dravedex.core.builders.NZXmlMetadataBuilder;
import se.dravedex.utils.NZUIUtils;
import se.dravedex.utils.NZUtils;

public class NZTemplateXmlMetadataBuilder extends NZXmlMetadataBuilder
{
	// Template settings
	public static final String kTemplateIDNode = "id_template";
	
	// Table row constants
	public static final String kTableRowContent = "tblr_content";
	public static final String kTableRowSubContent = "tblr_subcontent";
	public static final String kTableRowImageContent = "tblr_imagecontent";
	public static final String kTableRowTextColor = "tblr_textcolor";
	public static final String kTableRowTextColorSel = "tblr_textcolorselected";
	public static final String kTableRowSubColor = "tblr_subtextcolor";
	public static final String kTableRowSubColorSel = "tblr_subtextcolorselected";
	public static final String kTableRowBgColor = "tblr_bgcolor";
	public static final String kTableRowBgColorSel = "tblr_bgcolorselected";
	public static final String kTableRowCornerRadius = "tblr_cornerradius";
	public static final String kTableRowHeight = "tblr_height";
	public static final String kTableRowImgMaxWidth = "tblr_imagemaxwidth";
	public static final String kTableRowImgMaxHeight = "tblr_imagemaxheight";
	public static final String kTableRowImageWidth = "tblr_imagewidth";
	public static final String kTableRowImageHeight = "tblr_imageheight";
	public static final String kTableRowAccessory = "tblr_accessory";
	
	// Table constants
	public static final String kTableBgColor = "tbl_bgcolor";
	public static final String kTableBgImage = "tbl_bgimage";
	public static final String kTableStyle = "tbl_style";
	public static final String kTableHeaderTitle = "tbl_headertitle";
	public static final String kTableHeaderTitleAlign = "tbl_headertitlealign";
	public static final String kTableHeaderFontSize = "tbl_headerfontsize";
	public static final String kTableHeaderTextColor = "tbl_headertextcolor";
	public static final String kTableHeaderImage = "tbl_headerimage";
	public static final String kTableHeaderMarginTop = "tbl_headermargintop";
	public static final String kTableMarginTop = "tbl_margintop";
	public static final String kTableMarginBottom = "tbl_marginbottom";
	public static final String kTableAlignment = "tbl_alignment";
	
	/**
	 * Navigation bar settings, read from the same parent element as the table settings.
	 */
	public static final String kNavBgImage = "nav_bgimage";
	public static final String kNavBgRepeat = "nav_bgimagerepeat";
	public static final String kNavBgAlign = "nav_bgalign";
	public static final String kNavTextColor = "nav_textcolor";
	public static final String kNavTextShadowColor = "nav_textshadowcolor";
	public static final String kNavTint = "nav_tint";
	
	//	Private members
	private NZTemplateXmlMetadata m_metadata;
	
	/**
	 * Creating the first metadata object here means m_metadata is set before any listener fires;
	 * without it, the first listener to fire would throw a NullPointerException.
	 */
	public NZTemplateXmlMetadataBuilder()
	{
		super();
		this.prepareMetadataForNextItem();
	}
	
	/**
	 * Returns the live object that listeners are still filling, so it is complete only after the
	 * enclosing template element has ended.
	 */
	@Override
	public NZXmlMetadata getMetadata()
	{
		return m_metadata;
	}

	/**
	 * Must run before parsing starts, because android.sax matches elements only through listeners
	 * registered in advance. A child element that never appears leaves its setting at whatever
	 * value a new NZTemplateXmlMetadata starts with.
	 */
	@Override
	public void configureParentElementForNode(Element parentElement, String nodeName)
	{
		NZUtils.log("Configuring template metadata builder...");
		
		// Template ID node
		Element templateIdElement = parentElement.getChild(kTemplateIDNode);
		templateIdElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				m_metadata.setTemplateID(body);
		    }
		});
		
		// Table row content
		Element tableRowContentElement = parentElement.getChild(kTableRowContent);
		// The ID in the log is read when this element ends, so it reflects only what has been set
		// on the current object by then.
		tableRowContentElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				NZUtils.log(String.format("Table row content parsed for template ID '%s': %s", m_metadata.getID(), body));
				m_metadata.setTableRowContent(body);
		    }
		});
		
		// Table row sub content
		Element tableRowSubContentElement = parentElement.getChild(kTableRowSubContent);
		tableRowSubContentElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				NZUtils.log(String.format("Table row sub-content parsed for template ID '%s': %s", m_metadata.getID(), body));
				m_metadata.setTableRowSubContent(body);
		    }
		});
		
		// Table row image content
		Element tableRowImageContentElement = parentElement.getChild(kTableRowImageContent);
		tableRowImageContentElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				NZUtils.log(String.format("Table row image content parsed for template ID '%s': %s", m_metadata.getID(), body));
				m_metadata.setTableRowImageContent(body);
		    }
		});
		
		// The setter can throw MalformedURLException; it is caught and ignored, so a bad URL skips
		// this one setting while the rest of the template still parses.
		Element tableBgImageElement = parentElement.getChild(kTableBgImage);
		tableBgImageElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				try
				{
					m_metadata.setTableBgImage(body);
				} catch (MalformedURLException ex) {
				}
			}
		});
		
		// The color text is converted once at parse time, so the metadata holds an int and not the
		// original string.
		Element tableBgColorElement = parentElement.getChild(kTableBgColor);
		tableBgColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableBgColor(convertedColor);
			}
		});
		
		// contentEquals is an exact, case-sensitive comparison: "EDGED" gives Edged, while
		// "edged", "" or any other text gives Default.
		Element tableStyleElement = parentElement.getChild(kTableStyle);
		tableStyleElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				if (body.contentEquals("EDGED"))
				{
					m_metadata.setTableStyle(NZTemplateXmlMetadata.TableStyle.Edged);
				} else {
					m_metadata.setTableStyle(NZTemplateXmlMetadata.TableStyle.Default);
				}
			}
		});
		
		// Only the exact text "BOTTOM" selects Bottom; everything else, including "bottom", falls
		// back to Top.
		Element tableAlignmentElement = parentElement.getChild(kTableAlignment);
		tableAlignmentElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				if (body.contentEquals("BOTTOM"))
				{
					m_metadata.setTableAlignment(NZTemplateXmlMetadata.TableAlign.Bottom);
				} else {
					m_metadata.setTableAlignment(NZTemplateXmlMetadata.TableAlign.Top);
				}
			}
		});
		
		// Float.parseFloat trims surrounding whitespace, so " 12.5 " gives 12.5f, while "12px" or
		// "" throws NumberFormatException and the margin becomes 0f.
		Element tableMarginTopElement = parentElement.getChild(kTableMarginTop);
		tableMarginTopElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableMarginTop(convertedValue);
			}
		});
		
		// Parsed the same way as the top margin, with 0f as the fallback for text that is not a
		// number.
		Element tableMarginBottomElement = parentElement.getChild(kTableMarginBottom);
		tableMarginBottomElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableMarginBottom(convertedValue);
			}
		});
		
		// Table header title
		Element tableHeaderTitleElement = parentElement.getChild(kTableHeaderTitle);
		tableHeaderTitleElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				m_metadata.setTableHeaderTitle(body);
			}
		});
		
		// Table header align 
		Element tableHeaderAlignElement = parentElement.getChild(kTableHeaderTitleAlign);
		// "CENTER" gives Center and "RIGHT" gives Right; any other text, including "LEFT" or
		// lowercase "center", gives Left.
		tableHeaderAlignElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				if (body.contentEquals("CENTER"))
				{
					m_metadata.setTableHeaderTitleAlign(NZTemplateXmlMetadata.TableHeaderTitleAlign.Center);
				} else if (body.contentEquals("RIGHT"))
				{
					m_metadata.setTableHeaderTitleAlign(NZTemplateXmlMetadata.TableHeaderTitleAlign.Right);
				} else {
					m_metadata.setTableHeaderTitleAlign(NZTemplateXmlMetadata.TableHeaderTitleAlign.Left);
				}
			}
		});
		
		// Table header image
		Element tableHeaderImageElement = parentElement.getChild(kTableHeaderImage);
		// As with the table background image, a malformed URL is ignored and this setting is
		// skipped without stopping the parse.
		tableHeaderImageElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				try
				{
					m_metadata.setTableHeaderImage(body);
				} catch (MalformedURLException ex) {
				}
			}
		});
		
		// Table header font size
		Element tableHeaderFontSizeElement = parentElement.getChild(kTableHeaderFontSize);
		// A font size of "abc" is stored as 0f rather than rejected, so later code that reads this
		// value can receive 0.
		tableHeaderFontSizeElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex) {
					convertedValue = 0f;
				}
				m_metadata.setTableHeaderFontSize(convertedValue);
			}
		});
		
		// Table header text color
		Element tableHeaderTextColorElement = parentElement.getChild(kTableHeaderTextColor);
		// Same conversion as the other colors; the header text color is stored as an int.
		tableHeaderTextColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableHeaderTextColor(convertedColor);
			}
		});
		
		// Table header margin top
		Element tableHeaderMarginTopElement = parentElement.getChild(kTableHeaderMarginTop);
		// The header's top margin is kept apart from the table's top margin and falls back to 0f
		// in the same way.
		tableHeaderMarginTopElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableHeaderMarginTop(convertedValue);
			}
		});
		
		// Table row text color
		Element tableRowTextColorElement = parentElement.getChild(kTableRowTextColor);
		// The row colors come in pairs, one for the normal state and one for the selected state,
		// each read from its own element.
		tableRowTextColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableRowTextColor(convertedColor);
			}
		});
		
		// Table row text color sel
		Element tableRowTextColorSelElement = parentElement.getChild(kTableRowTextColorSel);
		tableRowTextColorSelElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableRowTextColorSel(convertedColor);
			}
		});
		
		// Table row sub text color
		Element tableRowSubTextColorElement = parentElement.getChild(kTableRowSubColor);
		tableRowSubTextColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableRowSubColor(convertedColor);
			}
		});
		
		// Table row sub text color sel
		Element tableRowSubTextColorSelElement = parentElement.getChild(kTableRowSubColorSel);
		tableRowSubTextColorSelElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableRowSubColorSel(convertedColor);
			}
		});
		
		// Table row bg color
		Element tableRowBgColorElement = parentElement.getChild(kTableRowBgColor);
		tableRowBgColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableRowBgColor(convertedColor);
			}
		});
		
		// Table row bg color sel
		Element tableRowBgColorSelElement = parentElement.getChild(kTableRowBgColorSel);
		tableRowBgColorSelElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setTableRowBgColorSel(convertedColor);
			}
		});
		
		// Table row corner radius
		Element tableRowCornerRadiusElement = parentElement.getChild(kTableRowCornerRadius);
		// The corner radius falls back to 0f when the text is not a number, for example "8" gives
		// 8f and "round" gives 0f.
		tableRowCornerRadiusElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableRowCornerRadius(convertedValue);
			}
		});
		
		// Table row image height
		Element tableRowImageHeightElement = parentElement.getChild(kTableRowImageHeight);
		// Fixed image height and width are parsed separately from the maximum sizes below, and
		// each defaults to 0f on bad input.
		tableRowImageHeightElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableRowImageHeight(convertedValue);
			}
		});
		
		// Table row image width
		Element tableRowImageWidthElement = parentElement.getChild(kTableRowImageWidth);
		tableRowImageWidthElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableRowImageWidth(convertedValue);
			}
		});
		
		// Table row img max height
		Element tableRowImageMaxHeightElement = parentElement.getChild(kTableRowImgMaxHeight);
		// Same float parsing for the maximum image height, so a non-numeric value is stored as 0f.
		tableRowImageMaxHeightElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableRowImgMaxHeight(convertedValue);
			}
		});
		
		// Table row img max width
		Element tableRowImageMaxWidthElement = parentElement.getChild(kTableRowImgMaxWidth);
		// Same float parsing for the maximum image width, so a non-numeric value is stored as 0f.
		tableRowImageMaxWidthElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception ex)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableRowImgMaxWidth(convertedValue);
			}
		});
		
		// Table row accessory
		Element tableRowAccessoryElement = parentElement.getChild(kTableRowAccessory);
		// Exact matches select Arrow, ArrowButton or Check. "ARROWBUTTON" does not match "ARROW"
		// because contentEquals compares the whole string, and any other text gives None.
		tableRowAccessoryElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				if (body.contentEquals("ARROW"))
				{
					m_metadata.setTableRowAccessory(NZTemplateXmlMetadata.TableRowAccessory.Arrow);
				} else if (body.contentEquals("ARROWBUTTON"))
				{
					m_metadata.setTableRowAccessory(NZTemplateXmlMetadata.TableRowAccessory.ArrowButton);
				} else if (body.contentEquals("CHECK"))
				{
					m_metadata.setTableRowAccessory(NZTemplateXmlMetadata.TableRowAccessory.Check);
				} else {
					m_metadata.setTableRowAccessory(NZTemplateXmlMetadata.TableRowAccessory.None);
				}
			}
		});
		
		// Table row height
		Element tableRowHeightElement = parentElement.getChild(kTableRowHeight);
		// A row height such as "44" gives 44f, and unparseable text gives 0f.
		tableRowHeightElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				float convertedValue = 0f;
				try
				{
					convertedValue = Float.parseFloat(body);
				} catch (Exception e)
				{
					convertedValue = 0f;
				}
				m_metadata.setTableRowHeight(convertedValue);
			}
		});
		
		// Navigation bg image
		Element navBgImageElement = parentElement.getChild(kNavBgImage);
		// A malformed navigation image URL is swallowed in the same way as the table image URLs.
		navBgImageElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				try
				{
					m_metadata.setNavBgImage(body);
				} catch (MalformedURLException ex) { }
			}
		});
		
		// Navigation bg repeat
		Element navBgRepeatElement = parentElement.getChild(kNavBgRepeat);
		navBgRepeatElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				// Only the exact text "YES" turns repeat on; "yes", "true" or "1" all give false.
				if (body.contentEquals("YES"))
				{
					m_metadata.setNavBgRepeat(true);
				} else {
					m_metadata.setNavBgRepeat(false);
				}
			}
		});
		
		// Navigation bg align
		Element navBgAlignElement = parentElement.getChild(kNavBgAlign);
		// Each branch compares the whole string, so "TOP" and "TOP_LEFT" never collide and the
		// order of the checks does not matter. Unrecognised text, such as "CENTER" or an empty
		// body, gives Center.
		navBgAlignElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				if (body.contentEquals("TOP_LEFT"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.TopLeft);
				} else if (body.contentEquals("TOP"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.Top);
				} else if (body.contentEquals("TOP_RIGHT"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.TopRight);
				} else if (body.contentEquals("RIGHT"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.Right);
				} else if (body.contentEquals("LEFT"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.Left);
				} else if (body.contentEquals("BOTTOM_LEFT"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.BottomLeft);
				} else if (body.contentEquals("BOTTOM"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.Bottom);
				} else if (body.contentEquals("BOTTOM_RIGHT"))
				{
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.BottomRight);
				} else {
					m_metadata.setNavBgAlign(NZTemplateXmlMetadata.NavImageAlign.Center);
				}
			}
		});
		
		// Navigation text color
		Element navTextColorElement = parentElement.getChild(kNavTextColor);
		// The navigation text color, shadow color and tint are each converted with the same color
		// helper.
		navTextColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setNavTextColor(convertedColor);
			}
		});
		
		// Navigation text shadow color
		Element navTextShadowColorElement = parentElement.getChild(kNavTextShadowColor);
		navTextShadowColorElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setNavTextShadowColor(convertedColor);
			}
		});
		
		// Navigation tint
		Element navTintElement = parentElement.getChild(kNavTint);
		navTintElement.setEndTextElementListener(new EndTextElementListener()  {
			public void end(String body) {
				int convertedColor = NZUIUtils.convertNZStringColortoColor(body);
				m_metadata.setNavTint(convertedColor);
			}
		});
	}
	
	/**
	 * Preparing metadata for next template
	 */
	@Override
	public void prepareMetadataForNextItem()
	{
		// The earlier object is not cleared; it stays intact for whoever holds a reference to it.
		// Without this call, the next template would overwrite the fields of the object already
		// handed out.
		m_metadata = new NZTemplateXmlMetadata();
	}
}
