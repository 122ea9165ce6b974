#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes, and target/test-classes for the test AARs), and runs Debian's aapt2 over
# the libraries' res and src/main/res: R.java for every package and the resources apk that
# Robolectric loads.
# Usage: android-res.sh <basedir> <target> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
x=$target/aar/x; rdir=$target/generated-sources/r
rm -rf "$x" "$rdir"; mkdir -p "$x/flat" "$rdir" "$target/classes" "$target/test-classes"

unpack() { # aar, class output dir
  local name; name=$(basename "$1" .aar); local d=$x/$name
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}
pkgs="com.norvalia:com.nornenix:com.solritra.nppmoneytransfer:com.ecommerce.modulelib"
libs=()
for a in "$target"/aar/main/*.aar; do
  unpack "$a" "$target/classes"
  d=$x/$(basename "$a" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  pkgs="$pkgs:$pkg"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$x/flat/$(basename "$a" .aar).zip"
    libs+=(-R "$x/flat/$(basename "$a" .aar).zip")
  fi
done
for a in "$target"/aar/test/*.aar; do [ -f "$a" ] && unpack "$a" "$target/test-classes"; done

aapt2 compile --dir "$base/src/main/res" -o "$x/flat/app.zip"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --auto-add-overlay --java "$rdir" --extra-packages "$pkgs" --output-text-symbols "$target/R.txt" \
  "${assets[@]}" "${libs[@]}" -R "$x/flat/app.zip"
