#!/usr/bin/env python3
"""Builds the level maps /td_map_01.tdm ... /td_map_10.tdm read by TileMap.loadMap.

Layout: byte width | byte height | height rows of width bytes (row-major, y outer).
Tile codes used (GameLevel.loadMap, Level.build, TerrainMap.initTerrain):
  0        open ground (buildable, walkable; power-ups drop here)
  32       trail
  40+row   start of the settlers of wave row `row` (LevelWaveConfigurer.setEntryValues);
           it sits on the map edge and the trail cell next to it gives the walking direction
  48       finish (the single end of all trails, on the map edge)
  52..65   junction; exits = MapCell.routes[code - 52]:
           0 up 1 down 2 left 3 right 4 up+down 5 up+left 6 up+right 7 down+left
           8 down+right 9 left+right 10 all but up 11 all but down 12 all but left 13 all but right
  96..99   gunman for hire, Tables.unitTable row 0..3
  104..107 gunman already owned, row 0..3 (level 1: picked up at the start)
  112..114 hut 1..3: hired men are replaced from it (hut 1 rows 0/1, hut 2 row 2, hut 3 row 3)
  16       yard: ground the new men walk along from the hut door (UnitController mode 2); here two
           cells below each hut, with open ground either side for them to step out on
  82 / 90  rail, across / down; 80 / 81 where a rail across / down crosses a trail
  83 83 84 train on a rail across, left to right: engine, tender, gatling car for hire (Tables.unitTable row 4)
  92 91 91 train on a rail down, top to bottom: gatling car for hire, tender, engine

Each level is drawn from trail paths: a path starts at a start tile (or on an
existing trail, for a fork) and runs through corner points to the finish or to a
point on a trail laid before. Cells where trails turn, fork or meet become
junctions whose exits are the directions leaving them; walkers only turn there.
Trails join only from the side (never head-on: two wagons meeting face to face
in a junction stop each other for good).

Usage: python3 tools/maps.py [output dir]   (default src/main/resources)
"""
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)

GROUND, TRAIL, START, FINISH, JUNCTION = 0, 32, 40, 48, 52
HIRE, OWNED, HUT, YARD = 96, 104, 112, 16
RAIL_ACROSS, RAIL_DOWN, CROSSING_ACROSS, CROSSING_DOWN = 82, 90, 80, 81
TRAIN_ACROSS, TRAIN_DOWN = [83, 83, 84], [92, 91, 91]

UP, DOWN, LEFT, RIGHT = (0, -1), (0, 1), (-1, 0), (1, 0)
# MapCell.routes: exit sets of the junction tiles 52..65
ROUTES = [[UP], [DOWN], [LEFT], [RIGHT], [UP, DOWN], [UP, LEFT], [UP, RIGHT], [DOWN, LEFT],
          [DOWN, RIGHT], [LEFT, RIGHT], [DOWN, LEFT, RIGHT], [UP, LEFT, RIGHT],
          [UP, DOWN, RIGHT], [UP, DOWN, LEFT]]

W, H = 20, 16  # 640x512 px: wider and taller than the 480x360 field, so the view scrolls

# Per level: trails as (row, points) for a start of wave row `row`, or (None, points)
# for a fork off a trail laid before; the last point of the first trail is the finish.
# Items: (x, y, tile). Rails: (x, y, "across" or "down", length); a train stands at the rail's start.
LEVELS = {
    1: dict(  # one trail (row 0)
        trails=[(0, [(0, 4), (6, 4), (6, 11), (13, 11), (13, 6), (19, 6)])],
        items=[(9, 8, OWNED + 0), (3, 14, HIRE + 0), (5, 14, HIRE + 0), (16, 14, HIRE + 1)]),
    2: dict(  # three trails that join (rows 0, 1, 2)
        trails=[(0, [(4, 0), (4, 7), (19, 7)]),
                (1, [(0, 11), (10, 11), (10, 7)]),
                (2, [(15, 15), (15, 7)])],
        items=[(7, 4, HIRE + 0), (12, 9, HIRE + 0), (2, 13, HIRE + 1), (17, 11, HIRE + 2), (7, 13, HIRE + 3)]),
    3: dict(  # four trails: the main one and three side trails (rows 0-3); huts
        trails=[(0, [(0, 8), (19, 8)]),
                (1, [(6, 0), (6, 8)]),
                (2, [(12, 15), (12, 8)]),
                (3, [(19, 13), (16, 13), (16, 8)])],
        items=[(3, 4, HUT + 0), (10, 4, HUT + 1), (3, 13, HUT + 2),
               (8, 6, HIRE + 0), (14, 10, HIRE + 1), (9, 11, HIRE + 2), (14, 5, HIRE + 3)]),
    4: dict(  # four trails into one that runs down (rows 0-3); huts
        trails=[(0, [(9, 0), (9, 15)]),
                (1, [(0, 4), (9, 4)]),
                (2, [(19, 6), (14, 6), (14, 10), (9, 10)]),
                (3, [(0, 12), (9, 12)])],
        items=[(4, 8, HUT + 0), (16, 2, HUT + 1), (16, 11, HUT + 2),
               (7, 6, HIRE + 0), (11, 8, HIRE + 1), (11, 2, HIRE + 2), (6, 10, HIRE + 3)],
        rails=[(0, 14, "across", 20)]),
    5: dict(  # one long winding trail, then a second short one (rows 0, 1); huts
        trails=[(0, [(0, 2), (15, 2), (15, 7), (4, 7), (4, 13), (19, 13)]),
                (1, [(9, 15), (9, 13)])],
        items=[(7, 9, HUT + 0), (11, 9, HUT + 1), (16, 9, HUT + 2),
               (6, 4, HIRE + 0), (12, 4, HIRE + 1), (5, 10, HIRE + 2), (13, 11, HIRE + 3)]),
    6: dict(  # two trails that meet and run up (rows 0, 1); huts
        trails=[(0, [(0, 12), (5, 12), (5, 6), (10, 6), (10, 0)]),
                (1, [(19, 12), (15, 12), (15, 3), (10, 3)])],
        items=[(3, 2, HUT + 0), (18, 8, HUT + 1), (10, 11, HUT + 2),
               (8, 8, HIRE + 0), (12, 8, HIRE + 1), (7, 3, HIRE + 2), (13, 5, HIRE + 3)]),
    7: dict(  # three trails through the canyon (rows 0, 1, 2); huts
        trails=[(0, [(19, 8), (0, 8)]),
                (1, [(14, 0), (14, 4), (6, 4), (6, 8)]),
                (2, [(11, 15), (11, 8)])],
        items=[(3, 3, HUT + 0), (17, 4, HUT + 1), (4, 13, HUT + 2),
               (9, 6, HIRE + 0), (13, 10, HIRE + 1), (8, 11, HIRE + 2), (16, 10, HIRE + 3)]),
    8: dict(  # a long winding trail and a short one (rows 0, 1); huts
        trails=[(0, [(3, 0), (3, 5), (16, 5), (16, 10), (8, 10), (8, 15)]),
                (1, [(0, 13), (8, 13)])],
        items=[(9, 1, HUT + 0), (14, 12, HUT + 1), (4, 9, HUT + 2),
               (6, 7, HIRE + 0), (14, 7, HIRE + 1), (11, 12, HIRE + 2), (6, 12, HIRE + 3)],
        rails=[(18, 6, "down", 10)]),
    9: dict(  # two trails (rows 0, 1)
        trails=[(0, [(0, 5), (10, 5), (10, 10), (19, 10)]),
                (1, [(5, 15), (5, 13), (14, 13), (14, 10)])],
        items=[(8, 7, HIRE + 0), (12, 7, HIRE + 1), (7, 11, HIRE + 2), (16, 12, HIRE + 3),
               (4, 3, HIRE + 0)],
        rails=[(0, 8, "across", 20)]),
    10: dict(  # four trails, two of them forking, all into one (rows 0-3); huts
        trails=[(0, [(10, 0), (10, 15)]),
                (1, [(0, 6), (5, 6), (10, 6)]),
                (None, [(5, 6), (5, 11), (10, 11)]),
                (2, [(19, 8), (14, 8), (10, 8)]),
                (None, [(14, 8), (14, 13), (10, 13)]),
                (3, [(16, 0), (16, 3), (10, 3)])],
        items=[(3, 2, HUT + 0), (18, 12, HUT + 1), (2, 13, HUT + 2),
               (8, 8, HIRE + 0), (12, 10, HIRE + 1), (7, 13, HIRE + 2), (16, 6, HIRE + 3),
               (7, 4, HIRE + 0)]),
}


def sign(v):
    return (v > 0) - (v < 0)


def build(level):
    spec = LEVELS[level]
    tiles = [[GROUND] * W for _ in range(H)]
    outs = {}   # cell -> exits leaving it
    ins = {}    # cell -> headings arriving in it
    starts = {}
    trail_cells = set()
    finish = spec["trails"][0][1][-1]
    for row, points in spec["trails"]:
        if row is not None:
            starts[points[0]] = row
        for (x0, y0), (x1, y1) in zip(points, points[1:]):
            d = (sign(x1 - x0), sign(y1 - y0))
            x, y = x0, y0
            while (x, y) != (x1, y1):
                outs.setdefault((x, y), set()).add(d)
                trail_cells.add((x, y))
                x, y = x + d[0], y + d[1]
                ins.setdefault((x, y), set()).add(d)
            trail_cells.add((x1, y1))
    for (x, y) in trail_cells:
        if (x, y) in starts:
            tiles[y][x] = START + starts[(x, y)]
        elif (x, y) == finish:
            tiles[y][x] = FINISH
        else:
            out = outs[(x, y)]
            if len(out) == 1 and ins.get((x, y)) == out:
                tiles[y][x] = TRAIL
            else:
                code = [sorted(r) for r in ROUTES].index(sorted(out))
                tiles[y][x] = JUNCTION + code
    for x, y, tile in spec["items"]:
        tiles[y][x] = tile
        if HUT <= tile <= HUT + 2:
            for cy in (y + 1, y + 2):
                tiles[cy][x] = YARD
    for x, y, way, length in spec.get("rails", []):
        d, rail, crossing, train = ((1, 0), RAIL_ACROSS, CROSSING_ACROSS, TRAIN_ACROSS) if way == "across" \
            else ((0, 1), RAIL_DOWN, CROSSING_DOWN, TRAIN_DOWN)
        for i in range(length):
            cx, cy = x + d[0] * i, y + d[1] * i
            if tiles[cy][cx] == TRAIL:
                tiles[cy][cx] = crossing
            else:
                tiles[cy][cx] = train[i] if i < len(train) else rail
    return tiles


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "src", "main", "resources")
    for level in sorted(LEVELS):
        tiles = build(level)
        data = bytes([W, H]) + bytes(t for r in tiles for t in r)
        with open(os.path.join(out, "td_map_%02d.tdm" % level), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
