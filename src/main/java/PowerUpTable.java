/**
 * Throttles positional sound cues and maps item types to voice sounds. playVoice plays a cue only
 * for points inside the scrolled view, and only when the slot's cooldown in timers has run out. It
 * never counts timers down, so that must happen outside this class.
 */
public final class PowerUpTable {
	public int[] timers;
	private int[] variants;
	private int[] shotCooldowns;
	private int[] eventCooldowns;

	public PowerUpTable() {
		timers = new int[20];
		variants = new int[10];
		shotCooldowns = new int[] { 1500, 1500, 1500, 1500 };
		eventCooldowns = new int[] { 2000, 2000, 2000 };
	}

	public final void playVoice(int slot, int x, int y) {
		// The visible window extends twice minScrollX and twice minScrollY from the scroll origin.
		if ((x > GameEngine.scrollX)
				&& (y > GameEngine.scrollY)
				&& (x < GameEngine.scrollX + (GameEngine.minScrollX << 1))
				&& (y < GameEngine.scrollY + (GameEngine.minScrollY << 1))) {
			if (slot < 10) {
				// Slots share cooldowns in pairs: slot 3 checks timers 2 and 3, so a recent slot 2
				// cue also silences slot 3.
				if (timers[(slot / 2) << 1] <= 0
						&& timers[((slot / 2) << 1) + 1] <= 0) {
					variants[slot] = Random.nextInt(2);
					timers[slot] = shotCooldowns[slot];
				} else {
					return;
				}
				switch (slot) {
				case 0:
					if (variants[slot] == 0) {
						SoundManager.enqueue(14);
					}
					if (variants[slot] == 1) {
						SoundManager.enqueue(19);
					}
					break;
				case 1:
					if (variants[slot] == 0) {
						SoundManager.enqueue(11);
					}
					if (variants[slot] == 1) {
						SoundManager.enqueue(16);
					}
					break;
				case 2:
					if (variants[slot] == 0) {
						SoundManager.enqueue(13);
					}
					if (variants[slot] == 1) {
						SoundManager.enqueue(18);
					}
					break;
				case 3:
					if (variants[slot] == 0) {
						SoundManager.enqueue(12);
					}
					if (variants[slot] == 1) {
						SoundManager.enqueue(17);
					}
					break;
				default:
					break;
				}
			} else if (timers[slot] <= 0) {
				timers[slot] = eventCooldowns[slot - 10];
				switch (slot) {
				case 10:
					SoundManager.enqueue(15);
					break;
				case 12:
					SoundManager.enqueue(7);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Creature types 1 to 4 get distinct sounds, while types 10 to 12 and 20 to 22 share one.
	 */
	public static void playUnitVoice(int itemType) {
		switch (itemType) {
		case 1:
			SoundManager.enqueue(22);
			break;
		case 2:
			SoundManager.enqueue(24);
			break;
		case 3:
			SoundManager.enqueue(23);
			break;
		case 4:
			SoundManager.enqueue(21);
			break;

		case 10:
		case 11:
		case 12:
		case 20:
		case 21:
		case 22:
			SoundManager.enqueue(20);
			break;

		default:
			break;
		}
	}
}
