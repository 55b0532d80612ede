/*
 * Builds a menu of other games plus an optional operator entry from a UTF-8 key=value resource,
 * where per-key overrides can replace any stored value. loadGames must run first. It fills props
 * from the resource, then walks game indices from 1 until a name is missing, and then pulls the
 * operator and text keys. layoutSoftkeys sizes the menu from the softkey icon strip and the
 * screen, picks the text and icon for currentIndex, and wraps that text into lines. initFromText
 * is a full-screen alternative for a single text, and getLinkUrl with openLink turns an index into
 * a URL to launch.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class MoreGamesMenu {
    String title;
    String url;
    int selected = -1;
    /**
     * Index that shows the operator entry instead of a game; while it is 0 and a jarsize1 text
     * exists, layoutSoftkeys shows that text instead of any entry.
     */
    int operatorSlot = 0;
    /**
     * Starts null and must be assigned a Hashtable before loadGames or any lookup runs.
     */
    Hashtable props = null;
    Image softkeyIcons = null;
    Image gameIcon = null;
    int menuX = 0;
    int menuY = 0;
    int menuWidth = 0;
    int menuHeight = 0;
    int scrollOffset = 0;
    int scrollDelay = 0;
    String[] lines = null;
    /**
     * Width of one frame of the softkey strip, which holds six frames side by side; it also sets
     * the menu's left and right margin.
     */
    int iconWidth = 0;
    int iconHeight = 0;
    /**
     * Entry laid out by layoutSoftkeys; game numbering starts at 1, matching the keys loadGames
     * reads.
     */
    int currentIndex = 1;
    boolean fullScreen = false;
    boolean browserAvailable = true;
    boolean exiting = false;
    boolean linkedOnly = false;
    int[] colors = new int[6];
    String visitText;
    String backText;

    /**
     * An entry with no link or an empty one launches nothing.
     */
    public final void openLink(int index) {
        String url;
        if ((url = getLinkUrl(index)) != null && !url.equals("")) {
            UrlLauncher.openUrl(url);
        }
    }

    public final void layoutSoftkeys() {
        if (softkeyIcons == null) {
            // Loaded only once; a failed load leaves the strip null and falls through to
            // font-based sizes below.
            try {
                softkeyIcons = Image.createImage("/mg/softkeyicons.png");
                iconWidth = softkeyIcons.getWidth() / 6;
                iconHeight = softkeyIcons.getHeight();
            } catch (Exception e) {
                softkeyIcons = null;
                iconHeight = 0;
                iconWidth = 0;
            }
        }
        if (softkeyIcons == null) {
            // Without the strip, a square one font-1 line high reserves the same margins and
            // bottom band the icons would have used.
            iconWidth = iconHeight = Draw.fontHeight(1);
        }
        menuX = iconWidth;
        menuWidth = Draw.screenWidth - 2 * menuX;
        menuY = 5;
        // Provisional height, recomputed below once the chosen icon may have moved menuY.
        menuHeight = Draw.screenHeight - (menuY + iconHeight);
        String text = "";
        String gameName = lookupProperty(new StringBuffer("moregames.game.").append(currentIndex).append(".name").toString());
        // The jarsize1 text takes priority over every entry, but only while operatorSlot is 0.
        if (operatorSlot == 0 && lookupProperty("moregames.text.jarsize1") != null) {
            text = lookupProperty("moregames.text.jarsize1");
        } else if (gameName != null) {
            text = (String) props.get(new StringBuffer("moregames.game.").append(currentIndex).append(".desc").toString());

            try {
                gameIcon = Image.createImage(new StringBuffer("/mg/game").append(currentIndex).append(".png").toString());
                // Text starts 10 pixels below the game icon, so a 40-pixel icon puts menuY at 50;
                // if the image fails, menuY stays 5.
                menuY = gameIcon.getHeight() + 10;
            } catch (Exception e) {
                // Clears the previous entry's icon so it is not drawn with this entry.
                gameIcon = null;
            }
        } else if (lookupProperty("moregames.operator.name") != null && currentIndex == operatorSlot) {
            // Without a browser, the operator entry shows the nobrowser text instead of its
            // description.
            if (browserAvailable) {
                text = (String) props.get("moregames.operator.desc");
            } else {
                text = (String) props.get("moregames.text.nobrowser");
            }

            try {
                gameIcon = Image.createImage("/mg/operator.png");
                menuY = 5;
            } catch (Exception e) {
                gameIcon = null;
            }
        }

        // The bottom band is subtracted only in the font-sized fallback; with the strip loaded,
        // the text area runs to the screen's bottom edge.
        menuHeight = Draw.screenHeight - (menuY + (softkeyIcons != null ? 0 : iconHeight));
        // A null text, as from a missing desc key, keeps the previous lines.
        if (text != null) {
            lines = Strings.wrapText(text, Draw.getFont(1), menuWidth);
        }

        scrollOffset = 0;
        scrollDelay = 800;
    }

    final boolean loadGames() {
        try {
            DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/mi"));
            // An empty resource fails at once, without touching props.
            if (stream.available() <= 0) {
                stream.close();
                return false;
            } else {
                int index = 0;
                try {
                    StringBuffer buffer = new StringBuffer();

                    int ch;
                    // Reads the whole resource one decoded code point at a time; each is cast to
                    // char before parsing.
                    while ((ch = readUtf8Char(stream)) != -1) {
                        buffer.append((char) ch);
                    }

                    // A read or parse error is ignored, keeping the keys stored so far, and the
                    // per-index pass below still runs.
                    parseProperties(buffer.toString());
                } catch (Exception ignored) {
                }

                stream.close();
                index = 1;

                while (true) {
                    // Each index refreshes its name, desc and link from overrides before the name
                    // test, so an override alone can add a game.
                    loadProperty(new StringBuffer("moregames.game.").append(index).append(".name").toString());
                    loadProperty(new StringBuffer("moregames.game.").append(index).append(".desc").toString());
                    loadProperty(new StringBuffer("moregames.game.").append(index).append(".link").toString());
                    String link;
                    // A link.jad.key value names another property; when that property resolves,
                    // its value replaces the game's link.
                    if ((link = fetchProperty(new StringBuffer("moregames.game.").append(index).append(".link.jad.key").toString())) != null && (link = fetchProperty(link)) != null) {
                        props.put(new StringBuffer("moregames.game.").append(index).append(".link").toString(), link);
                    }

                    // Stops at the first index without a name, even index 1, so a list with no
                    // games still returns true.
                    if (lookupProperty(new StringBuffer("moregames.game.").append(index).append(".name").toString()) == null) {
                        loadProperty("moregames.operator.name");
                        loadProperty("moregames.operator.desc");
                        loadProperty("moregames.operator.link");
                        loadProperty("moregames.operator.link.jad.key");
                        loadProperty("moregames.text.exitapp");
                        loadProperty("moregames.text.nobrowser");
                        loadProperty("moregames.text.jarsize1");
                        return true;
                    }

                    ++index;
                }
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads each line as a key, an '=' and a value, ending at a carriage return followed by one
     * more character; each pair is stored and then an override may replace it. For
     * "a=b\r\nc=d\r\n", the first pass finds '\r' at 3 and '=' at 1, stores a→b and jumps to 5;
     * the second pass stores c→d. A last line without '\r' is dropped, and a missing '=' stops
     * parsing.
     */
    private void parseProperties(String text) {
        if (text == null) {
            return;
        }
        int index = 0;
        int end;

        while ((end = text.indexOf('\r', index)) != -1) {
            int split;
            if ((split = text.indexOf('=', index)) == -1) {
                return;
            }

            String key = text.substring(index, split++);
            String value = text.substring(split, end);
            props.put(key, value);
            loadProperty(key);
            index = end + 2;
        }

    }

    /**
     * Copies the value Random.getProperty gives for key into props, overriding any value from the
     * resource; a null result leaves props unchanged.
     */
    private void loadProperty(String key) {
        String value;
        if ((value = Random.getProperty(key)) != null) {
            props.put(key, value);
        }
    }

    /**
     * Refreshes key from the override source, then reads it back from props.
     */
    final String fetchProperty(String key) {
        loadProperty(key);
        return lookupProperty(key);
    }

    final String lookupProperty(String key) {
        // Null or empty keys give null without consulting props.
        if (key != null && !key.equals("")) {
            return (String) props.get(key);
        }
        return null;
    }

    /**
     * Decodes one UTF-8 sequence and returns its code point, or -1 at end of stream or on a read
     * error. The lead byte sets how many continuation bytes follow, and their payloads are shifted
     * into place: 0xC3 0xA9 gives (0x03<<6)|0x29 = 0xE9. A byte that is neither a lead byte nor an
     * expected continuation resets decoding and is skipped. A sequence cut off by end of stream
     * yields -1.
     */
    private static int readUtf8Char(InputStream in) {
        int value = -1;
        int done = 0;

        try {
            int remaining = 0;
            int codepoint = 0;

            int b;
            while (done == 0 && (b = in.read()) != -1) {
                if (remaining > 0 && (b & 0xC0) == 0x80) {
                    remaining--;
                    // remaining is decremented first, so the first continuation byte lands
                    // highest: in a 3-byte sequence the shifts are 6, then 0.
                    codepoint |= (b & 0x3F) << (remaining * 6);

                    if (remaining == 0) {
                        value = codepoint;
                        done = 1;
                    }
                } else {
                    remaining = 0;
                    codepoint = 0;

                    if ((b & 0x80) == 0) {
                        // 1-byte sequence
                        value = b;
                        done = 1;
                    } else if ((b & 0xE0) == 0xC0) {
                        // 2-byte sequence
                        remaining = 1;
                        codepoint = (b & 0x1F) << 6;
                    } else if ((b & 0xF0) == 0xE0) {
                        // 3-byte sequence
                        remaining = 2;
                        codepoint = (b & 0x0F) << 12;
                    } else if ((b & 0xF8) == 0xF0) {
                        // 4-byte sequence
                        remaining = 3;
                        codepoint = (b & 0x07) << 18;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return value;
    }

    final String getLinkUrl(int index) {
        // Special handling for operator link
        if (index == operatorSlot && lookupProperty("moregames.operator.name") != null) {
            return lookupProperty("moregames.operator.link");
        }

        // Standard game link
        return lookupProperty("moregames.game." + index + ".link");
    }


    static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        } else {
            return url.startsWith("http://");
        }
    }

    /**
     * Uses the whole screen with no margins for one block of text, with no entry selection or
     * icons.
     */
    final void initFromText(String text) {
        menuX = 0;
        menuY = 0;
        menuWidth = Draw.screenWidth;
        menuHeight = Draw.screenHeight;
        fullScreen = true;
        this.lines = Strings.wrapText(text, Draw.getFont(1), menuWidth);
        scrollOffset = 0;
        scrollDelay = 800;
    }
}
