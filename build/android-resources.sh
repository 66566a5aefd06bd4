#!/usr/bin/env bash
# Unpacks the AARs (and the PullToRefresh apklib) that Maven copied to target/aars,
# puts their classes on the class path and runs aapt over the app's and their resources:
# R.java for the app and each library package, and the resource apk (with the assets) Robolectric reads.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
aars=target/aars
mkdir -p target/classes target/generated-sources/r
for f in "$aars"/*.aar "$aars"/*.apklib; do
  d="${f%.*}"
  [ -d "$d" ] || unzip -q -o "$f" -d "$d"
done
for d in "$aars"/*/; do
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit code 11: an empty jar (support-v4 is only a bundle of the others)
    [ ! -f "$j" ] || unzip -q -o "$j" -d target/classes -x 'META-INF/*' || [ $? -eq 11 ]
  done
done
res_args=() packages=()
for d in "$aars"/*/; do
  [ -d "$d/res" ] || continue
  res_args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # me.dm7's R classes are committed source (their ids are pinned in res/values/public.xml)
  case "$pkg" in me.dm7.*) ;; *) packages+=("$pkg") ;; esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  --extra-packages "$extra" -I "$framework_res" \
  -J target/generated-sources/r -F target/resources.ap_
