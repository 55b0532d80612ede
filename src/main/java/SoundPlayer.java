/*
 * Drives one MMAPI Player per sound track, using SoundManager.table as shared state with 11 ints
 * per track: slot 0 holds the play state (0 playing, 1 stopped, 3 paused), slot 1 flags, slot 2
 * the format code, slot 7 the volume setting index and slot 9 the load mode. The constructor must
 * run before any static method, since it sets both static arrays. syncPlayers creates or closes
 * players according to slot 9, startPlayer and stopPlayer move them through their states, and
 * playerUpdate passes end and error events back to SoundManager. Failures from Player calls are
 * caught and ignored.
 */
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer implements PlayerListener
{
    private static int[] slots = null;
    private static Player[] players = null;

    public SoundPlayer()
    {
        slots = SoundManager.table;
        // One player for each 11-int record in the table.
        players = new Player[slots.length / 11];
    }

    /**
     * Marks the track stopped even when it has no player, and stops a started player first so that
     * releasePlayer can close it.
     */
    public final void stopPlayer(int id)
    {
        try
        {
            int base = id * 11;
            Player player = players[id];
            slots[base] = 1; // mark as stopped
            if (player == null || player.getState() == Player.CLOSED)
                return;
            if (player.getState() == Player.STARTED)
                player.stop();
            // release unless the track keeps its player
            if ((slots[base + 1] & 2) == 0)
                releasePlayer(id);
        } catch (Throwable e) {
        }
    }

    /**
     * deallocate takes a prefetched player back to REALIZED, so the next check then closes it; a
     * player still STARTED is neither deallocated nor closed here.
     */
    private void releasePlayer(int id)
    {
        try
        {
            Player player = players[id];
            if (player != null)
            {
                player.removePlayerListener(this);
                if (player.getState() == Player.PREFETCHED)
                    player.deallocate();
                if (player.getState() == Player.UNREALIZED || player.getState() == Player.REALIZED)
                    player.close();
                players[id] = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Creates a player only when the track has none and its flags are not -1; an unknown format
     * code throws inside the try and leaves players[id] null.
     */
    public final void preparePlayer(int id)
    {
        try
        {
            int base = id * 11;
            int flags = slots[base+1];
            Player player = players[id];
            if (player == null && flags != -1)
            {
                String mimeString = null;
                switch (slots[base+2])
                {
                    case 1:
                        mimeString = "audio/midi";
                        break;
                    case 2:
                        mimeString = "audio/amr";
                        break;
                    case 4:
                        mimeString = "audio/mmf";
                        break;
                    case 7:
                        mimeString = "audio/mpeg";
                        break;
                    case 6:
                        mimeString = "audio/x-wav";
                        break;
                    default:
                        throw new IOException("Unknown file type: " + slots[base+2]);
                }
                
                players[id] = Manager.createPlayer(SoundManager.openStream(id), mimeString);
                player = players[id];
                // failures of the following steps are ignored
                try { player.realize(); } catch (Throwable t) { }
                
                try { player.prefetch(); } catch (Throwable t) { }
                
                try { player.setLoopCount(1); } catch (Throwable t) { }
                
                player.addPlayerListener(this);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing when there is no player or it is already STARTED; otherwise it prefetches if
     * needed and starts only from PREFETCHED, so a closed player is never started. Slot 0 becomes
     * 0 only after start returns.
     */
    public final void startPlayer(int id)
    {
        Player player;
        int state;
        try
        {
            player = players[id];
            state = 0;
            if (player != null)
                state = player.getState();
            if (player == null)
                return;

            // already started
            if ((state != Player.UNREALIZED && state != Player.REALIZED && state != Player.PREFETCHED && state != Player.CLOSED))
                return;

            try
            {
                if (state != Player.PREFETCHED && state != Player.CLOSED && state != Player.STARTED)
                    player.prefetch();
            } catch (Throwable e) {
            }


            if (player == null)
            {
                return;
            }

            if (player.getState() == Player.PREFETCHED)
            {
                VolumeControl ctrl = null;
                
                try
                {
                    int base = id * 11;
                    if (slots[base+7] != -1)
                    {
                        ctrl = (VolumeControl)player.getControl("VolumeControl");
                        int vol = 0;
                        // With both 0x30 flag bits set, the louder of settings 4 and 5 is used;
                        // otherwise the setting named in slot 7.
                        if ((slots[base+1] & 0x30) == 0x30)
                            vol = Math.max(HG.getSetting(4),
                                           HG.getSetting(5));
                        else
                            vol = HG.getSetting(slots[base+7]);
                        ctrl.setLevel(vol);
                    }
                } catch (Throwable t) {
                }

                player.start();
                slots[id*11] = 0; // mark as playing
            }
        } catch (MediaException e) {
            // A media failure stops and releases the player, so the next preparePlayer can build a
            // fresh one.
            stopPlayer(id);
            releasePlayer(id);
        } catch (Throwable e) {
        }
    }

    // stop playing tracks and mark them as paused
    public static void pauseAll()
    {
        for (int ii=0; ii < SoundManager.count; ii++)
        {
            if (slots[ii*11] == 0)
            {
                SoundManager.stopTrack(ii);
                // Written after stopTrack so the paused mark is the value that remains, and
                // resumeAll restarts exactly these tracks.
                slots[ii*11] = 3;
            }
        }
    }

    public static void resumeAll()
    {
        for (int ii=0; ii < SoundManager.count; ii++)
        {
            if (slots[ii*11] == 3)
            {
                SoundManager.start(ii);
            }
        }
    }

    public void playerUpdate(Player player, String event, Object eventData)
    {
        try
        {
            int playerId = -1;
            // Finds the track by searching the first SoundManager.count players for this Player
            // object; events from unknown players are ignored.
            for (int i=0; i < SoundManager.count; i++)
                if (players[i] == player)
                {
                    playerId = i;
                    break;
                }
            if (playerId != -1)
            {
                if (event.equals(PlayerListener.END_OF_MEDIA))
                {
                    SoundManager.finish(playerId);
                }

                if (event.equals(PlayerListener.ERROR))
                {
                    stopPlayer(playerId);
                    releasePlayer(playerId);
                    return;
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * For setting 4, a playing track with flag 0x10 keeps playing and only has its volume
     * refreshed, and the requested track is started only when no such track plays. Any other
     * setting just starts trackId.
     */
    public static void routeSound(int setting, int trackId)
    {
        int replace = -1;
        if (setting == 4)
        {

            for (int i=0; i < players.length; i++)
            {
                if (slots[i*11] == 0
                        && (slots[i*11+1] & 0x10) != 0)
                {
                    replace = i;
                    break;
                }
            }

            // use the requested track if none is playing
            if (replace == -1)
            {
                replace = trackId;
                SoundManager.start(trackId);
            }

            // just change volume
            if (replace != -1)
            {
                int base = replace*11;
                if (slots[base+7] != -1 && players[replace] != null)
                {
                    ((VolumeControl)players[replace].getControl("VolumeControl"))
                        .setLevel(HG.getSetting(slots[base+7]));
                }
            }
        }
        else
        {
            SoundManager.start(trackId);
        }
    }

    public final void syncPlayers()
    {
        // load or release sounds by their slot setting
        int i, base;
        for (i=0; i < players.length; i++)
        {
            base = i * 11;
            // Load mode 0 closes and drops the player and mode 1 prepares a missing one; other
            // values leave the player as it is.
            if (slots[base + 9] == 0)
            {
                if (players[i] != null)
                {
                    players[i].close();
                    slots[base] = 1; // mark as stopped
                }
                players[i] = null;
            }
            else if (slots[base + 9] == 1 && players[i] == null)
                preparePlayer(i);
            // Load progress runs from 66 toward 100 across the players, e.g. with 10 players, i=5
            // gives 83.
            HG.setLoadProgress(i * 34/players.length + 66);
        }
    }

    /**
     * Only when setting 4 is above zero: reapplies the volume of the first playing 0x10 track,
     * then plays a random sound for the current SoundManager id if there is one.
     */
    public static void restoreVolume()
    {
        int i, base;
        if (HG.getSetting(4) > 0)
        {
            int pid = -1;
            for (i=0; i < players.length; i++)
            {
                base = i * 11;
                if (slots[base] == 0
                        && (slots[base+1] & 0x10) != 0)
                {
                    pid = i;
                    break;
                }
            }
            if (pid != -1)
            {
                base = pid*11;
                if (slots[base+7] != -1)
                {
                    ((VolumeControl)players[pid].getControl("VolumeControl"))
                        .setLevel(HG.getSetting(slots[base+7]));
                }
            }
            if (SoundManager.getCurrentId() != -1)
                SoundManager.playRandomOf(SoundManager.getCurrentId());
        }
    }
}
