#!/usr/bin/env python3
"""Builds the language resources read by Strings.java from tools/strings.txt
(and tools/menu_strings.txt when present):

  /ldf              readByte (ignored) | readByte version 1 | read() n | n bytes language code
  /EN.MAIN.lng      readShort | readByte | readShort n | readInt | n x readUTF   (ids 0..)
  /EN.CAMPAIGN.lng  same layout, ids 65536.. (CAMPAIGN group 1)

Source lines are <id><TAB><text>; '#' lines and blank lines are skipped.
In the text, \\n is a line break and \\\\ a single backslash.
Ids missing below the highest id of a group are written as "".

Usage: python3 tools/strings.py [output dir]   (default src/main/resources)
"""
import os
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
LANGUAGE = "EN"
GROUPS = ["MAIN", "CAMPAIGN"]  # KeyTables.tableNames 0 and 1; POINTER is never loaded
FIRST_MENU_ID = 217            # menu_strings.txt holds ids from here on


def unescape(text):
    out = []
    i = 0
    while i < len(text):
        c = text[i]
        if c == "\\" and i + 1 < len(text) and text[i + 1] in "n\\":
            out.append("\n" if text[i + 1] == "n" else "\\")
            i += 2
            continue
        out.append(c)
        i += 1
    return "".join(out)


def read_source(path):
    entries = {}
    with open(path, encoding="utf-8") as f:
        for number, line in enumerate(f, 1):
            line = line.rstrip("\r\n")
            if not line.strip() or line.lstrip().startswith("#"):
                continue
            if "\t" not in line:
                sys.exit("%s:%d: expected <id><TAB><text>" % (path, number))
            key, text = line.split("\t", 1)
            try:
                ident = int(key.strip())
            except ValueError:
                sys.exit("%s:%d: bad id %r" % (path, number, key))
            if ident in entries:
                sys.exit("%s:%d: id %d given twice" % (path, number, ident))
            entries[ident] = unescape(text)
    return entries


def java_utf(text):
    """DataOutputStream.writeUTF: u16 length + modified UTF-8."""
    data = bytearray()
    for ch in text:
        code = ord(ch)
        if code > 0xFFFF:  # as a surrogate pair, each half in 3 bytes
            code -= 0x10000
            units = [0xD800 + (code >> 10), 0xDC00 + (code & 0x3FF)]
        else:
            units = [code]
        for u in units:
            if 1 <= u <= 0x7F:
                data.append(u)
            elif u <= 0x7FF:
                data += bytes([0xC0 | (u >> 6), 0x80 | (u & 0x3F)])
            else:
                data += bytes([0xE0 | (u >> 12), 0x80 | ((u >> 6) & 0x3F), 0x80 | (u & 0x3F)])
    if len(data) > 0xFFFF:
        raise ValueError("string too long for readUTF: %r" % text[:40])
    return struct.pack(">H", len(data)) + bytes(data)


def lng(group, strings):
    body = b"".join(java_utf(s) for s in strings)
    # readShort (format 1) | readByte (group) | readShort count | readInt (size of the text block)
    return struct.pack(">hbhi", 1, group, len(strings), len(body)) + body


def main():
    out_dir = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "src", "main", "resources")
    entries = read_source(os.path.join(HERE, "strings.txt"))
    menu_path = os.path.join(HERE, "menu_strings.txt")
    if os.path.exists(menu_path):
        for ident, text in sorted(read_source(menu_path).items()):
            if ident < FIRST_MENU_ID or ident >= 0x10000:
                print("warning: menu_strings.txt id %d is outside %d..65535, skipped" % (ident, FIRST_MENU_ID))
            elif ident in entries:
                print("warning: menu_strings.txt id %d is also in strings.txt, menu text kept" % ident)
                entries[ident] = text
            else:
                entries[ident] = text
    else:
        print("note: %s not found, MAIN has only the code strings" % menu_path)

    os.makedirs(out_dir, exist_ok=True)
    with open(os.path.join(out_dir, "ldf"), "wb") as f:
        code = LANGUAGE.encode("ascii")
        f.write(bytes([0, 1, len(code)]) + code)

    for group, name in enumerate(GROUPS):
        ids = [i - (group << 16) for i in entries if (i >> 16) == group]
        count = max(ids) + 1 if ids else 0
        strings = [entries.get((group << 16) + n, "") for n in range(count)]
        path = os.path.join(out_dir, "%s.%s.lng" % (LANGUAGE, name))
        with open(path, "wb") as f:
            f.write(lng(group, strings))
        print("%s: %d strings (%d empty)" % (os.path.basename(path), count, count - len(ids)))
    unknown = [i for i in entries if (i >> 16) >= len(GROUPS)]
    if unknown:
        print("warning: ids in no loaded group were dropped: %s" % unknown)


if __name__ == "__main__":
    main()
