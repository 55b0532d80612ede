/*
 * Manages sound from a flat table of 11-int records that load reads from the "/st" resource.
 * initPlayer creates the SoundPlayer, without which start, tick, enqueue and the stop methods do
 * nothing. Requests go straight to start or through enqueue, where tick picks the highest-priority
 * queued track on each call. start applies redirects, settings, a playing check and limits on
 * concurrent tracks before passing the track to the player. play and resume pick a random track of
 * a group, and finish stops a track and then chains repeats and follow-up tracks.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class SoundManager {
    protected static int count = 0;
    // each sound takes 11 ints in this table
    protected static int[] table = null;
    private static SoundPlayer player = null;
    /**
     * currentId is the group chosen by play, kept so resume can restart it; lastPlayed is the last
     * track started; -1 means none.
     */
    private static int currentId = -1;
    private static int lastPlayed = -1;
    /**
     * Twenty queue slots of track and remaining ticks; track -1 marks a free slot.
     */
    private static int[][] queue = null;

    public static final void load() {
        DataInputStream stream = null;
        try {
            // The resource begins with a record count as a short; each record holds flags at 1,
            // file type at 2, priority at 3, group at 4, follow-up track at 5, a category at 7
            // checked against settings 4 and 5, and a redirect at 10, with slot 0 set to -1 and
            // slot 9 cleared.
            table = new int[(count = (stream = new DataInputStream(Random.openResource("/st"))).readShort()) * 11];
            for (int i = 0; i < count; i++) {
                int base = i * 11;
                byte flags = stream.readByte();
                table[base + 1] = flags;
                if (flags != -1) {
                    table[base + 2] = stream.readByte();
                    table[base + 3] = stream.readByte();
                    table[base + 4] = stream.readByte();
                    table[base + 5] = stream.readByte();
                    table[base + 6] = stream.readInt();
                    table[base + 7] = stream.readByte();
                    table[base + 9] = 0;
                    table[base] = -1;
                    table[base + 10] = stream.readByte();
                } else {
                    table[base + 1] = 0;
                    table[base + 2] = -1;
                    table[base + 3] = 0;
                    table[base + 4] = -1;
                    table[base + 5] = -1;
                    table[base + 6] = -1;
                    table[base + 7] = -1;
                    table[base + 9] = 0;
                    table[base] = -1;
                    table[base + 10] = -1;
                }
            }
            stream.close();
        } catch (Throwable e) {
            try {
                stream.close();
            } catch (Throwable t) {
            }
            return;
        }
    }

    public static void initPlayer() {
        try {
            // The player is loaded by class name; if that fails, player stays null.
            player = (SoundPlayer) Class.forName("SoundPlayer").newInstance();
            queue = new int[20][2];

            for (int slot = 0; slot < 20; ++slot) {
                queue[slot][0] = -1;
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Builds the name from the track number padded to two digits plus the file type's extension,
     * so track 7 of type 1 opens "/07.mid"; an unknown type or failed open returns null.
     */
    protected static InputStream openStream(int track) {
        int base = track * 11;
        InputStream stream = null;
        try {
            String extension;
            switch (table[base + 2]) {
                case 1:
                    extension = ".mid";
                    break;
                case 2:
                    extension = ".amr";
                    break;
                case 4:
                    extension = ".mmf";
                    break;
                case 6:
                    extension = ".wav";
                    break;
                case 7:
                    extension = ".mp3";
                    break;
                default:
                    throw new IOException(new StringBuffer().append("Unknown file type: ").append(table[base + 2]).toString());
            }
            stream = Random.openResource(new StringBuffer().append(track < 10 ? "/0" : "/").append(track).append(extension).toString());
        } catch (Throwable e) {
        }

        return stream;
    }

    public static void play(int id) {
        // Asking for the current group again does nothing, so its track is not restarted.
        if (SoundManager.currentId != id) {
            stopAll();
            SoundManager.currentId = id;
            // Group -1 only stops playback; a track starts only when setting 4 is positive or
            // setting 1 or 3 is nonzero.
            if (id != -1 && (HG.getSetting(4) > 0 || HG.getSetting(1) != 0 || HG.getSetting(3) != 0)) {
                playRandomOf(SoundManager.currentId);
            }

        }
    }

    public static int getCurrentId() {
        return currentId;
    }

    public static int getLastPlayed() {
        return SoundManager.lastPlayed;
    }

    public static void enqueue(int track) {
        if (SoundManager.player != null) {
            for (int slot = 0; slot < 20; ++slot) {
                if (queue[slot][0] == -1) {
                    queue[slot][0] = track;
                    // Setting slot to 20 ends the search after the first free slot; a full queue
                    // drops the request.
                    queue[slot][1] = 2;
                    slot = 20;
                }
            }

        }
    }

    public static void tick() {
        if (player != null) {
            int best = -1;
            int bestPriority = -1;

            for (int slot = 0; slot < 20; ++slot) {
                if (queue[slot][0] >= 0) {
                    --queue[slot][1];
                    // Starting from 2, a slot is a candidate on the next two ticks and is freed on
                    // the third.
                    if (queue[slot][1] == -1) {
                        queue[slot][0] = -1;
                    } else {
                        int priority;
                        // The strict comparison keeps the earliest slot on a tie, and a priority
                        // of -1 is never chosen.
                        if ((priority = SoundManager.table[queue[slot][0] * 11 + 3]) > bestPriority) {
                            bestPriority = priority;
                            best = slot;
                        }
                    }
                }
            }

            // Only the winner is started and freed, and it is freed even if start declines it.
            if (bestPriority >= 0) {
                start(queue[best][0]);
                queue[best][0] = -1;
            }
        }
    }

    public static final void start(int track) {
        try {
            if (SoundManager.player != null) {
                int base = track * 11;
                // an entry may redirect to another track
                if (table[base + 10] != -1) {
                    track = table[base + 10];
                    base = track * 11;
                }

                if (SoundManager.table[track * 11 + 2] == -1) {
                    return;
                }

                // With both 0x10 and 0x20 set, setting 4 or 5 must be positive; otherwise category
                // 4 needs setting 4 and category 5 needs setting 5.
                if ((table[base + 1] & 0x30) == 48) {
                    if (Math.max(HG.getSetting(4), HG.getSetting(5)) <= 0) {
                        return;
                    }
                } else {
                    if (SoundManager.table[base + 7] == 4 && HG.getSetting(4) <= 0) {
                        return;
                    }
                    if (SoundManager.table[base + 7] == 5 && HG.getSetting(5) <= 0) {
                        return;
                    }
                }

                // slot 0 of a record is 0 while the track is playing
                if (SoundManager.table[base] == 0) {
                    return;
                }

                if ((SoundManager.table[track * 11 + 1] & 0x10) == 16) {
                    // do not start while a neighbouring track of the same group plays
                    int group = SoundManager.table[base + 4];

                    // Each scan covers only the run of adjacent records sharing the group,
                    // stopping at the first neighbour with another group.
                    for (int other = base - 11; other >= 0 && SoundManager.table[other + 4] == group; other -= 11) {
                        if (SoundManager.table[other] == 0) {
                            return;
                        }
                    }

                    int end = SoundManager.table.length - 11;
                    for (int other = base + 11; other <= end && SoundManager.table[other + 4] == group; other += 11) {
                        if (SoundManager.table[other] == 0) {
                            return;
                        }
                    }
                } else {
                    // Tracks without the 0x10 flag are limited to two playing at once.
                    int playing = 0;

                    for (int other = 0; other < count; ++other) {
                        if (SoundManager.table[other * 11] == 0 && (SoundManager.table[other * 11 + 1] & 0x10) != 16) {
                            ++playing;
                        }
                    }

                    if (playing >= 2) {
                        return;
                    }
                }

                SoundManager.player.preparePlayer(track);
                SoundManager.player.startPlayer(track);
                lastPlayed = track;
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Starts the match at position Random.nextInt(matches) among the group's tracks; a group with
     * no tracks starts nothing.
     */
    public static final void playRandomOf(int group) {
        int matches = 0;

        for (int track = 0; track < count; ++track) {
            if (SoundManager.table[track * 11 + 4] == group) {
                ++matches;
            }
        }

        if (matches > 0) {
            int pick = Random.nextInt(matches);
            int seen = 0;

            for (int track = 0; track < count; ++track) {
                if (SoundManager.table[track * 11 + 4] == group) {
                    if (seen == pick) {
                        start(track);
                        return;
                    }

                    ++seen;
                }
            }
        }

    }

    public static final void stopTrack(int track) {
        if (SoundManager.player != null) {
            // Follows the same redirect as start, so the track that was started is the one
            // stopped.
            if (SoundManager.table[track * 11 + 10] != -1) {
                track = SoundManager.table[track * 11 + 10];
            }

            SoundManager.player.stopPlayer(track);
            lastPlayed = -1;
        }
    }

    public static final void stopAll() {
        if (SoundManager.player != null) {
            // Only records whose slot 0 is 0, meaning playing, are stopped; clearing currentId
            // lets the next play call start its group even if it was current.
            for (int track = 0; track < count; ++track) {
                if (SoundManager.table[track * 11] == 0) {
                    SoundManager.player.stopPlayer(track);
                }
            }

            lastPlayed = -1;
            currentId = -1;
        }
    }

    public static final void pause() {
        try {
            if (player != null) {
                SoundPlayer.pauseAll();
            }

        } catch (Throwable e) {
        }
    }

    public static final void resume() {
        try {
            if (player != null) {
                SoundPlayer.resumeAll();
            }

            // After resuming, a random track of the current group is started, which start rejects
            // if that track is still playing.
            if (currentId != -1) {
                playRandomOf(currentId);
            }
        } catch (Throwable e) {
        }
    }

    public static void markLoop(int group) {
        if (group < 0) {
            return;
        }
        for (int track = 0; track < count; ++track) {
            if (SoundManager.table[track * 11 + 4] == group) {
                if (track >= 0 && track < count) {
                    int base = track * 11;
                    // Only tracks without a redirect and with flag bit 1 get slot 9 set to 1;
                    // nothing in this class clears it.
                    if (SoundManager.table[base + 10] == -1 && (SoundManager.table[base + 1] & 1) != 0) {
                        SoundManager.table[base + 9] = 1;
                    }
                }
            }
        }
    }

    public static void flush() {
        try {
            SoundManager.player.syncPlayers();
        } catch (Throwable e) {
        }
    }

    public static void release() {
        if (player != null) {
            SoundPlayer.restoreVolume();
        }
    }

    public static void setParam(int setting, int track) {
        if (player != null) {
            SoundPlayer.routeSound(setting, track);
        }
    }

    /**
     * Stops the track, then with flag 8 plays its group again, or the same track when it has no
     * group, and starts the follow-up at slot 5 if set; a follow-up with flag 8 becomes the
     * current group so resume restarts it.
     */
    protected static void finish(int track) {
        int base = track * 11;
        stopTrack(track);
        if ((SoundManager.table[base + 1] & 8) != 0) {
            int group;
            if ((group = SoundManager.table[base + 4]) != -1) {
                playRandomOf(group);
            } else {
                start(track);
            }
        }

        if (SoundManager.table[base + 5] != -1) {
            int next = SoundManager.table[base + 5];
            int nextGroup = SoundManager.table[next * 11 + 4];
            if ((SoundManager.table[next * 11 + 1] & 8) != 0) {
                SoundManager.currentId = nextGroup;
            }

            start(next);
        }

    }
}
