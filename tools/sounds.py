#!/usr/bin/env python3
"""Builds the sound table /st read by SoundManager.load and a placeholder
sound file /NN.wav (type 6, 8 kHz mono 8-bit PCM, silence of the length the table gives) for every track.

/st layout: readShort count, then per track:
  byte flags | byte type | byte priority | byte group | byte next | int (unused, here the length in ms)
  | byte volumeSetting | byte redirect
flags: 1 preload (when markLoop(group) runs), 2 keep the Player after stop,
       8 loop (on END_OF_MEDIA play the group again), 0x10 music.
Music = tracks 0-6 (one group each, volume setting 4); effects = tracks 7-24
(group = own track number, so markLoop(7..10) preloads tracks 7..10; volume setting 5).

Usage: python3 tools/sounds.py [output dir]   (default src/main/resources)
"""
import os
import struct
import sys
import wave

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
RATE = 8000
WAV = 6

PRELOAD, KEEP, LOOP, MUSIC = 0x01, 0x02, 0x08, 0x10


# track: (flags, priority, group, next, volumeSetting, length in ms)
def tracks():
    t = {}
    # music: 0 title (then menu music), 1 menu, 2 in game, 3-5 battle, 6 level complete
    t[0] = (PRELOAD | KEEP | MUSIC, 0, 0, 1, 4, 500)
    for i in range(1, 6):
        t[i] = (PRELOAD | KEEP | LOOP | MUSIC, 0, i, -1, 4, 500)
    t[6] = (MUSIC, 0, 6, -1, 4, 500)
    # effects: 7 wagon wrecked, 8 wave starts, 9 settler got through, 10 pickup / upgrade
    for i in range(7, 11):
        t[i] = (PRELOAD | KEEP, (2, 4, 5, 4)[i - 7], i, -1, 5, 100)
    # 11-14 heavy, gatling, rifle, pistol shot; 15 explosion; 16-19 the shots again; 20-24 unit picked
    for i in range(11, 25):
        t[i] = (0, 3 if i >= 20 else 2 if i == 15 else 1, i, -1, 5, 100)
    return t


def write_wav(path, ms):
    data = b"\x80" * (RATE * ms // 1000)  # 8-bit unsigned PCM silence
    with wave.open(path, "wb") as w:
        w.setnchannels(1)
        w.setsampwidth(1)  # 8-bit unsigned PCM
        w.setframerate(RATE)
        w.writeframes(data)


def main():
    out_dir = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, "src", "main", "resources")
    os.makedirs(out_dir, exist_ok=True)
    table = tracks()
    count = max(table) + 1
    st = struct.pack(">h", count)
    for track in range(count):
        if track not in table:
            st += b"\xff"  # silent slot
            continue
        flags, priority, group, nxt, volume, ms = table[track]
        st += struct.pack(">bbbbbibb", flags, WAV, priority, group, nxt, ms, volume, -1)
        write_wav(os.path.join(out_dir, "%02d.wav" % track), ms)
        print("%02d.wav flags=0x%02x prio=%d group=%d next=%d vol=%d %d ms" % (track, flags, priority, group, nxt, volume, ms))
    with open(os.path.join(out_dir, "st"), "wb") as f:
        f.write(st)
    print("st: %d tracks, %d bytes" % (count, len(st)))


if __name__ == "__main__":
    main()
