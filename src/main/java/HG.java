/*
 * Runs the whole application as a MIDlet whose run() is one frame step that re-queues itself
 * through Display.callSerially, paced to about 70 ms. Each frame first derives a global state
 * number from shared static flags: pending error, loader thread, splash image, pause, fade,
 * MoreGames, the ScrollMenu stack and readiness. It then updates only the part that state owns,
 * while render() draws by the same state and handleInput()/handleRelease() route keys by it.
 * Commands from menus, loaders and fades all pass through handleCommand(), which groups them by
 * their top four bits. Settings are a lazily loaded byte array of at least ten bytes kept in
 * record 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class HG extends MIDlet implements Runnable
{
    public static int tickCount = 0;
    /**
     * Milliseconds since the previous frame, as measured in run(); any gap above 350 ms is
     * reported as 140, so one long stall counts as two normal frames.
     */
    public static int frameDelta;
    
    // HG instance
    public static HG instance = null;
    
    // Static fields
    private static boolean started = false;
    private static boolean paused = false;
    private static int level = 0;
    private static Canvas canvas;
    private static Image splashImage;
    private static int splashTimer = 0;
    private static int pendingKey;
    private static LoadThread loader;
    private static byte fade = 0; // 0=normal, 1=fade out, -1=fade in
    /**
     * Current mode chosen each frame by run(); -1 means undecided and makes run() pick a new one.
     * Once it is 0, 6 or 7, run() keeps it until pushScreen, popScreen, setPaused(true),
     * beginFade, startLoading or resetLevel sets it back to -1.
     */
    private static int state;
    private static int fadeTimer = 0;
    private static int fadeLength = 0;
    private static int pendingCommand = -1;
    private static int pendingParam = -1;
    /**
     * Stack of open menus; stackTop indexes the top one (-1 when empty), and the array grows by
     * one slot when a push would overflow it.
     */
    private static ScrollMenu[] screenStack = new ScrollMenu[2];
    /**
     * Lowest stack index that still gets painted: the nearest screen at or below the top whose
     * fullWidth is set, or 0.
     */
    private static byte firstVisible = -1;
    private static byte stackTop = -1;
    private static boolean showInfo = false;
    private static byte[] settings = null;
    private static byte[] settingsBackup = null;

    /**
     * The last sixteen digit keys pressed while paused, four bits each, newest in the low nibble.
     */
    private static long keyBuffer = 0;
    public static boolean ready = false;

    public static int totalTime = 0;
    /**
     * Any value other than -1 forces state 9 on every frame.
     */
    private static int pendingError = -1;
    private long lastFrameTime = System.currentTimeMillis();

    public HG()
    {
        instance = this;
    }
    
    protected final void startApp()
    {
        // Static fields outlive the instance, so everything is reset here; destroyApp clears
        // started so a later start repeats this.
        if(!started)
        {
            started = true;
            HG.ready = false;
            totalTime = 0;
            canvas = null;
            showInfo = false;
            loader = null;
            paused = false;
            level = -1;
            splashImage = null;
            splashTimer = 0;
            pendingKey = -1;
            fade = 0;
            state = -1;
            pendingCommand = -1;
            fadeLength = 0;
            fadeTimer = 0;
            screenStack = new ScrollMenu[2];
            firstVisible = -1;
            stackTop = -1;
            keyBuffer = 0L;
            try
            {
                // The canvas class is loaded by name; if creating or showing it fails, the
                // application exits at once.
                canvas = (Canvas) Class.forName("GameCanvas").newInstance();
                Display.getDisplay(this).setCurrent(canvas);
                Draw.screenWidth = canvas.getWidth();
                Draw.screenHeight = canvas.getHeight();
            }
            catch(Exception exception)
            {
                destroyApp(true);
            }

            // Starts the type-0 load, which also shows the first splash image, and runs the first
            // frame directly; later frames are queued by run() itself.
            startLoading(0, 0);
            run();
        }
    }

    protected final void destroyApp(boolean unconditional)
    {
        SoundManager.stopAll();
        started = false;
        notifyDestroyed();
    }

    public final void pauseApp()
    {
        setPaused(true);
    }

    public static boolean isPaused()
    {
        return paused;
    }
    
    /**
     * Ignored until ready is set. Pausing sets state to -1 so the next frame switches to the pause
     * state 2, and clears keyBuffer so a digit sequence always starts fresh; unpausing needs no
     * reset because state 2 is re-derived every frame.
     */
    public static void setPaused(boolean pause)
    {
        if(!HG.ready)
            return;
        if(paused != pause)
        {
            paused = pause;
            if(paused)
            {
                state = -1;
                SoundManager.pause();
                BitmaskScheduler.merge();
                keyBuffer = 0L;
            } else
            {
                SoundManager.resume();
            }
        }
    }

    /**
     * Starts the given level in GameEngine and drops every open screen, so once ready the next
     * frame falls back to gameplay.
     */
    public static void resetLevel(int newLevel)
    {
        level = newLevel;
        GameEngine.startLevel(level);
        int j = screenStack.length;
        while(--j >= 0)
            screenStack[j] = null;
        firstVisible = -1;
        stackTop = -1;
        state = -1;
    }

    public static int getLevel()
    {
        return level;
    }

    public static final void openScreen(int screenId)
    {
        openScreen(screenId, -1, true);
    }

    public static final void handleMenu()
    {
        openScreen(12, -1, false);
    }

    /**
     * With a screen already open, the top screen opens the new one itself, receiving push through
     * openPushing; with none open, a new ScrollMenu is created and pushed.
     */
    private static void openScreen(int screenId, int param, boolean push)
    {
        if(stackTop != -1)
        {
            screenStack[stackTop].openPushing(screenId, param, push);
            BitmaskScheduler.merge();
        } else
        {
            pushScreen(new ScrollMenu(screenId));
        }
    }

    public static final void pushScreen(ScrollMenu screen)
    {
        if(stackTop + 1 == screenStack.length)
        {
            ScrollMenu grown[] = new ScrollMenu[screenStack.length + 1];
            System.arraycopy(screenStack, 0, grown, 0, screenStack.length);
            screenStack = grown;
        }
        screenStack[++stackTop] = screen;
        // Example: with [A fullWidth, B, C] after pushing C, the walk goes 2, 1, 0 and stops at A,
        // so all three are painted over A's background; if C were fullWidth, firstVisible would
        // stay 2.
        for(firstVisible = stackTop; !screenStack[firstVisible].fullWidth && firstVisible > 0; firstVisible--);
        screen.layoutItems();
        BitmaskScheduler.merge();
        state = -1;
    }

    private static boolean hasScreens()
    {
        if(stackTop > -1)
            return true;
        return false;
    }

    public static final ScrollMenu currentScreen()
    {
        if(stackTop > -1)
            return screenStack[stackTop];
        return null;
    }

    public static final void clearScreens()
    {
        stackTop = -1;
        for(int i = 0; i < screenStack.length; i++)
            screenStack[i] = null;

    }

    /**
     * Recomputes firstVisible the same way pushScreen does and re-lays out the newly exposed top
     * screen; popping an empty stack only resets state.
     */
    public static final void popScreen()
    {
        if(stackTop > -1)
        {
            screenStack[stackTop] = null;
            stackTop--;
        }
        for(firstVisible = stackTop; firstVisible > 0 && !screenStack[firstVisible].fullWidth; firstVisible--);
        if(stackTop > -1)
            screenStack[stackTop].reLayout();
        BitmaskScheduler.merge();
        
        state = -1;
    }

    /**
     * Type 0 also loads splash /s0.png with a 3000 ms timer and sets level to 0; a failed image
     * load is ignored. While the LoadThread is alive, run() stays in state 5, and when it ends its
     * result and arg are fed to handleCommand.
     */
    private static void startLoading(int type, int arg)
    {
        if(type == 0)
            try
            {
                splashImage = Image.createImage("/s0.png");
                level = 0;
                splashTimer = 3000;
            }catch(Exception exception){}
        SoundManager.stopAll();
        loader = new LoadThread(type, arg);
        loader.start();
        state = -1;
    }

    /**
     * Yields after storing so the drawing thread can show the new value; does nothing when no load
     * is running.
     */
    public static void setLoadProgress(int percent)
    {
        if(loader != null)
        {
            loader.progress = percent;
            Thread.yield();
        }
    }

    /**
     * Command -1 means none and is dropped. Example: beginFade queues 8194 = 0x2002, giving group
     * 0x2000 and arg 2, so it ends as startLoading(2, param); 6145 = 0x1801 falls in group 0x1000
     * and is matched by its full value. Any exception is swallowed.
     */
    public static void handleCommand(int command, int param)
    {
        if(command == -1)
            return;
        // high nibble selects the command group, the low 12 bits are its argument
        int group = command & 0xf000;
        int arg = command & 0xfff;
       
        try
        {
            switch(group)
            {
            // Group 0x1000 holds system commands matched on the whole value.
            case 4096:
                switch(command)
                {
                default:
                    break;

                // Saves the settings: record 0 gets a length byte of 10 followed by the first ten
                // setting bytes, a write failure is ignored, and then the backup is discarded and
                // the top screen goes back.
                case 4098:
                    settingsBackup = null;
                    SoundManager.release();
                    getSetting(7);
                    try
                    {
                        DataOutputStream dataoutputstream = Random.openOutput(0);
                        dataoutputstream.write(10); 
                        dataoutputstream.write(settings, 0, 10);
                        Random.close();
                    }
                    catch(Throwable _ex)
                    {
                    }
                    currentScreen().goBack(); 
                    return;

                // Discards edits by copying back the copy made by backupSettings, so that must
                // have run first; sound is stopped if setting 4 is zero or less.
                case 4099:
                    System.arraycopy(settingsBackup, 0, settings, 0, settingsBackup.length);
                    settingsBackup = null;
                    if(getSetting(4) <= 0)
                        SoundManager.stopAll();
                    SoundManager.release();
                    getSetting(7);
                    currentScreen().goBack();
                    return;

                case 4100:
                    instance.destroyApp(false);
                    return;

                // With no screen open this falls through and does nothing.
                case 4101:
                    if(stackTop != -1)
                    {
                        screenStack[stackTop].goBack();
                        return;
                    }
                    break;

                case 4103:
                    return;

                case 4104:
                    return;

                // Ends the splash sequence and hands control to the game's menu.
                case 6145:
                    splashImage = null;
                    GameEngine.openMenu();
                    break;
                }
                return;

            // Group 0x2000 starts a load of type arg; 0x3000 restarts at level arg.
            case 8192:
                startLoading(arg, param);
                return;

            case 12288:
                resetLevel(arg);
                return;

            case 16384:
                openScreen(arg, param, true);
                return;

            // Group 0x5000 always stacks a fresh screen, unlike 0x4000, which goes through the top
            // screen.
            case 20480:
                ScrollMenu screen = new ScrollMenu();
                screen.open(arg, param);
                pushScreen(screen);
                return;

            case 24576:
                MoreGames.handleKey(arg, param);
                return;

            // Commands below 0x1000, or in groups not listed: a top screen with layoutMode 3 is
            // closed first, 15 toggles showInfo and 16 switches to state 6, and GameEngine sees
            // every such command.
            default:
                if(hasScreens())
                {
                    if(currentScreen().layoutMode == 3)
                        popScreen();
                    switch(command)
                    {
                    case 15:
                        showInfo = !showInfo;
                        break;

                    case 16:
                        state = 6;
                        break;

                    default:
                        break;
                    }
                }
                GameEngine.onMenuAction(command);
                break;
            }
        }
        catch(Throwable _ex)
        {
        }
    }

    /**
     * Routes a key by the state run() last chose and returns whether it was consumed. Key 1 pauses
     * from gameplay (0) or a menu (1) and resumes from the pause screen (2).
     */
    public static boolean handleInput(int key, boolean repeat, boolean held)
    {
        boolean handled = false;
        try
        {
            switch(state)
            {
            case 1: 
                if(key == 1)
                {
                    setPaused(true);
                    handled = true;
                } else
                {
                    handled = screenStack[stackTop].handleAction(key, repeat, held);
                }
                break;

            case 0: 
                if(key == 1)
                {
                    setPaused(true);
                    handled = true;
                } else
                    handled = GameEngine.keyPressed(key);
                break;

            case 2: 
                if(key == 1)
                {
                    setPaused(false);
                    handled = true;
                } else
                    if(!held && key >= 9 && key <= 18)
                    {
                        // Digit keys 9..18 become 0..9 and are shifted in one nibble each;
                        // pressing 10 then 12 leaves 0x13 in the low byte, and the whole buffer is
                        // checked after every key.
                        keyBuffer <<= 4;
                        keyBuffer |= key - 9;
                        GameEngine.checkCheatCode(keyBuffer);
                    }
                break;

            // During a fade, key 0 skips it: the pending command of a fade-out runs at once and
            // the fade ends.
            case 3: 
                if(key == 0 && !held)
                {
                    if(fade == 1)
                        handleCommand(pendingCommand, pendingParam);
                    fade = 0;
                    handled = true;
                } else
                {
                    handled = false;
                }
                break;

            // Key 0 ends the current splash image early; the next frame moves on to the next one.
            case 8: 
                if(key == 0)
                    splashTimer = 0;
                break;

            case 10: 
                handled = MoreGames.handleEvent(key, held);
                break;
            }
        }
        catch(Throwable _ex)
        {
        }
        return handled;
    }

    /**
     * Only gameplay receives releases; the result is always false.
     */
    public static boolean handleRelease()
    {
        try
        {
            switch(state)
            {
            case 0:
                GameEngine.keyReleased();
                break;

            default:
                break;
           }
        }
        catch(Throwable _ex)
        {
        }
        return false;
    }

    public static void setScreenSize(int width, int height)
    {
        Draw.screenWidth = width;
        Draw.screenHeight = height;
    }

    public static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(Exception exception) { }
    }

    /**
     * Lazily loads record 0: its first byte is the stored length, and the array is at least 10
     * bytes long (length 6 gives 10 bytes with 6..9 zero, length 12 gives 12). Any read failure
     * falls back to defaults. Index 8 is mirrored into GameEngine.minimapShown whenever the array
     * is created.
     */
    public static byte getSetting(int index)
    {
        if(settings == null)
        {
            if(Random.exists(0))
                try
                {
                    DataInputStream datainputstream = Random.openInput(0);
                    byte storedLength = datainputstream.readByte();
                    settings = new byte[storedLength >= 10 ? storedLength : 10];
                    datainputstream.read(settings, 0, storedLength);
                }
                catch(Throwable _ex)
                {
                    settings = null;
                }
            if(settings == null)
            {
                settings = new byte[10];
                
                settings[9] = -1;
                settings[6] = 1;
                settings[7] = 0;
                settings[8] = 1;
                settings[4] = 50;
                settings[5] = 50;
            }
            if(settings != null && settings.length > 8)
                if(settings[8] == 0)
                    GameEngine.minimapShown = false;
                else
                    GameEngine.minimapShown = true;
        }
        return settings[index];
    }

    /**
     * Loads settings first if needed; the value is narrowed to a byte, and index 8 keeps
     * minimapShown in step.
     */
    public static void setSetting(int index, int value)
    {
        if(settings == null)
            getSetting(index);
        settings[index] = (byte)value;
        if(index == 8)
            if(value == 0)
                GameEngine.minimapShown = false;
            else
                GameEngine.minimapShown = true;
    }

    /**
     * Requires settings to be loaded already; this ten-byte copy is what command 4099 restores.
     */
    public static void backupSettings()
    {
        if(settingsBackup == null)
            settingsBackup = new byte[10];
        System.arraycopy(settings, 0, settingsBackup, 0, settings.length);
    }

    /**
     * Starts a fade-out that, once fadeTimer passes the GameEngine fade length, runs command 8194
     * (a type-2 load) and then fades back in.
     */
    public static void beginFade()
    {
        pendingCommand = 8194;
        pendingParam = -1;
        fade = 1;
        fadeLength = GameEngine.getFadeLength(0);
        fadeTimer = 0;
        state = -1;
    }

    /**
     * One frame: pace to 70 ms, choose the state, update that state, then either queue the next
     * frame and repaint or, while state is still -1, run again at once to choose one.
     */
    public final void run()
    {
        try
        {
            long lag = 0L;
            // Example: if 90 ms have passed, lag is 25 and the wait ends at 95 ms, so a late frame
            // waits only about 5 ms more; within 70 ms lag is 0 and the wait ends at 70.
            if(System.currentTimeMillis() - lastFrameTime > 70L)
                lag = (System.currentTimeMillis() - lastFrameTime + 5L) - 70L;
            // wait until the 70 ms frame interval has passed
            while(System.currentTimeMillis() - lastFrameTime < lag + 70L)
                Thread.yield();
            frameDelta = (int)(System.currentTimeMillis() - lastFrameTime);
            if(frameDelta > 350)
                frameDelta = 140;
            lastFrameTime = System.currentTimeMillis();
            // Priority order: error first, then (unless in 0, 6 or 7) loader, splash, pause, fade,
            // MoreGames, open menus, and finally gameplay once ready; if none applies, state keeps
            // its value.
            if(pendingError != -1)
                state = 9;
            else
            if(state != 0 && state != 6 && state != 7)
            {
                if(loader != null)
                    state = 5;
                else
                    if(splashImage != null || state == 8)
                    {
                        // Each splash shows for 3000 ms, counted down by 70 per frame.
                        splashTimer -= 70;
                        if(splashTimer <= 0)
                        {
                            splashTimer = 3000;
                            // Loads the next /sN.png, and the loop repeats only while level is
                            // negative. Example: from -1 it tries /s0.png at level 0, and level 0
                            // restarts the type-0 load; from 0 it tries /s1.png, and a missing
                            // image ends the splashes through command 6145.
                            do
                            {
                                try
                                {
                                    splashImage = Image.createImage("/s" + ++level + ".png");
                                }
                                catch(Exception exception1)
                                {
                                    splashImage = null;
                                }
                                if(splashImage != null)
                                    break;
                            }
                            while(level < 0);
                            if(level == 0)
                            {
                                startLoading(0, 0);
                                state = 8;
                            } else
                            if(splashImage == null)
                            {
                                state = -1;
                                level = -1;
                                handleCommand(6145, 0);
                            } else
                            {
                                state = 8;
                            }
                        } else
                        {
                            state = 8;
                        }
                    } else
                    {
                        if(paused)
                            state = 2;
                        else
                            if(fade != 0)
                                state = 3;
                            else
                                if(MoreGames.isPending())
                                    state = 10;
                                else
                                    if(stackTop != -1)
                                        state = 1;
                                    else if(HG.ready)
                                        state = 0;
                    }
            }
            // Play time counts only unpaused frames.
            if(!paused)
                totalTime += frameDelta;
            BitmaskScheduler.update();
            switch(state)
            {
            case 0: 
                // In gameplay a nonzero splashTimer acts as a countdown that fires pendingKey as a
                // command when it runs out.
                if(splashTimer != 0)
                {
                    splashTimer -= 70;
                    if(splashTimer <= 0)
                    {
                        splashTimer = 0;
                        handleCommand(pendingKey, 0);
                    }
                }
                GameEngine.update();
                break;

            case 1: 
                if(hasScreens() && stackTop != -1 && stackTop < screenStack.length)
                    screenStack[stackTop].updateScroll();
                break;

            // fadeTimer climbs by 1 per frame during a fade-out. Past fadeLength the pending
            // command runs and the fade reverses, counting down from the new length until it drops
            // below 0 and the fade ends.
            case 3: 
                fadeTimer += fade;
                if(fade == 1)
                {
                    if(fadeTimer > fadeLength)
                    {
                        handleCommand(pendingCommand, pendingParam);
                        pendingCommand = -1;
                        fade = -1;
                        fadeTimer = fadeLength = GameEngine.getFadeLength(0);
                    }
                } else
                    if(fadeTimer < 0)
                        fade = 0;
                break;

            // Once the LoadThread has finished, its result command runs, the game is unpaused and
            // the loader cleared, so the next frame chooses a new state.
            case 5: 
                if(loader != null && !loader.isAlive())
                {
                    handleCommand(loader.result, loader.arg);
                    setPaused(false);
                    loader = null;
                }
                break;

            case 10: 
                MoreGames.update();
                break;
           }
            SoundManager.tick();
            Thread.yield();
        }
        catch(Throwable throwable)
        {
        }
        // After destroyApp clears started, no further frame is scheduled.
        if(started)
        {
            if(state != -1)
            {
                Display.getDisplay(this).callSerially(this);
                canvas.repaint();
                return;
            }
            run();
        }
    }

    /**
     * Draws according to the state of the last frame; exceptions are swallowed, so a failed paint
     * only skips the rest of that frame.
     */
    public static void render(Graphics g)
    {
        try
        {
            switch(state)
            {
            case 0:
            case 1:
            case 3:
            case 7:
                // Without menus only the game is drawn. Otherwise a fullWidth bottom screen gets a
                // plain background plus parallax instead of the game view, and screens from
                // firstVisible to the top are painted in stack order.
                if(stackTop == -1)
                {
                    GameEngine.paint(g);
                } else
                {
                    if(screenStack[firstVisible].fullWidth)
                    {
                        Draw.fillBackground(g, Draw.color(9));
                        TileRenderer.drawParallax(g, TileRenderer.levelMapScroll);
                    } else
                    {
                        GameEngine.paint(g);
                    }
                    for(int i = firstVisible; i <= stackTop; i++)
                    {
                        ScrollMenu screen = screenStack[i];
                        String title = screen.getTitle();
                        // Titles of menu screens sit below sprite 0's height; others start at the
                        // top.
                        int titleTop = Draw.spriteHeight(0);
                        if(!ScreenHandler.isMenuScreen(screen))
                            titleTop = 0;
                        if(title != null)
                        {
                            screen.paintTitle(g, titleTop, Draw.screenWidth, Draw.fontHeight(2) + 10, Draw.color(10), Draw.color(11));
                        }
                        switch(screen.layoutMode)
                        {
                        // Mode 4 draws the centered icon and then the same panel as mode 3.
                        case 4:
                            Draw.drawCenteredIcon(g, Draw.screenWidth / 2, 0, 0);
                            // fall through

                        case 3:
                            // The panel is inset by a third of sprite 135's size on each side:
                            // with a sprite 30 wide, left moves in by 10 and width shrinks by 20.
                            Draw.drawPanel(g, screen.viewLeft + Draw.spriteWidth(135) / 3, screen.viewTop + Draw.spriteHeight(135) / 3, screen.viewWidth - (Draw.spriteWidth(135) << 1) / 3, screen.viewHeight - (Draw.spriteHeight(135) << 1) / 3, 135, 60, Draw.color(25));
                            break;

                        case 5:
                            Draw.drawPanel(g, screen.viewLeft + Draw.spriteWidth(135) / 3, screen.viewTop + Draw.spriteHeight(135) / 3, screen.viewWidth - (Draw.spriteWidth(135) << 1) / 3, screen.viewHeight - (Draw.spriteHeight(135) << 1) / 3, 135, 60, Draw.color(25));
                            if(ScreenHandler.isMenuScreen(screen))
                            {
                                Draw.drawCenteredIcon(g, Draw.screenWidth / 2, 0, 0);
                            }
                            break;

                        default:
                            if(ScreenHandler.isMenuScreen(screen))
                            {
                                Draw.drawCenteredIcon(g, Draw.screenWidth / 2, 0, 0);
                            }
                            break;
                        }
                        screen.paint(g);
                    }

                    // Scroll arrows, the bottom bar and the corner badge come only from the top
                    // screen and are drawn with the clip reset.
                    ScrollMenu top = screenStack[stackTop];
                    Draw.resetClip(g);
                    int commandValue = top.getCommandValue();
                    int altValue = top.getAltValue();
                    if(top.canScrollDown)
                    {
                        Draw.drawScrollArrow(g, Draw.screenWidth / 2 + 2, Draw.screenHeight, 2, 6);
                    }
                    if(top.canScrollUp)
                    {
                        Draw.drawScrollArrow(g, (Draw.screenWidth / 2 - 2) - Draw.spriteWidth(2), Draw.screenHeight, 2, 5);
                    }
                    if(commandValue != -1)
                        TileRenderer.drawBottomBar(g, commandValue);
                    if(altValue != -1)
                        TileRenderer.drawCornerBadge(g, altValue);
                }
                // The fade overlay is drawn over whatever the gameplay or menus drew.
                if(fade != 0)
                    GameEngine.drawTransition(g, 0, fadeTimer, fadeLength, fade);
                break;

            case 4: 
                break;

            case 6:
                break;

            case 8: 
                if(splashImage != null)
                {
                    // The background color index is the current splash number.
                    Draw.fillBackground(g, Draw.color(level));
                    g.drawImage(splashImage, Draw.screenWidth / 2, Draw.screenHeight / 2, 3);
                }
                break;

            case 2: 
                GameEngine.drawMessage(g);
                break;

            case 5: 
                if(loader != null)
                    GameEngine.drawLoading(g, loader.type, loader.progress);
                break;

            case 9: 
                try
                {
                    Draw.fillBackground(g, 0);
                }
                catch(Throwable throwable)
                {
                }
                break;

            case 10: 
                MoreGames.paint(g);
                break;
           }
        }
        catch(Throwable throwable1)
        {
        }
    }

    public static Image getSplashImage()
    {
        return splashImage;
    }
}
