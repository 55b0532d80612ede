/**
 * Holds one bubble's position, a fixed start height of 3840, gravity 500, and a randomized drift,
 * rise speed and variant.
 */
public final class Bubble {
	int x;
	int y;
	int height;
	int driftX;
	int driftY;
	int riseSpeed;
	int gravity;
	int variant;

	public Bubble(int startX, int startY) {
		x = startX;
		y = startY;
		height = 3840;
		gravity = 500;
		driftX = Random.nextInt(2000) - 1000;
		driftY = Random.nextInt(200) - 100;
		riseSpeed = Random.nextInt(4000) + 2500;
		variant = Random.nextInt(6);
	}
}
