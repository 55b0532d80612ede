/**
 * Holds a point plus a frame and a timer that starts at 499.
 */
public final class Point2 {
	public int x;
	public int y;
	public int timer;
	public int frame;

	public Point2(int valueX, int valueY) {
		x = valueX;
		y = valueY;
		timer = 499;
	}
}
