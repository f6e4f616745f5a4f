#!/usr/bin/env python3
"""Writes a synthetic watch recording for the stand-in watch (see README, "Stand-ins").

ECG (500 Hz, uV) with a P-QRS-T beat at a steady rate, PPG (100 Hz, counts) with a pulse whose
foot follows each R-peak after a fixed delay, ACC (100 Hz, x y z, 4096 = 1 g) of a still wrist.

    python3 stubs/make_recording.py --rate 72 --delay 110 --out target/recording.txt
"""
import argparse
import math
import random


def gauss(t, mu, width):
    return math.exp(-0.5 * ((t - mu) / width) ** 2)


def main():
    ap = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter)
    ap.add_argument("--rate", type=float, default=72, help="heart rate, beats per minute")
    ap.add_argument("--delay", type=float, default=110, help="pulse delay R-peak to PPG foot, ms")
    ap.add_argument("--out", required=True, help="file to write")
    a = ap.parse_args()
    rnd = random.Random(1)
    seconds = 35
    rr = 60.0 / a.rate
    beats = [0.3 + k * rr for k in range(int(seconds / rr) + 2)]
    delay = a.delay / 1000.0
    # P, Q, R, S, T waves: (offset from R in s, width in s, amplitude in uV)
    waves = [(-0.2, 0.025, 150), (-0.025, 0.01, -100), (0, 0.01, 1200), (0.025, 0.01, -250), (0.25, 0.045, 300)]

    def ecg(t):
        v = 50 * math.sin(2 * math.pi * 0.25 * t)
        for b in beats:
            if -0.4 < t - b < 0.5:
                v += sum(amp * gauss(t, b + off, w) for off, w, amp in waves)
        return int(round(v + rnd.gauss(0, 15)))

    def pulse(tau):  # one pulse from its foot: 120 ms rise, then decay with a dicrotic wave
        if tau < 0:
            return 0.0
        if tau < 0.12:
            return 0.5 * (1 - math.cos(math.pi * tau / 0.12))
        return math.exp(-(tau - 0.12) / 0.35) + 0.15 * gauss(tau, 0.32, 0.04)

    def ppg(t):
        v = 60000 + 100 * math.sin(2 * math.pi * 0.25 * t)
        v += 2000 * sum(pulse(t - b - delay) for b in beats if 0 <= t - b - delay < 2.5)
        return int(round(v + rnd.gauss(0, 10)))

    with open(a.out, "w") as out:
        out.write("# stand-in watch recording: rate %g bpm, delay %g ms\n" % (a.rate, a.delay))
        for s in range(seconds):
            out.write("ECG " + " ".join(str(ecg(s + i / 500.0)) for i in range(500)) + "\n")
            out.write("PPG " + " ".join(str(ppg(s + i / 100.0)) for i in range(100)) + "\n")
            acc = []
            for _ in range(100):
                acc += [rnd.randint(-8, 8), rnd.randint(-8, 8), 4096 + rnd.randint(-8, 8)]
            out.write("ACC " + " ".join(map(str, acc)) + "\n")


if __name__ == "__main__":
    main()
