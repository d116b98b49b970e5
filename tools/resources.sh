#!/usr/bin/env bash
# Build step (generate-sources): unpacks the androidx aar files that Maven copied to <target>/aar,
# puts their classes on the class path, and compiles every resource with Debian's aapt into
# <target>/resources.ap_ (loaded by Robolectric) and the R classes under <target>/generated-sources/r.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes"
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads only the long form of an id declaration
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --custom-package com.ixdalio.meteocommon \
  ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
