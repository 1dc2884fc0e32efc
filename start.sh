#!/bin/sh
# Starts the game as a phone user would: the highscore server stand-in in the background, then
# MicroEmulator's window with the built MIDlet suite. The game reaches the stand-in through the
# JVM's HTTP proxy settings, and plays its sounds into the sound device stand-in. Arguments go to
# the emulator's JVM, e.g. ./start.sh -Dmicroedition.locale=de-DE
cd "$(dirname "$0")" || exit 1
EMULATOR="${HOME}/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar"
STUBS=stubs/target/blockpuzzle-stubs-1.0.jar
PORT="${HIGHSCORE_PORT:-8088}"

java -cp "$STUBS" stubs.HighscoreServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT INT TERM

ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$PWD/stubs/alsa-sound.conf" \
java -Dhttp.proxyHost=localhost -Dhttp.proxyPort="$PORT" "$@" \
    -cp "$EMULATOR:$STUBS:target/blockpuzzle-1.0.jar" org.microemu.app.Main --appclassloader system GameMIDlet
