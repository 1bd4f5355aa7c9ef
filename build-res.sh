#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin has copied every
# AAR to target/aar/<scope>/. Puts each AAR's classes.jar + libs/*.jar on the class path
# (unzipped into target/classes), then runs aapt over the app's res + every AAR's res to make
# R.java for the app and for each library package, and the resources apk Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar-x target/generated-sources/r
mkdir -p target/aar-x target/classes target/generated-sources/r
res=() pkgs=() assets=()
for aar in target/aar/*/*.aar; do
  d=target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d target/classes; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
[ -d src/main/assets ] && assets=(-A src/main/assets) || true
# The first -S wins on duplicates, so the app's res goes first; --auto-add-overlay lets the
# later -S dirs add new resources; -m -J writes R.java for the app and each --extra-packages.
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J target/generated-sources/r -F target/resources.ap_
