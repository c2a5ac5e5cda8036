package se.dravedex.hammarby.tabbar;

//This interface enables communication between the view and the controller
public interface NZTabBarTabListener {
	
	//Use this method if the tab selected was clicked.
	public void onTabItemSelected (NZTabBarTabXmlMetadata tabItem, int tabIndex);
}
