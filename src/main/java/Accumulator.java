/**
 * Moves per-phase kill counts from the level into kills done and coins across five phases, paying
 * each kill the settler table entry for that phase's category. killCounts is the level's own
 * array, so draining it also zeroes the level's counts. tick moves one chunk of the current phase
 * per call and then advances the phase. flush moves everything left at once and marks the tally
 * done.
 */
public final class Accumulator {
	private int[] killCounts;
	public int[] killsDone;
	public int[] coinBalance;
	public int totalCoins;
	private int currentPhase;
	boolean isDone;

	public Accumulator(GameLevel level) {
		killsDone = new int[5];
		coinBalance = new int[5];
		killCounts = level.killCounts;
		isDone = false;
	}

	public final void tick() {
		int chunkSize = 1;
		int step = 0;

		if (!isDone) {
			if (killCounts[currentPhase] > step) {
				if (HG.frameDelta > 50) {
					chunkSize = HG.frameDelta / 25;
				}
				// Example: 25 kills with frameDelta 100 gives chunkSize 4 and step 4 * (25 / 10) =
				// 8. With fewer than 10 kills the product is 0, and the step is raised to 1.
				step = chunkSize * (killCounts[currentPhase] / 10);
				if (step > killCounts[currentPhase]) {
					step = killCounts[currentPhase];
				}
				if (step < 1) {
					step = 1;
				}

				int reward = Tables.settlerTable[StageManager
						.CATEGORY_TYPES[currentPhase] - 1][2];
				killCounts[currentPhase] = killCounts[currentPhase]
						- step;
				killsDone[currentPhase] = killsDone[currentPhase] + step;
				coinBalance[currentPhase] = coinBalance[currentPhase]
						+ step * reward;
				totalCoins = totalCoins + step * reward;
			} else if (currentPhase < 4) {
				currentPhase = currentPhase + 1;
			} else {
				isDone = true;
			}
		}
	}

	public final void flush() {
		for (int idx = 0; idx < 5; idx++) {
			int reward = Tables.settlerTable[StageManager.CATEGORY_TYPES[idx] - 1][2];

			killsDone[idx] = killsDone[idx] + killCounts[idx];
			coinBalance[idx] = coinBalance[idx] + killCounts[idx] * reward;
			totalCoins = totalCoins + killCounts[idx] * reward;
			killCounts[idx] = 0;
		}

		isDone = true;
	}
}
