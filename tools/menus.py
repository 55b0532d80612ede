#!/usr/bin/env python3
"""Writes the packed menu screens read by ScrollMenu.loadPackedData() to src/main/resources/m.

Layout (big-endian, as DataInputStream reads it):
  short nScreens
  per screen: short screenId | byte layoutMode | byte fullWidth | ushort blockLength | block
  block = the item list parsed by SaveLoader.readState:
    byte count, then per record: byte type | byte 0 | int fields...
Menu text ids are MAIN string ids (217 and up); their English texts are in tools/menu_strings.txt.
"""
import os
import struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources', 'm')

# command codes (HG.handleCommand)
SAVE_SETTINGS, RESTORE_SETTINGS, EXIT, BACK = 4098, 4099, 4100, 4101
FRAME = 0x4000          # 0x4000|n: open frame n in the current menu (goBack returns)
# soft key icon frames of sprite 2 (as the game uses them): 1 = OK, 0 = cancel/back
ICON_OK, ICON_BACK = 1, 0
# TextLabel alignment (Graphics anchors)
CENTER, LEFT = 1, 4


def title(text):
    return (1, [text])


def lsk(icon, cmd, param=0):
    return (2, [icon, cmd, param])


def rsk(icon, cmd, param=0):
    return (3, [icon, cmd, param])


def button(text, cmd, param=0):
    return (101, [text, cmd, param])


def switch(text, setting, group, value):
    return (104, [text, setting, group, value])


def keyhelp(key_group, text, align=LEFT):
    return (107, [key_group, text, align])


def slider(setting, lo, hi, step, steps, text):
    return (108, [setting, lo, hi, step, steps, text])


def spacer(size, scale=-1):
    return (109, [size, scale])


def label(text, align=CENTER, font=1):
    return (110, [text, align, font])


# id: (layoutMode, fullWidth, items)
SCREENS = [
    # sound prompt after the splash screens; 17/18 go on to the main menu (ScrollMenu.openFrame)
    (10, 0, True, [
        label(217, CENTER, 2),
        button(218, 17),
        button(219, 18),
    ]),
    # main menu: item 0 (Continue) is removed when there is no save; More Games is inserted at 2
    (7, 0, True, [
        button(220, 4),
        button(221, 3),
        button(222, FRAME | 12),
        button(223, FRAME | 11),
        button(224, FRAME | 6),
        button(225, EXIT),
    ]),
    # in-game menu
    (8, 5, False, [
        button(226, BACK),
        button(222, FRAME | 12),
        button(223, FRAME | 11),
        button(227, 11),
        rsk(ICON_BACK, BACK),
    ]),
    # options: the last item must be the reset Button (ScreenHandler disables it)
    (12, 0, True, [
        title(222),
        slider(4, 0, 100, 10, 0, 228),
        slider(5, 0, 100, 10, 0, 229),
        switch(230, 6, 0, 1),
        button(231, 10),
        lsk(ICON_OK, SAVE_SETTINGS),
        rsk(ICON_BACK, RESTORE_SETTINGS),
    ]),
    # about: ScreenHandler inserts "(c) 2010" at 0 and the MIDlet-Version at 3
    (6, 0, True, [
        title(224),
        label(232, LEFT, 2),
        label(233, LEFT),
        label(234, LEFT),
        rsk(ICON_BACK, BACK),
    ]),
    # help, with the key names of KeyTables.keyGroups (BoundedText)
    (11, 0, True, [
        title(223),
        label(235, LEFT),
        spacer(12),
        keyhelp(0, 236),
        keyhelp(1, 237),
        label(240, LEFT),
        spacer(12),
        label(241, LEFT),
        spacer(12),
        keyhelp(2, 238),
        keyhelp(3, 239),
        rsk(ICON_BACK, BACK),
    ]),
    # a level is picked while a saved game exists
    (15, 3, False, [
        label(242),
        button(220, 4),
        button(243, 2),
        rsk(ICON_BACK, BACK),
    ]),
    # a locked level is picked
    (16, 3, False, [
        label(244),
        button(245, BACK),
        rsk(ICON_BACK, BACK),
    ]),
    # cheat menu (code typed while paused)
    (9, 5, False, [
        title(246),
        button(247, 5),
        button(248, 6),
        button(249, 7),
        button(250, 8),
        button(251, 9),
        rsk(ICON_BACK, BACK),
    ]),
]


def block(items):
    out = struct.pack('>b', len(items))
    for kind, fields in items:
        out += struct.pack('>bb', kind, 0)
        for f in fields:
            out += struct.pack('>i', f)
    return out


def main():
    data = struct.pack('>h', len(SCREENS))
    for sid, mode, full, items in SCREENS:
        b = block(items)
        data += struct.pack('>hbbH', sid, mode, 1 if full else 0, len(b)) + b
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    with open(OUT, 'wb') as f:
        f.write(data)
    print('wrote %s (%d bytes, %d screens)' % (os.path.normpath(OUT), len(data), len(SCREENS)))


if __name__ == '__main__':
    main()
