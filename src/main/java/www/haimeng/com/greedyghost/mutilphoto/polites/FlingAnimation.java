package www.haimeng.com.greedyghost.mutilphoto.polites;

/**
 * Decays a fling velocity a little on each update call and reports the resulting movement.
 */
public class FlingAnimation implements Animation {

	private float velocityX, velocityY;
	/**
	 * This is applied once per update call, not per second, so the decay speed depends on the
	 * frame rate.
	 */
	private float factor = 0.95f;
	private float threshold = 10.0f;

	private FlingAnimationListener listener;

	public FlingAnimation() {
	}

	@Override
	public boolean update(GestureImageView view, long timeElapsed) {

		// For example, a velocity of 1000 px/s with 16 ms elapsed gives a move of 16 px, and the
		// velocity then becomes 950.
		float elapseInSecond = ((float) timeElapsed) / 1000;
		float moveX = velocityX * elapseInSecond;
		float moveY = velocityY * elapseInSecond;

		// The velocity is reduced after this frame's move is computed, so the first frame uses the
		// full starting velocity.
		velocityX = velocityX * factor;
		velocityY = velocityY * factor;

		boolean active = Math.abs(velocityX) > threshold;
		// The fling goes on while either axis is above 10 px/s, so a fling along one axis glides
		// too; it stops once both have dropped to 10 px/s or below.
		active = active || Math.abs(velocityY) > threshold;

		if (listener != null) {
			listener.onMove(moveX, moveY);
			// onComplete fires on the same call as the last onMove.
			if (!active) {
				listener.onComplete();
			}
		}

		return active;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}

}
