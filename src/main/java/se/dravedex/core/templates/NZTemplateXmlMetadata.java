package se.dravedex.core.templates;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

/**
 * Template XML Metadata.
 * This is single metadata structure which will be filled by loader in the
 * loading process. Base class implements resources management functions.
 * 
 */
public class NZTemplateXmlMetadata extends NZXmlMetadata {

   
   // Application level parameters
   /** Navigation background image. Optional */
   private URL m_navBgImage;
   /** Navigation background image repeat flag. Optional */
   private boolean m_navBgRepeat;
   /** Navigation background image alignment. Optional */
   private NavImageAlign m_navBgAlign;
   /** Navigation text color. Optional */
   private int m_navTextColor;
   /** Navigation text shadow color. Optional */
   private int m_navTextShadowColor;
   /** Background tint. Optional */
   private int m_navTint;
   
   // Table rows format related parameters
   /** Table rows content. Optional */
   private String m_tableRowContent;
   /** Table rows sub-content. Optional */
   private String m_tableRowSubContent;
   /** Table rows image content. Optional */
   private String m_tableRowImageContent;
   /** Template identifier */
   private String m_templateID;
   
   //Table related parameters
   /** Single background image. Optional*/
   private URL m_tableBgImage;
   /** Style of the table: default, edged */
   private TableStyle m_tableStyle;
   /** Background color of the table. Optional */
   private int m_tableBgColor;
   /** Alignment of all subviews in the table */
   private TableAlign m_tableAlignment;
   /** Top margin of table. Optional */
   private float m_tableMarginTop;
   /** Bottom margin of table. Optional */
   private float m_tableMarginBottom;
   
   // Table header related parameters
   /** Text content of table header. Optional */
   private String m_tableHeaderTitle;
   /** Alignment of table header title. Optional */
   private TableHeaderTitleAlign m_tableHeaderTitleAlign;
   /** Image content of table header. Optional */
   private URL m_tableHeaderImage;
   /** Table header font size. Optional */
   private float m_tableHeaderFontSize;
   /** Table header text color. Optional */
   private int m_tableHeaderTextColor;
   /** Table header top margin. Optional */
   private float m_tableHeaderMarginTop;
   
   // Table rows related parameters
   /** Rows text color. Optional */
   private int m_tableRowTextColor;
   /** Rows selected colors: text. Optional */
   private int m_tableRowTextColorSel;
   /** Rows sub-text color: row-style: subtitle. Optional */
   private int m_tableRowSubColor;
   /** Rows selected colors: sub-text. Optional */
   private int m_tableRowSubColorSel;
   /** Rows background color. Optional */
   private int m_tableRowBgColor;
   /** Rows selected colors: background . Optional */
   private int m_tableRowBgColorSel;
   /** Radius of corner circle. Optional */
   private float m_tableRowCornerRadius;
   /** Height of the image for the row. In percents. Optional */
   private float m_tableRowImageHeight;
   /** Width of the image for the row. In percents. Optional */
   private float m_tableRowImageWidth;
   /** Maximal height of the images for row in pixels. Optional */
   private float m_tableRowImgMaxHeight;
   /** Maximal width of the images for row in pixels. Optional */
   private float m_tableRowImgMaxWidth;
   /** Row accessory. Optional */
   private TableRowAccessory m_tableRowAccessory;
   /** Rows height in pixels. Optional */
   private float m_tableRowHeight;

   /**
    * Get Navigation background image
    * @return Navigation background image
    */
   public URL getNavBgImage() {
      // Null until setNavBgImage succeeds.
      return m_navBgImage;
   }

   /**
    * Set Navigation background image
    * @param navBgImage Navigation background image
    * @throws MalformedURLException
    */
   void setNavBgImage(String navBgImage) throws MalformedURLException {
      // The URL constructor throws before the field is assigned, so a malformed string keeps the
      // previous image and registers nothing.
      m_navBgImage = new URL(navBgImage);
      // Registered with the base class as an essential resource. A second call registers the new
      // URL, and this class does nothing to drop the earlier one.
      registerEssentialResource(m_navBgImage);
   }

   /**
    * Get Navigation background image repeat flag
    * @return <code>true</code> if background repeat is needed 
    */
   public boolean isNavBgRepeat() {
      // False unless the loader sets it.
      return m_navBgRepeat;
   }

   /**
    * Set Navigation background image repeat flag
    * @param navBgRepeat Repeat flag
    */
   void setNavBgRepeat(boolean navBgRepeat) {
      // Setters in this class are package-private, so only code in this package fills the
      // metadata, while the getters are public.
      m_navBgRepeat = navBgRepeat;
   }

   /**
    * Get Navigation background image alignment
    * @return Navigation background image alignment
    */
   public NavImageAlign getNavBgAlign() {
      // Null when the template gives no alignment.
      return m_navBgAlign;
   }

   /**
    * Set Navigation background image alignment
    * @param navBgAlign Navigation background image alignment
    */
   void setNavBgAlign(NavImageAlign navBgAlign) {
      m_navBgAlign = navBgAlign;
   }

   /**
    * Get Navigation text color
    * @return Navigation text color
    */
   public int getNavTextColor() {
      // Like every optional int and float here, an unset value reads as 0, the same as one
      // explicitly set to 0.
      return m_navTextColor;
   }

   /**
    * Set Navigation text color
    * @param navTextColor Navigation text color
    */
   void setNavTextColor(int navTextColor) {
      m_navTextColor = navTextColor;
   }

   /**
    * Get Navigation text shadow color
    * @return Navigation text shadow color
    */
   public int getNavTextShadowColor() {
      return m_navTextShadowColor;
   }

   /**
    * Set Navigation text shadow color
    * @param navTextShadowColor Navigation text shadow color
    */
   void setNavTextShadowColor(int navTextShadowColor) {
      m_navTextShadowColor = navTextShadowColor;
   }

   /**
    * Get Background tint
    * @return Background tint
    */
   public int getNavTint() {
      return m_navTint;
   }

   /**
    * Set Background tint
    * @param navTint Background tint
    */
   void setNavTint(int navTint) {
      m_navTint = navTint;
   }

   /**
    * Set Table rows content.
    * @param tableRowContent Table rows content
    */
   void setTableRowContent(String tableRowContent) {
      // Stored as given, with no null or empty check.
      m_tableRowContent = tableRowContent;
   }
   
   /**
    * Get Table rows content
    * @return Table rows content
    */
   public String getTableRowContent() {
      // Null when not set.
      return m_tableRowContent;
   }

   /**
    * Set Table rows sub-content
    * @param tableRowSubContent Table rows sub-content
    */
   void setTableRowSubContent(String tableRowSubContent) {
      m_tableRowSubContent = tableRowSubContent;
   }
   
   /**
    * Get Table rows sub-content
    * @return Table rows sub-content
    */
   public String getTableRowSubContent() {
      return m_tableRowSubContent;
   }

   /**
    * Set Table rows image content
    * @param tableRowImageContent Table rows image content
    */
   void setTableRowImageContent(String tableRowImageContent) {
      m_tableRowImageContent = tableRowImageContent;
   }
   
   /**
    * Get Table rows image content
    * @return Table rows image content
    */
   public String getTableRowImageContent() {
      return m_tableRowImageContent;
   }
   
   /**
    * Set Template identifier
    * @param templateID Template identifier
    */
   void setTemplateID(String templateID) {
      // This value is readable only through getID.
      m_templateID = templateID;
   }
   
   /**
    * Get Single background image.
    * @return Single background image
    */
   public URL getTableBgImage() {
      // Null until setTableBgImage succeeds.
      return m_tableBgImage;
   }

   /**
    * Set Single background image.
    * @param tableBgImage Single background image
    */
   void setTableBgImage(String tableBgImage) throws MalformedURLException {
      // A malformed string throws here, leaving the previous value and registering nothing.
      m_tableBgImage = new URL(tableBgImage);
      // Registered as an essential resource, like the navigation image.
      registerEssentialResource(m_tableBgImage);
   }

   /**
    * Get Background color of the table.
    * @return Background color of the table
    */
   public int getTableBgColor() {
      return m_tableBgColor;
   }

   /**
    * Set Background color of the table.
    * @param tableBgColor Background color of the table
    */
   void setTableBgColor(int tableBgColor) {
      m_tableBgColor = tableBgColor;
   }

   /**
    * Get Style of the table.
    * @return Style of the table
    */
   public TableStyle getTableStyle() {
      // Null when no style was set, which is neither Default nor Edged.
      return m_tableStyle;
   }

   /**
    * Set Style of the table.
    * @param tableStyle Style of the table
    */
   void setTableStyle(TableStyle tableStyle) {
      m_tableStyle = tableStyle;
   }

   /**
    * Get Alignment of all subviews in the table.
    * @return Alignment of all subviews in the table
    */
   public TableAlign getTableAlignment() {
      // Null when not set.
      return m_tableAlignment;
   }

   /**
    * Set Alignment of all subviews in the table.
    * @param tableAlignment Alignment of all subviews in the table
    */
   void setTableAlignment(TableAlign tableAlignment) {
      m_tableAlignment = tableAlignment;
   }

   /**
    * Get Top margin of table.
    * @return Top margin of table
    */
   public float getTableMarginTop() {
      return m_tableMarginTop;
   }

   /**
    * Set Top margin of table.
    * @param tableMarginTop Top margin of table
    */
   void setTableMarginTop(float tableMarginTop) {
      // Stored without a range check, so negative values pass through.
      m_tableMarginTop = tableMarginTop;
   }

   /**
    * Get Bottom margin of table.
    * @return Bottom margin of table
    */
   public float getTableMarginBottom() {
      return m_tableMarginBottom;
   }

   /**
    * Set Bottom margin of table.
    * @param tableMarginBottom Bottom margin of table
    */
   void setTableMarginBottom(float tableMarginBottom) {
      m_tableMarginBottom = tableMarginBottom;
   }

   /**
    * Get Text content of table header.
    * @return Text content of table header
    */
   public String getTableHeaderTitle() {
      // Null when the header has no text.
      return m_tableHeaderTitle;
   }

   /**
    * Set Text content of table header.
    * @param tableHeaderTitle Text content of table header
    */
   void setTableHeaderTitle(String tableHeaderTitle) {
      m_tableHeaderTitle = tableHeaderTitle;
   }

   /**
    * Get Alignment of table header title.
    * @return Alignment of table header title
    */
   public TableHeaderTitleAlign getTableHeaderTitleAlign() {
      // Null when not set.
      return m_tableHeaderTitleAlign;
   }

   /**
    * Set Alignment of table header title.
    * @param tableHeaderTitleAlign Alignment of table header title
    */
   void setTableHeaderTitleAlign(TableHeaderTitleAlign tableHeaderTitleAlign) {
      m_tableHeaderTitleAlign = tableHeaderTitleAlign;
   }

   /**
    * Get Image content of table header.
    * @return Image content of table header
    */
   public URL getTableHeaderImage() {
      // Null until setTableHeaderImage succeeds.
      return m_tableHeaderImage;
   }

   /**
    * Set Image content of table header.
    * @param tableHeaderImage Image content of table header
    */
   void setTableHeaderImage(String tableHeaderImage) throws MalformedURLException {
      // A malformed string throws before assignment, so the earlier header image stays.
      m_tableHeaderImage = new URL(tableHeaderImage);
      // Registered as an essential resource like the other image URLs.
      registerEssentialResource(m_tableHeaderImage);
   }

   /**
    * Get Table header font size.
    * @return Table header font size
    */
   public float getTableHeaderFontSize() {
      return m_tableHeaderFontSize;
   }

   /**
    * Set Table header font size.
    * @param tableHeaderFontSize Table header font size
    */
   void setTableHeaderFontSize(float tableHeaderFontSize) {
      // Stored as given, and 0 is indistinguishable from unset.
      m_tableHeaderFontSize = tableHeaderFontSize;
   }

   /**
    * Get Table header text color.
    * @return Table header text color
    */
   public int getTableHeaderTextColor() {
      return m_tableHeaderTextColor;
   }

   /**
    * Set Table header text color.
    * @param tableHeaderTextColor Table header text color
    */
   void setTableHeaderTextColor(int tableHeaderTextColor) {
      m_tableHeaderTextColor = tableHeaderTextColor;
   }

   /**
    * Get Table header top margin.
    * @return Table header top margin
    */
   public float getTableHeaderMarginTop() {
      return m_tableHeaderMarginTop;
   }

   /**
    * Set Table header top margin.
    * @param tableHeaderMarginTop Table header top margin
    */
   void setTableHeaderMarginTop(float tableHeaderMarginTop) {
      m_tableHeaderMarginTop = tableHeaderMarginTop;
   }

   /**
    * Get Rows text color.
    * @return Rows text color
    */
   public int getTableRowTextColor() {
      return m_tableRowTextColor;
   }

   /**
    * Set Rows text color.
    * @param tableRowTextColor Rows text color
    */
   void setTableRowTextColor(int tableRowTextColor) {
      m_tableRowTextColor = tableRowTextColor;
   }

   /**
    * Get Rows selected colors: text.
    * @return Rows selected colors: text
    */
   public int getTableRowTextColorSel() {
      // Holds the text color used for the selected state and is independent of the normal row text
      // color.
      return m_tableRowTextColorSel;
   }

   /**
    * Set Rows selected colors: text.
    * @param tableRowTextColorSel Rows selected colors: text
    */
   void setTableRowTextColorSel(int tableRowTextColorSel) {
      m_tableRowTextColorSel = tableRowTextColorSel;
   }

   /**
    * Get Rows sub-text color: row-style: subtitle.
    * @return Rows sub-text color: row-style: subtitle
    */
   public int getTableRowSubColor() {
      // The field comment ties this color to the subtitle row style.
      return m_tableRowSubColor;
   }

   /**
    * Set Rows sub-text color: row-style: subtitle.
    * @param tableRowSubColor Rows sub-text color: row-style: subtitle
    */
   void setTableRowSubColor(int tableRowSubColor) {
      m_tableRowSubColor = tableRowSubColor;
   }

   /**
    * Get Rows selected colors: sub-text.
    * @return Rows selected colors: sub-text
    */
   public int getTableRowSubColorSel() {
      return m_tableRowSubColorSel;
   }

   /**
    * Set Rows selected colors: sub-text.
    * @param tableRowSubColorSel Rows selected colors: sub-text
    */
   void setTableRowSubColorSel(int tableRowSubColorSel) {
      m_tableRowSubColorSel = tableRowSubColorSel;
   }

   /**
    * Get Rows background color.
    * @return Rows background color
    */
   public int getTableRowBgColor() {
      return m_tableRowBgColor;
   }

   /**
    * Set Rows background color.
    * @param tableRowBgColor Rows background color
    */
   void setTableRowBgColor(int tableRowBgColor) {
      m_tableRowBgColor = tableRowBgColor;
   }

   /**
    * Get Rows selected colors: background.
    * @return Rows selected colors: background
    */
   public int getTableRowBgColorSel() {
      return m_tableRowBgColorSel;
   }

   /**
    * Set Rows selected colors: background.
    * @param tableRowBgColorSel Rows selected colors: background
    */
   void setTableRowBgColorSel(int tableRowBgColorSel) {
      m_tableRowBgColorSel = tableRowBgColorSel;
   }

   /**
    * Get Radius of corner circle.
    * @return Radius of corner circle
    */
   public float getTableRowCornerRadius() {
      // Stored without validation, so 0 and negative radii pass through unchanged.
      return m_tableRowCornerRadius;
   }

   /**
    * Set Radius of corner circle.
    * @param tableRowCornerRadius Radius of corner circle
    */
   void setTableRowCornerRadius(float tableRowCornerRadius) {
      m_tableRowCornerRadius = tableRowCornerRadius;
   }

   /**
    * Get Height of the image for the row.
    * @return Height of the image for the row
    */
   public float getTableRowImageHeight() {
      // The field comment gives this in percents. It is returned as stored, with no range check
      // here.
      return m_tableRowImageHeight;
   }

   /**
    * Set Height of the image for the row.
    * @param tableRowImageHeight Height of the image for the row
    */
   void setTableRowImageHeight(float tableRowImageHeight) {
      // No clamping is done, so a value over 100 is kept as is.
      m_tableRowImageHeight = tableRowImageHeight;
   }

   /**
    * Get Width of the image for the row.
    * @return Width of the image for the row
    */
   public float getTableRowImageWidth() {
      // Also in percents per the field comment, with no range check.
      return m_tableRowImageWidth;
   }

   /**
    * Set Width of the image for the row.
    * @param tableRowImageWidth Width of the image for the row
    */
   void setTableRowImageWidth(float tableRowImageWidth) {
      m_tableRowImageWidth = tableRowImageWidth;
   }

   /**
    * Get Maximal height of the images for row in pixels.
    * @return Maximal height of the images for row in pixels
    */
   public float getTableRowImgMaxHeight() {
      // In pixels per the field comment, and independent of the percent-based image height.
      return m_tableRowImgMaxHeight;
   }

   /**
    * Set Maximal height of the images for row in pixels.
    * @param tableRowImgMaxHeight Maximal height of the images for row in pixels
    */
   void setTableRowImgMaxHeight(float tableRowImgMaxHeight) {
      m_tableRowImgMaxHeight = tableRowImgMaxHeight;
   }

   /**
    * Get Maximal width of the images for row in pixels.
    * @return Maximal width of the images for row in pixels
    */
   public float getTableRowImgMaxWidth() {
      // In pixels, and independent of the percent-based image width.
      return m_tableRowImgMaxWidth;
   }

   /**
    * Set Maximal width of the images for row in pixels.
    * @param tableRowImgMaxWidth Maximal width of the images for row in pixels
    */
   void setTableRowImgMaxWidth(float tableRowImgMaxWidth) {
      m_tableRowImgMaxWidth = tableRowImgMaxWidth;
   }

   /**
    * Get Row accessory.
    * @return Row accessory
    */
   public TableRowAccessory getTableRowAccessory() {
      // Null when not set, which differs from the None constant.
      return m_tableRowAccessory;
   }

   /**
    * Set Row accessory.
    * @param tableRowAccessory Row accessory
    */
   void setTableRowAccessory(TableRowAccessory tableRowAccessory) {
      m_tableRowAccessory = tableRowAccessory;
   }

   /**
    * Get Rows height in pixels.
    * @return Rows height in pixels
    */
   public float getTableRowHeight() {
      // In pixels per the field comment, and 0 when unset.
      return m_tableRowHeight;
   }

   /**
    * Set Rows height in pixels.
    * @param tableRowHeight Rows height in pixels
    */
   void setTableRowHeight(float tableRowHeight) {
      m_tableRowHeight = tableRowHeight;
   }

   @Override
   public String getID() {
      // Returns the template identifier and is null until setTemplateID is called.
      return m_templateID;
   }
   
   /**
    * Navigation image align
    */
   public enum NavImageAlign {
      /**
       * Reordering these constants changes their ordinal() values, and renaming one changes the
       * names valueOf() accepts.
       */
      TopLeft,
      Top,
      TopRight,
      Right,
      Center,
      Left,
      BottomLeft,
      Bottom,
      BottomRight,
   }
   
   /**
    * Scroll view alignment
    */
   public enum TableAlign {
      /**
       * Only two values exist, so any other alignment cannot be represented.
       */
      Top,
      Bottom,
   }
   
   /**
    * Table view header title alignment
    */
   public enum TableHeaderTitleAlign {
      /**
       * Renaming a constant changes the names valueOf() accepts.
       */
      Left,
      Center,
      Right,
   }
   
   /**
    * Table view style
    */
   public enum TableStyle {
      /**
       * The field comment lists these two styles.
       */
      Default,
      Edged,
   }
   
   /**
    * Table view row accessory
    */  
   public enum TableRowAccessory {
      /**
       * None is an explicit choice, while a null field means no accessory was set.
       */
      None,
      Arrow,
      ArrowButton,
      Check,
   }
   
} // End of file: NZTemplateXmlMetadata.java
