#!/usr/bin/env python3
"""Writes the graphics resources read by Draw.loadResource and HG:

  src/main/resources/gt        sprite table, one line per sprite: id image-path frameWidth frameHeight
                               (frame = row*16 + column of equal frames in the image)
  src/main/resources/c         int table, one value per line, line n = index n (0x.. = hex)
  src/main/resources/f         fonts 0..3, one line each: face style size (javax.microedition.lcdui.Font constants)
  src/main/resources/img/N.png placeholder sheet per sprite id N: one flat colour, a darker edge per frame
                               (no edge on frames under 16 px: bar and box slices)
  src/main/resources/s0.png    placeholder splash screen

The sheets are placeholders: each sprite is a rectangle of its own colour, except the digit sprite 131 (digits
0-9 and '-'). Sizes: 32x32 map tiles; every sheet has as many columns/rows as the frame numbers the code draws.
Run from anywhere: python3 tools/sprites.py
"""
import colorsys
import os
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src", "main", "resources")

# id -> (frameWidth, frameHeight, columns, rows, rgb or None for a colour of its own)
SPRITES = {}


def sprite(ids, w, h, cols=1, rows=1, rgb=None):
    for i in ids:
        SPRITES[i] = (w, h, cols, rows, rgb)


# defaults: every id 0..172 exists as a 16x16 single frame
sprite(range(0, 173), 16, 16)
# menu and HUD
sprite([0], 200, 40, rgb=0xC08040)                 # header logo (drawCenteredIcon)
sprite([1], 8, 24, 3, 1, rgb=0x6B4423)             # button bar: left, middle, right
sprite([2], 16, 16, 8, 1, rgb=0xC8C8C8)            # softkey icons 0-4, scroll arrows 5/6
sprite([3], 8, 8, 3, 1, rgb=0x3A2410)              # slider track bar
sprite([4], 6, 8, rgb=0xF0D090)                    # slider knob
sprite([5], 72, 44, rgb=0xB89868)                  # loading scroll roller
sprite([6], 72, 8, rgb=0xE8D8B0)                   # loading scroll paper
sprite([7], 72, 16, 4, 1, rgb=0xB89868)            # loading scroll ends
sprite([8, 9], 40, 40, rgb=0x5A3A1A)               # softkey bars
sprite([10], 16, 16, 2, 1, rgb=0xE0E0E0)           # checkbox off/on
sprite([11], 12, 12, 3, 3, rgb=0x8B5A2B)           # level-card frame (9 slices)
sprite([12], 8, 32, rgb=0x7A5230)                  # level-card post
sprite([13, 14, 15], 64, 32)                       # level-card icons
sprite([16], 16, 16, 2, 1, rgb=0xFFD040)           # level-card arrows left/right
# level-select parallax
sprite(range(17, 33), 48, 32)
sprite([22], 48, 32, 4, 1)
sprite([33], 32, 24, 3, 1)
sprite([34], 32, 16)
sprite([35], 16, 16, 4, 1, rgb=0x202020)           # fade corners
# map tiles
sprite([49, 51, 53, 54], 32, 32)
sprite([44], 32, 32, rgb=0xD8B878)                 # ground
sprite([36], 32, 32, rgb=0x8B5A2B)                 # trail
sprite([46], 32, 32, rgb=0x909090)                 # rock
sprite([37, 45], 32, 32, 3, 1, rgb=0xC8A868)       # ground edges and variants
sprite([38, 48], 32, 32, 6, 2, rgb=0xC8A868)
sprite([39, 47], 32, 32, 4, 3, rgb=0xC8A868)
sprite([40], 32, 32, 4, 4)
sprite([41], 32, 32, 6, 1)
sprite([43], 32, 32, 6, 1, rgb=0x8B5A2B)           # trail variants
sprite([42], 32, 32, 8, 1, rgb=0x8B5A2B)
sprite([55, 56], 16, 16)                           # path markers
sprite([50], 32, 40, 2, 1)                         # obstacles '2', '4'
sprite([52], 32, 40, 1, 2)
sprite(range(105, 118), 32, 40)                    # obstacles 'i'..'u'
sprite([109], 64, 48)                              # 'm', two tiles wide
# units
sprite(list(range(57, 81)) + [154], 24, 24, 4, 3)  # enemies: walk frames 0-3, facings 0-2
sprite(range(81, 105), 32, 40, 3, 5)               # towers: frames 0-2, facings 0-4
sprite([118], 16, 16)                              # pickup
sprite(range(119, 125), 32, 40)                    # huts
sprite(range(125, 131), 32, 32)                    # chain bases
sprite([131], 10, 14, 11, 1)                       # digits 0-9, '-'
sprite([132], 14, 14, 2, 1, rgb=0xF0C000)          # coin
sprite([133], 10, 14, 2, 1, rgb=0xFFFFFF)          # '+' and '='
sprite([134], 16, 16, 2, 2, rgb=0x6B4423)          # minimap frame tiles
sprite([135], 16, 16, 3, 3, rgb=0xD8C8A0)          # dialog frame (9 slices, 16 px: the dialogs inset their fill by 16)
sprite([136], 80, 24, rgb=0x5A3A1A)                # HUD left (score)
sprite([137], 72, 24, rgb=0x5A3A1A)                # HUD right (stage)
sprite([138], 64, 32, 2, 1, rgb=0x7A4A2A)          # HUD gauge empty/full
sprite([139, 140], 8, 8, 4, 1, rgb=0xFFFF00)       # cursor corners
sprite([141], 8, 8, 3, 3, rgb=0xA07040)            # effect box frame (9 slices)
sprite([142], 24, 12, rgb=0xFFFF00)                # selection mark
sprite([143], 16, 16, 5, 1)                        # choice icons
sprite([144], 18, 16, 2, 1)
sprite([145], 8, 40, 3, 1, rgb=0x5A3A1A)          # choice strip (3 slices)
sprite(range(146, 149), 12, 12, 3, 1)              # tower level badges
sprite(range(149, 153), 16, 16, 3, 1)              # bonus icons
sprite([155], 8, 8)                                # shots and hits
sprite([156], 12, 12, 3, 1)
sprite([157], 16, 16, 5, 1)
sprite([158, 159], 24, 24, 8, 1)
sprite([160], 8, 8, 6, 1)                          # bubbles
sprite([161], 16, 16, 6, 1)                        # pickup fade
sprite([162], 24, 24, 5, 1)                        # flash
sprite([163], 8, 8, 5, 1)                          # drops
sprite([164], 16, 16, 3, 1)                        # buy marker
sprite(range(165, 173), 48, 48)                    # dialog portraits

# /c: index -> value (colours as 0xRRGGBB)
CONSTANTS = [
    0xFFFFFF,  # 0 backdrop behind splash 0
    0xFFFFFF,  # 1..4 backdrops behind further splashes
    0xFFFFFF,
    0xFFFFFF,
    0xFFFFFF,
    0xFFFFFF,  # 5 more-games entry text
    0x000000,  # 6 its outline
    0xFFFF40,  # 7 focused more-games entry text
    0x000000,  # 8 its outline
    0x2A1A0A,  # 9 menu backdrop
    0x5A3A1A,  # 10 title bar
    0xFFE080,  # 11 title text
    0x301808,  # 12 TextLabel text (ScrollMenu.paintLines colour), dark for the sky and the parchment panels
    0x000000,  # 13
    0xFFF0D0,  # 14 button text
    0x000000,  # 15 button outline
    0xC8B8A0,  # 16 disabled button text, focused
    0xA89880,  # 17 disabled button text
    0x000000,  # 18
    0xFFFF40,  # 19 focused button text
    0x000000,  # 20 focused button outline
    0x000000,  # 21
    0x000000,  # 22
    0x000000,  # 23
    0x000000,  # 24
    0xD8C8A0,  # 25 panel fill (drawn 60% opaque), parchment under the dark level-card text
    10,        # 26 scale factor 1.0 (getScaleFactor, tenths)
    20,        # 27 scale factor 2.0
    5,         # 28 scale factor 0.5
]

# /f: font index -> face style size (64 proportional; 0 plain, 1 bold; 8 small, 0 medium, 16 large)
FONTS = [
    (64, 0, 8),
    (64, 0, 0),
    (64, 1, 0),
    (64, 1, 16),
]

# 3x5 digit glyphs, rows top to bottom; index 10 is '-'
GLYPHS = [
    "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
    "111100111001111", "111100111101111", "111001001010010", "111101111101111", "111101111001111",
    "000000111000000",
]


def png(path, w, h, pixels):
    """pixels: list of rows, each a list of (r, g, b, a)"""
    raw = b"".join(b"\0" + bytes(c for px in row for c in px) for row in pixels)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
                  + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def colour_of(i, rgb):
    if rgb is None:
        r, g, b = colorsys.hsv_to_rgb(i * 0.618034 % 1.0, 0.55, 0.85)
        return int(r * 255), int(g * 255), int(b * 255)
    return rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255


def sheet(w, h, cols, rows, rgb):
    dark = tuple(c * 6 // 10 for c in rgb) + (255,)
    fill = rgb + (255,)
    if w < 16 or h < 16:
        dark = fill
    shades = [tuple(c * (10 - k * 2) // 10 for c in rgb) + (255,) for k in range(3)]  # frames told apart by shade
    return [[dark if x % w in (0, w - 1) or y % h in (0, h - 1) else shades[x // w % 3] if cols > 1 and dark != fill else fill
             for x in range(w * cols)] for y in range(h * rows)]


def digits(w, h, cols):
    clear, white, black = (0, 0, 0, 0), (255, 255, 255, 255), (0, 0, 0, 255)
    pix = [[clear] * (w * cols) for _ in range(h)]
    for n, glyph in enumerate(GLYPHS[:cols]):
        on = set()
        for gy in range(5):
            for gx in range(3):
                if glyph[gy * 3 + gx] == "1":
                    for dy in range(2):
                        for dx in range(2):
                            on.add((n * w + 2 + gx * 2 + dx, 2 + gy * 2 + dy))
        for x, y in on:
            for ox in (-1, 0, 1):
                for oy in (-1, 0, 1):
                    if (x + ox, y + oy) not in on and 0 <= y + oy < h and n * w <= x + ox < (n + 1) * w:
                        pix[y + oy][x + ox] = black
        for x, y in on:
            pix[y][x] = white
    return pix


def main():
    os.makedirs(os.path.join(RES, "img"), exist_ok=True)
    lines = []
    for i in sorted(SPRITES):
        w, h, cols, rows, rgb = SPRITES[i]
        name = "/img/%d.png" % i
        pixels = digits(w, h, cols) if i == 131 else sheet(w, h, cols, rows, colour_of(i, rgb))
        png(os.path.join(RES, "img", "%d.png" % i), w * cols, h * rows, pixels)
        lines.append("%d %s %d %d" % (i, name, w, h))
    with open(os.path.join(RES, "gt"), "w") as out:
        out.write("\n".join(lines) + "\n")
    with open(os.path.join(RES, "c"), "w") as out:
        out.write("\n".join("0x%06X" % v if v > 255 or k < 26 else str(v) for k, v in enumerate(CONSTANTS)) + "\n")
    with open(os.path.join(RES, "f"), "w") as out:
        out.write("\n".join("%d %d %d" % f for f in FONTS) + "\n")
    png(os.path.join(RES, "s0.png"), 200, 100, sheet(200, 100, 1, 1, (0xC0, 0x80, 0x40)))


if __name__ == "__main__":
    main()
