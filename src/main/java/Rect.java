/**
 * Rectangle kept as four edges, with right and bottom set from origin plus size; both move methods
 * shift every edge, so the size stays fixed.
 */
public final class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;
	public int owner;
	public boolean solid;

	public Rect(int x, int y, int width, int height, int ownerId, boolean isSolid) {
		left = x;
		top = y;
		right = x + width;
		bottom = y + height;
		solid = isSolid;
		owner = ownerId;
	}

	public final void translate(int dx, int dy) {
		this.right += dx;
		this.bottom += dy;
		this.left += dx;
		this.top += dy;
	}

	public final void moveTo(int x, int y) {
		// Uses the old left and top, so this must run before they are reassigned.
		this.right += x - left;
		this.bottom += y - top;
		this.left = x;
		this.top = y;
	}
}
