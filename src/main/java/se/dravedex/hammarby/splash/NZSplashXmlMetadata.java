package se.dravedex.hammarby.splash;

import java.net.MalformedURLException;
import java.net.URL;

import se.dravedex.core.builders.NZXmlMetadata;

//This class represents the metadata of the splash information collected from the 
//xml document - Supported type: string
public class NZSplashXmlMetadata extends NZXmlMetadata {

	//The URL of the splash.
	private URL m_splashURL;

	//Setters
	void setSplashURL (String splashURLString) throws MalformedURLException {
		// new URL throws MalformedURLException on a bad string, so the field keeps its previous
		// value and nothing is registered.
		m_splashURL = new URL(splashURLString);
		
		// The URL is registered only after it parsed, so every registered resource is a
		// well-formed URL.
		registerEssentialResource(m_splashURL);
	}

	//Getters
	public URL getSplashURL() {
		return m_splashURL;
	}

	//Accessing this metadata is done via this ID.
	@Override
	public String getID() {
		return "splash";
	}
}
