#!/bin/sh
# Compiles the game and the stand-ins into /tmp/cls-$USER-$$ and prints javac's errors (used while the build is mended).
out=${1:-/tmp/cls}
mkdir -p "$out"
javac --release 8 -nowarn -encoding UTF-8 -Xmaxerrs 100000 -cp "$HOME/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar" -d "$out" $(find src/main/java stubs -name '*.java') 2>&1
