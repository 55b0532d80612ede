/*
 * Loads the localized string tables named by the /ldf resource and resolves packed string ids to
 * text, with group 3 served from an in-memory cache. It also wraps text to a pixel width for a
 * Font, honouring escapes, forced breaks and soft hyphen marks. loadLanguage must run before
 * getString can return table text; until then table is null and table lookups return null.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class Strings {
    /**
     * A line may break at these characters; one that would overflow the line is dropped.
     */
    private static char[] whitespace = {
            ' ', 0xa0, '\t'
    };

    /**
     * These end a word and stay on the line with it.
     */
    private static char[] punctuation = {
            '-', '.', ',', '/'
    };

    private static String language;

    private static String[][] table = null;

    private static byte langVersion;

    /**
     * Group 3 strings, addressed by index; a read with bit 23 set empties the slot.
     */
    private static Vector cache = new Vector();

    /**
     * An id packs the index in bits 0..15, the group in bits 16..22 and a clear-after-read flag in
     * bit 23, e.g. 0x010005 is index 5 of table 1, and 0x830002 reads and clears cache slot 2.
     */
    public static String getString(int id) {
        int n = id & 0xffff;
        int macro;
        if ((macro = (id & 0x7f0000) >> 16) == 3) {
            if (n >= 0 && n < cache.size()) {
                String s = (String) cache.elementAt(n);
                if ((id & 0x800000) != 0) {
                    if (((id & 0x7f0000) >> 16) == 3) {
                        if (n >= 0 && n < cache.size())
                            cache.setElementAt(null, n);
                    }
                }
                return s;
            } else
                return "null";
        }
        if (table == null)
            return null;
        if (macro < 0 || macro >= 3)
            return "Illegal macrogroup (" + macro + ")";
        if (table[macro] == null) {
            // Mode 4 tables load on first use; a failed load returns an empty string instead of
            // recursing again.
            if (KeyTables.tableModes[macro] == 4) {
                loadTable(macro);
                return table[macro] == null ? "" : getString(id);
            } else
                return "";
        }
        if (n < 0 || n >= table[macro].length)
            return "";
        String s;
        if ((s = table[macro][n]) == null)
            return "null";
        else
            return s;
    }

    /**
     * Removes bare | marks and turns \| into a literal |. Walking backwards keeps deletions from
     * shifting unvisited characters, e.g. a|b\|c becomes ab|c.
     */
    public static String unescapePipes(String s) {
        if (s.indexOf('|') == -1)
            return s;
        StringBuffer b = new StringBuffer(s);
        for (int i = b.length(); --i >= 0;) {
            switch (b.charAt(i)) {
                case 124:
                    if (i > 0 && b.charAt(i - 1) == 92)
                        b = b.deleteCharAt(--i);
                    else
                        b = b.deleteCharAt(i);
                    break;
            }
        }
        return b.toString();
    }

    /**
     * Reads /ldf: one skipped byte, a version byte, and for versions 1 and 2 a length byte
     * followed by the language code. Any failure sets language to EN. A version of 0 creates no
     * tables; on a first call this also happens when the read fails before the version byte.
     */
    public static void loadLanguage() {
        DataInputStream d = null;
        try {
            d = new DataInputStream(Random.openResource("/ldf"));
            d.readByte();
            switch (langVersion = d.readByte()) {
                case 1:
                case 2:
                    byte[] b = new byte[d.read()];
                    d.read(b);
                    language = new String(b);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            language = "EN";
        } finally {
            try {
                // The empty catch also covers d being null when opening failed.
                d.close();
            } catch (Exception ex) {
            }
        }
        if (langVersion == 0)
            return;

        table = new String[3][];
        refreshTables();
    }

    /**
     * With flags at zero, only tables of mode 1 are loaded here. Loaded tables of any other mode
     * are released, including mode 4 tables that getString loaded lazily.
     */
    public static void refreshTables() {
        long flags = 0;
        for (int j = 0; j < 3; j++) {
            boolean v = (flags & (1 << j)) != 0;
            if (table[j] == null) {
                if (v && KeyTables.tableModes[j] != 0 || KeyTables.tableModes[j] == 1) {
                    loadTable(j);
                }
            } else {
                if (!v && KeyTables.tableModes[j] != 1)
                    table[j] = null;
            }

        }
    }

    private static final void loadTable(int macro) {
        // Joins language and the table's name, e.g. language EN and name X give /EN.X.lng.
        table[macro] = readTable("/" + language + "." + KeyTables.tableNames[macro] + ".lng");

    }

    /**
     * Skips a short and a byte, reads a short string count, skips an int, then reads that many UTF
     * strings with carriage returns turned into newlines. Any failure, including a truncated file
     * or a negative count, returns null.
     */
    private static String[] readTable(String name) {
        String[] strings = null;
        DataInputStream d = null;
        try {
            d = new DataInputStream(Random.openResource(name));
            d.readShort();
            d.readByte();
            short n = d.readShort();
            d.readInt();
            strings = new String[n];
            for (int i = 0; i < n; i++)
                strings[i] = d.readUTF().replace('\r', '\n');
        } catch (Exception ex) {
            strings = null;
        } finally {
            try {
                d.close();
            } catch (Exception ex) {
            }
        }
        return strings;
    }

    public static String[] wrapText(String text, Font f, int width) {
        // narrowLines 0 means every line gets the full width.
        return wrapTextInRegion(text, f, width, 0, 0);
    }

    /**
     * Splits text into lines no wider than width pixels; the first narrowLines lines are indent
     * pixels narrower. Characters build a word, and whitespace or punctuation commits the word to
     * the line. A backslash makes the next character ordinary, | marks a place to hyphenate, and a
     * newline forces a break. With every glyph 6 wide and width 30, abc def gives abc and def
     * after trimming.
     */
    public static String[] wrapTextInRegion(String text, Font f, int width, int narrowLines, int indent) {
        char[] c = text.toCharArray();
        int wordWidth = 0;
        int lineWidth = 0;

        boolean escape = false;
        boolean isWhitespace = false;
        boolean isDivider = false;

        boolean allowHyphen = false;

        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();

        // the index only advances where the body says so; some branches re-read the same character
        for (int i = 0; i < c.length;) {

            // Kept so a character read again after a hyphen break keeps its escaped status.
            boolean escaped = escape;
            if (escape) {
                escape = false;
            } else {
                switch (c[i]) {

                    case '\\':
                        escape = true;
                        i++;
                        continue;
                    case '|':
                        // The pending word moves to the line if it fits with a hyphen. Otherwise,
                        // if an earlier mark allows it, the line ends with - and the same | is
                        // read again against the fresh line.
                        int hwidth = f.charWidth('-');
                        if (word.length() > 0) {
                            if (lineWidth + wordWidth + hwidth <= (lines.size() >= narrowLines ? width : width - indent)) {
                                line = line.append(word);
                                lineWidth += wordWidth;
                                word = word.delete(0, word.length());
                                wordWidth = 0;

                                allowHyphen = true;
                            } else if (allowHyphen) {
                                line = line.append('-');
                                lines.addElement(line.toString());
                                line.delete(0, line.length());
                                lineWidth = 0;
                                allowHyphen = false;
                                continue;
                            }
                        }
                        i++;
                        continue;
                    case '\n':
                        line = line.append(word);
                        lines.addElement(line.toString());
                        line = line.delete(0, line.length());
                        word = word.delete(0, word.length());

                        lineWidth = wordWidth = 0;
                        isWhitespace = isDivider = false;

                        allowHyphen = false;
                        i++;
                        continue;
                    default:
                        for (int j = 0; j < whitespace.length; j++) {
                            if (c[i] == whitespace[j]) {
                                isWhitespace = true;
                                break;
                            }
                        }
                        for (int j = 0; j < punctuation.length; j++) {
                            if (c[i] == punctuation[j]) {
                                isDivider = true;
                                break;
                            }
                        }
                        break;
                }
            }
            int charWidth = f.charWidth(c[i]);
            // Overflow is measured with the narrower width while fewer than narrowLines lines
            // exist.
            if (lineWidth + wordWidth + charWidth > (lines.size() >= narrowLines ? width : width - indent)) {

                if (isWhitespace) { // complete the word and put it onto
                    // the line

                    line = line.append(word);
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                    word.delete(0, word.length());

                    wordWidth = 0;
                    lineWidth = 0;
                    isWhitespace = false;
                    isDivider = false;
                    allowHyphen = false;

                    i++;
                    continue;

                } else if (allowHyphen && !(isDivider && word.length() <= 0)) {
                    line = line.append('-');
                    lines.addElement(line.toString());
                    line.delete(0, line.length());

                    lineWidth = 0;
                    allowHyphen = false;
                    escape = escaped;
                    continue;

                } else {

                    // If the word fits on an empty line, only the line is emitted and the word
                    // carries over. Otherwise a word wider than a whole line is emitted alone, and
                    // this character starts a new word.
                    if (wordWidth + charWidth <= (lines.size() >= narrowLines ? width : width - indent)) {
                        lines.addElement(line.toString());
                        line.delete(0, line.length());
                        lineWidth = 0;

                    } else {

                        if (line.length() > 0) {
                            lines.addElement(line.toString());
                            line = line.delete(0, line.length());
                            lineWidth = 0;
                        }
                        if (word.length() > 0) {
                            line = line.append(word);
                            lines.addElement(line.toString());
                            line = line.delete(0, line.length());
                            word = word.delete(0, word.length());
                            lineWidth = 0;
                            wordWidth = 0;
                        }
                    }
                }

            }

            word = word.append(c[i]);
            wordWidth += f.charWidth(c[i]);

            // A whitespace or divider character ends the word; it joins the line and hyphenation
            // is no longer allowed.
            if (isDivider || isWhitespace) {
                line = line.append(word);
                lineWidth += wordWidth;
                word.delete(0, word.length());
                wordWidth = 0;

                isWhitespace = isDivider = false;
                allowHyphen = false;
            }

            i++;
        }
        // Flushes whatever line and word remain after the last character.
        if (line.length() + word.length() > 0)
            lines.addElement(line.append(word).toString());

        String[] l = new String[lines.size()];
        for (int i = 0; i < l.length; i++) {
            String t;
            // Each line is trimmed, so spaces kept at a break are removed.
            if ((t = (String) lines.elementAt(i)) != null)
                l[i] = t.trim();
        }

        return l;
    }
}
