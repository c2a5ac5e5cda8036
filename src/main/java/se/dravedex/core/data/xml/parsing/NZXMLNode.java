/*
 * Holds one parsed XML element: its tag, its depth, its accumulated text and its ordered child
 * elements, filled in by the parser as it reads.
 */
package se.dravedex.core.data.xml.parsing;

import java.util.ArrayList;

public class NZXMLNode {

	private String		m_tag;
	private int			m_level;
	private StringBuffer m_content;
	private ArrayList<NZXMLNode> m_children;

	public void setTag( String tag )
	{
		m_tag	= tag;
	}
	
	public String getTag()
	{
		return m_tag;
	}

	public void setLevel( int level )
	{
		m_level	= level; 
	}

	public int getLevel() { return m_level; }
	
	/**
	 * Text that arrives in pieces, such as around an entity, is appended in order.
	 */
	public void addContent( String content )
	{
		if ( null == m_content )
			m_content	= new StringBuffer();
			
		m_content.append( content ); 
	}
	
	/**
	 * Returns an empty string, never null, when no text was added.
	 */
	public String getContent() 
	{ 
		String content	= "";
		
		if ( null != m_content )
			content	= m_content.toString();
		
		return content; 
	}
	
	public void addChild( NZXMLNode child )
	{
		if ( null == m_children )
			m_children	= new ArrayList<NZXMLNode>();
		
		m_children.add( child ); 
	}
	
	/**
	 * Null, not an empty list, until the first child is added.
	 */
	public ArrayList<NZXMLNode> getChildren() 
	{ 
		return m_children;
	}
}
