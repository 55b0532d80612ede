import javax.microedition.lcdui.Graphics;

/**
 * Base for entries of a ScrollMenu, which by default are not selectable, enabled, and of zero
 * height. Subclasses override update, handleKey, activate and draw. isActive compares this entry
 * with the host's focused item, so attach must run first.
 */
public abstract class Element {
	protected boolean selectable;
	public boolean enabled;
	protected int height;
	protected ScrollMenu host;

	protected Element() {
		selectable = false;
		enabled = true;
		height = 0;
	}

	public final void attach(ScrollMenu parent) {
		this.host = parent;
	}

	public void update() {
	}

	public final boolean isSelectable() {
		return selectable;
	}

	public final boolean isActive() {
		return this == host.getFocusedItem();
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getHeight() {
		return height;
	}

	public boolean handleKey(int key) {
		return false;
	}

	public boolean activate() {
		return false;
	}

	public void draw(Graphics g) {
	}
}
