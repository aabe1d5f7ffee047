#!/bin/sh
# Runs Debian's aapt over the project's resources and the unpacked AARs' resources: writes R for
# com.alrebex.open, com.reyun.solar.engine and each AAR's package, and the resource apk Robolectric reads
# (with the assets of src/main/assets).
# Usage: aapt.sh <project dir> <unpacked AARs dir> <R output dir> <resource apk>
set -e
base=$1 aars=$2 gen=$3 apk=$4
set --
[ -d "$base/src/main/res" ] && set -- -S "$base/src/main/res"
[ -d "$base/src/main/assets" ] && set -- "$@" -A "$base/src/main/assets"
packages=com.reyun.solar.engine
for aar in "$aars"/*/; do
    [ -d "$aar/res" ] && set -- "$@" -S "$aar/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
mkdir -p "$gen" "$(dirname "$apk")"
exec aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "$@" --auto-add-overlay \
    --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk -F "$apk"
