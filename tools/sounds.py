#!/usr/bin/env python3
"""Builds the sound table /st read by SoundManager.load and a placeholder
sound file /NN.wav (type 6, 8 kHz mono 8-bit PCM) for every track.

/st layout: readShort count, then per track:
  byte flags | byte type | byte priority | byte group | byte next | int (unused, here the length in ms)
  | byte volumeSetting | byte redirect
flags: 1 preload (when markLoop(group) runs), 2 keep the Player after stop,
       8 loop (on END_OF_MEDIA play the group again), 0x10 music.
Music = tracks 0-6 (one group each, volume setting 4); effects = tracks 7-24
(group = own track number, so markLoop(7..10) preloads tracks 7..10; volume setting 5).

Usage: python3 tools/sounds.py [output dir]   (default src/main/resources)
"""
import math
import os
import random
import struct
import sys
import wave

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
RATE = 8000
WAV = 6

PRELOAD, KEEP, LOOP, MUSIC = 0x01, 0x02, 0x08, 0x10

# C major scale steps above C4, in semitones
NOTE = {"C": 0, "D": 2, "E": 4, "F": 5, "G": 7, "A": 9, "B": 11}


def freq(name):
    """'E4', 'G5', 'C#4' -> Hz; '-' is a rest."""
    if name == "-":
        return 0.0
    step = NOTE[name[0]] + (1 if "#" in name else 0)
    octave = int(name[-1])
    return 440.0 * 2 ** ((step + 12 * (octave - 4) - 9) / 12.0)


def tone(f, ms, volume=0.25, decay=4.0, shape="square"):
    n = int(RATE * ms / 1000)
    out = []
    for i in range(n):
        t = i / RATE
        env = math.exp(-decay * i / n) * min(1.0, i / 40.0) * min(1.0, (n - i) / 40.0)
        if f <= 0:
            v = 0.0
        elif shape == "sine":
            v = math.sin(2 * math.pi * f * t)
        else:
            v = 0.6 if math.sin(2 * math.pi * f * t) >= 0 else -0.6
        out.append(v * env * volume)
    return out


def sweep(f0, f1, ms, volume=0.25):
    n = int(RATE * ms / 1000)
    out, phase = [], 0.0
    for i in range(n):
        f = f0 + (f1 - f0) * i / n
        phase += 2 * math.pi * f / RATE
        env = min(1.0, i / 40.0) * min(1.0, (n - i) / 80.0)
        out.append(math.sin(phase) * env * volume)
    return out


def noise(ms, volume=0.3, decay=6.0, smooth=0, seed=0):
    rnd = random.Random(seed)
    n = int(RATE * ms / 1000)
    out, last = [], 0.0
    for i in range(n):
        v = rnd.uniform(-1, 1)
        if smooth:  # low-pass for a duller boom
            last += (v - last) / (1 + smooth)
            v = last * (1 + smooth) ** 0.5
        out.append(v * math.exp(-decay * i / n) * min(1.0, i / 8.0) * volume)
    return out


def melody(notes, beat_ms, volume=0.18):
    out = []
    for n in notes.split():
        name, _, beats = n.partition("/")
        out += tone(freq(name), beat_ms * (int(beats) if beats else 1), volume, decay=2.5)
    return out


# track: (flags, priority, group, next, volumeSetting, samples)
def tracks():
    t = {}
    # music: 0 title (then menu music), 1 menu, 2 in game, 3-5 battle, 6 level complete
    t[0] = (PRELOAD | KEEP | MUSIC, 0, 0, 1, 4, melody("C4 E4 G4 C5/2 G4 E4 G4/2 C5/4", 160))
    t[1] = (PRELOAD | KEEP | LOOP | MUSIC, 0, 1, -1, 4, melody("E4 G4 A4 G4 E4 D4 C4/2", 180))
    t[2] = (PRELOAD | KEEP | LOOP | MUSIC, 0, 2, -1, 4, melody("A3 C4 E4 C4 D4 F4 E4/2", 200))
    t[3] = (PRELOAD | KEEP | LOOP | MUSIC, 0, 3, -1, 4, melody("E4 E4 G4 E4 A4 G4 E4 D4", 130))
    t[4] = (PRELOAD | KEEP | LOOP | MUSIC, 0, 4, -1, 4, melody("D4 F4 A4 F4 G4 E4 C4 E4", 130))
    t[5] = (PRELOAD | KEEP | LOOP | MUSIC, 0, 5, -1, 4, melody("A3 A3 C4 D4 E4 D4 C4 B3", 130))
    t[6] = (MUSIC, 0, 6, -1, 4, melody("G4 C5 E5 G5/3 E5 G5/4", 130))
    # effects
    t[7] = (PRELOAD | KEEP, 2, 7, -1, 5, noise(400, 0.35, 5.0, smooth=3, seed=7))        # wagon wrecked
    t[8] = (PRELOAD | KEEP, 4, 8, -1, 5, tone(freq("G4"), 120, 0.25, 1) + tone(freq("C5"), 240, 0.25, 2))  # wave starts
    t[9] = (PRELOAD | KEEP, 5, 9, -1, 5, sweep(700, 250, 350, 0.3))                    # settler got through
    t[10] = (PRELOAD | KEEP, 4, 10, -1, 5, tone(freq("C5"), 70, 0.25, 1) + tone(freq("E5"), 70, 0.25, 1)
             + tone(freq("G5"), 140, 0.25, 2))                                         # pickup / upgrade
    t[11] = (0, 1, 11, -1, 5, noise(300, 0.35, 5.0, smooth=4, seed=11))                # heavy shot, variant 1
    t[12] = (0, 1, 12, -1, 5, noise(100, 0.3, 8.0, seed=12))                           # gatling shot, variant 1
    t[13] = (0, 1, 13, -1, 5, noise(180, 0.3, 7.0, smooth=1, seed=13))                 # rifle shot, variant 1
    t[14] = (0, 1, 14, -1, 5, noise(140, 0.3, 7.0, seed=14))                           # pistol shot, variant 1
    t[15] = (0, 2, 15, -1, 5, noise(400, 0.35, 4.0, smooth=2, seed=15))                # explosion
    t[16] = (0, 1, 16, -1, 5, noise(300, 0.35, 5.0, smooth=5, seed=16))                # heavy shot, variant 2
    t[17] = (0, 1, 17, -1, 5, noise(90, 0.3, 8.0, seed=17))                            # gatling shot, variant 2
    t[18] = (0, 1, 18, -1, 5, noise(200, 0.3, 6.0, smooth=1, seed=18))                 # rifle shot, variant 2
    t[19] = (0, 1, 19, -1, 5, noise(150, 0.3, 7.0, seed=19))                           # pistol shot, variant 2
    for i, f in enumerate(("A4", "C5", "E5", "G4", "D5")):                              # unit picked, 20-24
        t[20 + i] = (0, 3, 20 + i, -1, 5, tone(freq(f), 80, 0.2, 1, "sine") + tone(freq(f) * 1.5, 120, 0.2, 3, "sine"))
    return t


def write_wav(path, samples):
    data = bytes(max(0, min(255, int(round(128 + s * 127)))) for s in samples)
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
        flags, priority, group, nxt, volume, samples = table[track]
        ms = len(samples) * 1000 // RATE
        st += struct.pack(">bbbbbibb", flags, WAV, priority, group, nxt, ms, volume, -1)
        write_wav(os.path.join(out_dir, "%02d.wav" % track), samples)
        print("%02d.wav flags=0x%02x prio=%d group=%d next=%d vol=%d %d ms" % (track, flags, priority, group, nxt, volume, ms))
    with open(os.path.join(out_dir, "st"), "wb") as f:
        f.write(st)
    print("st: %d tracks, %d bytes" % (count, len(st)))


if __name__ == "__main__":
    main()
