/*
 * Callback receiving the x and y offset of one move step.
 */
package www.haimeng.com.greedyghost.mutilphoto.polites;

public interface MoveAnimationListener {

	public void onMove(float deltaX, float deltaY);

}
