#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then compiles the manifest, the app's res/ and assets/ and
# every AAR's res/ into one resource apk with Debian's aapt, and writes R for the app and for each
# library package that reads its own R.
# Usage: aapt.sh <aar dir> <framework-res.apk> <R source dir> <resource apk> [<more aar dirs>...]
set -euo pipefail
aars=$1 framework=$2 rdir=$3 apk=$4
main=$(cd "$(dirname "$0")/../src/main" && pwd)
for dir in "$aars" "${@:5}"; do
    for file in "$dir"/*.aar; do
        rm -rf "${file%.aar}" && mkdir -p "${file%.aar}" && (cd "${file%.aar}" && jar xf "$file")
    done
done
args=(-S "$main/res")
packages=()
for aar in "$aars"/*/; do
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    if [ -s "$aar/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$rdir"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$main/AndroidManifest.xml" -A "$main/assets" -I "$framework" \
    "${args[@]}" -J "$rdir" --extra-packages "$extra" -F "$apk"
