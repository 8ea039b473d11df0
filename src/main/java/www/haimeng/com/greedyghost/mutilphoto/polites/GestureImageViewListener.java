/*
 * Callbacks reporting a view's position, scale and touch coordinates.
 */
package www.haimeng.com.greedyghost.mutilphoto.polites;

public interface GestureImageViewListener {
	
	public void onPosition(float x, float y);
	
	public void onScale(float scale);
	
	public void onTouch(float x, float y);

}
