package se.dravedex.hammarby;

public interface NZNavBarHiddenListener {
	public boolean isAnimated();
}
