/**
 * Turns raw key events into game actions. trigger records presses and releases as bits numbered by
 * the key's place in KeyTables.keyMapPairs. update, run once per frame, folds those bits into the
 * held set and walks KeyTables.keyActions, calling HG.handleInput or HG.handleRelease. Four masks
 * are shared: pending holds presses since the last update, mask the keys counted as down,
 * suppressed the keys released or consumed, and active the actions matched this frame. Once a
 * handler reports the input handled, merge suppresses every down key and update returns, so one
 * frame handles at most one action.
 */
public final class BitmaskScheduler {
    private static int ready;
    private static int prevReady;
    private static int mask = 0;
    private static int pending = 0;
    private static int suppressed = 0;
    private static int active = 0;
    private static int lastActive = 0;

    public static void reset() {
        prevReady = 1;
        ready = 1;
    }

    public static void update() {
        if (prevReady != ready) prevReady = ready;
        lastActive = active;
        active = 0;
        mask |= pending;
        // A suppressed key leaves both masks unless it was pressed again since the last update;
        // for example mask 0b11, suppressed 0b01 and pending 0 fire out key 0 and leave mask 0b10.
        if (suppressed != 0) {
            suppressed &= mask;
            int fired = suppressed & ~pending;
            suppressed &= ~fired;
            mask &= ~fired;
        }
        pending = 0;
        int allPressed = mask;
        // keyActions holds triples: flags, time of the last press, key mask
        int i = KeyTables.keyActions.length;
        while ((i -= 3) >= 0) {
            int keyIdx = i / 3;
            boolean wasActive = (lastActive & (1 << keyIdx)) != 0;
            boolean isActive = (suppressed & (1 << keyIdx)) == 0;
            // held means the action matched last frame and its bit is not suppressed, so a press
            // is then treated as continuing rather than new.
            boolean held = wasActive && isActive;
            boolean handled = false;
            int flags = KeyTables.keyActions[i];
            boolean isPressed = (KeyTables.keyActions[i + 2] & allPressed) != 0;
            if (isPressed) active |= (1 << keyIdx);
            if (isPressed && held) {
                if ((flags & 2) != 0) handled = HG.handleInput(keyIdx, false, true);
            } else if (isPressed) {
                boolean isRepeat = false;
                int now = HG.totalTime;
                if ((flags & 4) != 0) {
                    int lastTime = KeyTables.keyActions[i + 1];
                    // A second press within 500 units of HG.totalTime counts as a repeat.
                    if (now - lastTime <= 500) {
                        isRepeat = true;
                        // a newer press of an unrelated key cancels the repeat
                        for (int j = KeyTables.keyActions.length; (j -= 3) >= 0;) {
                            if (KeyTables.keyActions[j + 1] > lastTime && (KeyTables.keyActions[j + 2] & KeyTables.keyActions[i + 2]) == 0) {
                                isRepeat = false;
                                break;
                            }
                        }
                    }
                }
                KeyTables.keyActions[i + 1] = now;
                if ((flags & 1) != 0 || isRepeat) handled = HG.handleInput(keyIdx, isRepeat, false);
            } else if (held) handled = HG.handleRelease();
            // Returning here leaves the later actions in the table unvisited until the next
            // update.
            if (handled) {
                merge();
                return;
            }
        }
    }

    public static void trigger(int keyCode, boolean pressed) {
        int idx = -1;
        // Pairs are scanned from the end, and the key's bit is its pair index, so the second pair
        // maps to bit 1; unknown codes change nothing.
        for (int i = KeyTables.keyMapPairs.length; (i -= 2) >= 0;) {
            if (KeyTables.keyMapPairs[i] == keyCode) {
                idx = i >> 1;
                break;
            }
        }
        if (idx != -1) {
            if (pressed) {
                // A new press first suppresses every key already down, so those keys are cleared
                // at the next update unless pressed again.
                merge();
                ready = 1;
                pending |= (1 << idx);
            } else {
                suppressed |= (1 << idx);
            }
        }
    }

    public static void merge() {
        suppressed |= (mask | pending);
    }

    /**
     * Joins the names of the group's keys with a comma and space, adds a colon and the text on its
     * own line when textId is not -1, and ends with a blank line.
     */
    public static String formatEntry(int keyGroup, int textId) {
        StringBuffer buf = new StringBuffer();
        int[] keys = KeyTables.keyGroups[keyGroup];
        int len = keys.length;
        for (int i = 0; i < len; i++) {
            buf = buf.append(Strings.getString(keys[i]));
            if (i + 1 < len) buf = buf.append(',').append(' ');
        }
        if (textId != -1) {
            buf = buf.append(':').append('\n').append(Strings.getString(textId));
        }
        return buf.append('\n').append('\n').toString();
    }
}
