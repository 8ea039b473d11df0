/*
 * Callbacks for each zoom step around a focus point, then completion.
 */
package www.haimeng.com.greedyghost.mutilphoto.polites;

public interface ZoomAnimationListener {

	public void onZoom(float scaleFactor, float x, float y);
	
	public void onComplete();
	
}
