/*
 * Receives each fling step's offset, then onComplete when the fling stops.
 */
package www.haimeng.com.greedyghost.mutilphoto.polites;

public interface FlingAnimationListener {

	public void onMove(float moveX, float moveY);
	
	public void onComplete();
	
}
