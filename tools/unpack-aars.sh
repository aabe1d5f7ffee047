#!/bin/sh
# Unpacks each .aar of a folder into a folder of its own name: its classes.jar goes to the
# compilers, its res/ to aapt. Usage: unpack-aars.sh <folder of .aar files> <output folder>
set -e
rm -rf "$2"
for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    out="$2/$(basename "$aar" .aar)"
    mkdir -p "$out"
    (cd "$out" && jar xf "$aar")
done
