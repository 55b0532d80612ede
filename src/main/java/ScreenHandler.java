/**
 * Adjusts a freshly loaded menu according to its screen id, after the MoreGames hook has run.
 * isMenuScreen reports whether the menu's resource id is 7, 8 or 10.
 */
public final class ScreenHandler {

	public static void handleCommand(ScrollMenu menu, int frameId) {
		MoreGames.handleCommand(menu);
		switch (frameId) {
		case 11:
			return;
		case 7:
			if (SoundManager.getLastPlayed() != 0) {
				SoundManager.play(1);
			}
			// Removing the first item shifts every later item up one place.
			if (SaveData.savedWorld == 0) {
				menu.removeItem(0);
			}
			break;
		case 6:
			menu.insertItem(new TextLabel("(c) "
					+ "10-06-2010 15:57:36".substring(6, 10)), 0);
			menu.insertItem(new TextLabel(HG.instance
							.getAppProperty("MIDlet-Version")),
					3);

			break;
		case 12:

			HG.backupSettings();
			boolean hasBestScore = false;
			// Checks bestScores entries 1 to 10. If none is positive, the last item is cast to
			// Button and disabled.
			for (int idx = 0; idx < 10; idx++) {
				if (GameEngine.bestScores[idx + 1] > 0) {
					hasBestScore = true;
				}
			}
			if (!hasBestScore) {
				((Button) menu.getItem(menu.getItemCount() - 1)).enabled = false;
			}
			break;
		default:
			break;
		}
	}
	public static boolean isMenuScreen(ScrollMenu menu) {
		return ((menu.resourceId == 7)
				|| (menu.resourceId == 10)
				|| (menu.resourceId == 8));
	}
}
