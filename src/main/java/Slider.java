import javax.microedition.lcdui.Graphics;

/**
 * Menu element that moves a value between minValue and maxValue by step on keys 3 and 4. When
 * settingIndex is 0 or more, the value is read from and written to HG settings; otherwise it lives
 * in current. A real change to setting 4 or 5 also passes a parameter to SoundManager. draw shows
 * the label, then a bar with a marker placed by the value's percentage.
 */
public final class Slider extends Element {
	private byte settingIndex;
	private int minValue;
	private int maxValue;
	private int step;
	private int current;
	private int labelIndex;

	@SuppressWarnings("unused")
	private Slider() {
	}

	public Slider(byte settingIndex, int min, int max, int stepSize,
			int stepCount, int labelTextId) {
		selectable = true;
		// A non-zero stepCount overrides stepSize: min 0, max 100 and count 4 give a step of 25.
		if (stepCount != 0) {
			stepSize = (max - min) / stepCount;
		}
		this.settingIndex = settingIndex;
		minValue = min;
		maxValue = max;
		step = stepSize;
		labelIndex = labelTextId;
	}

	public final void update() {
		height = Draw.fontHeight(2);
		height += Draw.spriteHeight(1);
	}

	public final boolean handleKey(int key) {
		int oldVal;
		int newVal = oldVal = settingIndex >= 0 ? HG.getSetting(settingIndex) : current;
		switch (key) {
		case 3:
			newVal -= step;
			if (newVal < minValue) {
				newVal = minValue;
			}
			break;
		case 4:
			newVal += step;
			if (newVal > maxValue) {
				newVal = maxValue;
			}
			break;
		default:
			break;
		}

		if (oldVal != newVal) {
			if (newVal > maxValue) {
				newVal = maxValue;
			}
			if (newVal < minValue) {
				newVal = minValue;
			}
			current = newVal;
			if (settingIndex >= 0) {
				byte oldSetting = HG.getSetting(settingIndex);
				HG.setSetting(settingIndex, newVal);

				if (newVal != oldSetting) {
					switch (settingIndex) {
					// The parameter depends on context: 1 when the host holds frame 7, 6 while
					// tallying, 3 plus elapsed mod 3 during battle music, otherwise 2.
					case 4:
						SoundManager
								.setParam(
										settingIndex,
										host.containsFrame(7) ? 1
												: GameEngine.tallying ? 6
														: GameEngine.battleMusic ? 3 + GameEngine.elapsed % 3
																: 2);
						break;
					case 5:
						SoundManager
								.setParam(
										settingIndex,
										10);
						break;
					default:
						break;
					}
				}
			}
		}
		return false;
	}

	public final void draw(Graphics g) {
		ScrollMenu.paintMidY = ScrollMenu.paintTop;
		int val = settingIndex >= 0 ? HG.getSetting(settingIndex) : current;
		int percent = (val - minValue) * 100 / (maxValue - minValue);
		host.paintLabel(g, Strings.getString(labelIndex),
				2, 17,
				isActive() ? 1 : 0, isActive() ? Draw.color(19) : Draw.color(14),
				Draw.color(20), ScrollMenu.paintMidY);
		ScrollMenu.paintTop += Draw.fontHeight(2);
		int bw = host.width - 16;
		Draw.drawBar(g, host.left, ScrollMenu.paintTop, host.right
				- host.left, 1);
		Draw.drawBar(g, host.left + 8,
				ScrollMenu.paintTop + Draw.spriteHeight(1) / 2 - Draw.spriteHeight(3) / 2,
				host.right - host.left - 16, 3);

		// The marker offset scales the bar width minus 4 by the percentage: a host width of 116
		// gives bw 100, and 50 percent gives an offset of 48.
		int offset = (bw - 4) * percent / 100;
		Draw.drawSprite(g, host.left + offset + 8 - 2,
				ScrollMenu.paintTop + Draw.spriteHeight(1) / 2 - Draw.spriteHeight(3) / 2,
				4, 0, 4);
	}
}
