/*
 * Advances an animation by elapsed milliseconds; FlingAnimation returns true while still moving.
 */
package www.haimeng.com.greedyghost.mutilphoto.polites;

public interface Animation {

	public boolean update(GestureImageView view, long timeElapsed);

}
