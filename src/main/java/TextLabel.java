import javax.microedition.lcdui.Graphics;

/**
 * Menu element that shows wrapped text. Its constructors chain down to storing the text, alignment
 * and size, defaulting to left alignment and size 1. update wraps the text to the host's width and
 * sets height to the line count times the font height. draw passes the lines to the host.
 */
public class TextLabel extends Element {
	protected String text;
	protected String[] lines;
	private byte align;
	protected byte textSize;
	protected int textColor = Draw.color(12);

	public TextLabel() {
	}

	public TextLabel(int textIndex, byte unused) {
		this(textIndex);
	}

	private TextLabel(int textIndex) {
		this(textIndex, Graphics.LEFT, 1);
	}

	public TextLabel(int textIndex, int alignment, int size) {
		this(Strings.getString(textIndex), alignment, size);
	}

	public TextLabel(String textValue) {
		this(textValue, Graphics.LEFT);
	}

	public TextLabel(String textValue, int alignment) {
		this(textValue, alignment, 1);
	}

	private TextLabel(String textValue, int alignment, int size) {
		this.text = textValue;
		this.align = (byte) alignment;
		this.textSize = (byte) size;
	}

	/**
	 * Must run after attach and before draw, because lines stays null until this runs.
	 */
	public void update() {
		lines = Strings.wrapText(text, Draw.getFont(textSize), host.width);
		height = lines.length * Draw.fontHeight(textSize);
	}

	public void draw(Graphics g) {
		host.paintLines(g, lines, textSize, align, textColor);
	}
}
