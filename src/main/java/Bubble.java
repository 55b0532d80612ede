public final class Bubble {
	int x;
	int y;
	int radius;
	int driftX;
	int driftY;
	int lifetime;
	int speed;
	int variant;

	public Bubble(int startX, int startY) {
		x = startX;
		y = startY;
		radius = 3840;
		speed = 500;
		driftX = Random.nextInt(2000) - 1000;
		driftY = Random.nextInt(200) - 100;
		lifetime = Random.nextInt(4000) + 2500;
		variant = Random.nextInt(6);
	}
}
