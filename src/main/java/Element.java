import javax.microedition.lcdui.Graphics;

public abstract class Element {
	protected boolean hidden;
	public boolean enabled;
	protected int value;
	protected ScrollMenu host;

	protected Element() {
		hidden = false;
		enabled = true;
		value = 0;
	}

	public final void attach(ScrollMenu parent) {
		this.host = parent;
	}

	public void update() {
	}

	public final boolean isHidden() {
		return hidden;
	}

	public final boolean isActive() {
		return this == host.getFocusedItem();
	}

	public final void setValue(int item) {
		value = item;
	}

	public final int getValue() {
		return value;
	}

	public boolean handleKey(int key) {
		return false;
	}

	public boolean isFocusable() {
		return false;
	}

	public void draw(Graphics g) {
	}
}
