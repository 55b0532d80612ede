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
        if (suppressed != 0) {
            suppressed &= mask;
            int fired = suppressed & ~pending;
            suppressed &= ~fired;
            mask &= ~fired;
        }
        pending = 0;
        int allPressed = mask;
        // keyModifiers holds triples: flags, time of the last press, key mask
        int i = KeyTables.keyModifiers.length;
        while ((i -= 3) >= 0) {
            int keyIdx = i / 3;
            boolean wasActive = (lastActive & (1 << keyIdx)) != 0;
            boolean isActive = (suppressed & (1 << keyIdx)) == 0;
            boolean justPressed = wasActive && isActive;
            boolean result = false;
            int iflags = KeyTables.keyModifiers[i];
            boolean isPressed = (KeyTables.keyModifiers[i + 2] & allPressed) != 0;
            if (isPressed) active |= (1 << keyIdx);
            if (isPressed && justPressed) {
                if ((iflags & 2) != 0) result = HG.handleInput(keyIdx, false, true);
            } else if (isPressed) {
                boolean isRepeat = false;
                int now = HG.totalTime;
                if ((iflags & 4) != 0) {
                    int lastTime = KeyTables.keyModifiers[i + 1];
                    if (now - lastTime <= 500) {
                        isRepeat = true;
                        // a newer press of an unrelated key cancels the repeat
                        for (int j = KeyTables.keyModifiers.length; (j -= 3) >= 0;) {
                            if (KeyTables.keyModifiers[j + 1] > lastTime && (KeyTables.keyModifiers[j + 2] & KeyTables.keyModifiers[i + 2]) == 0) {
                                isRepeat = false;
                                break;
                            }
                        }
                    }
                }
                KeyTables.keyModifiers[i + 1] = now;
                if ((iflags & 1) != 0 || isRepeat) result = HG.handleInput(keyIdx, isRepeat, false);
            } else if (justPressed) result = HG.handleRelease();
            if (result) {
                merge();
                return;
            }
        }
    }

    public static void trigger(int keyCode, boolean flag) {
        int idx = -1;
        for (int i = KeyTables.keyMapPairs.length; (i -= 2) >= 0;) {
            if (KeyTables.keyMapPairs[i] == keyCode) {
                idx = i >> 1;
                break;
            }
        }
        if (idx != -1) {
            if (flag) {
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

    public static String formatEntry(int idx, int suffixIdx) {
        StringBuffer buf = new StringBuffer();
        int[] keys = KeyTables.keyGroups[idx];
        int len = keys.length;
        for (int i = 0; i < len; i++) {
            buf = buf.append(Strings.getString(keys[i]));
            if (i + 1 < len) buf = buf.append(',').append(' ');
        }
        if (suffixIdx != -1) {
            buf = buf.append(':').append('\n').append(Strings.getString(suffixIdx));
        }
        return buf.append('\n').append('\n').toString();
    }
}
