public final class Point2 {
	public int x;
	public int y;
	public int z;
	public int w;

	public Point2(int valueX, int valueY) {
		x = valueX;
		y = valueY;
		z = 499;
	}
}
