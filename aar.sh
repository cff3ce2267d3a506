#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and builds R and the resource apk.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/aar/un target/classes/com/android/tools
S=""; P=""
for f in target/aar/*.aar; do
  n=target/aar/un/$(basename "$f" .aar)
  mkdir -p "$n" && unzip -q -o "$f" -d "$n"
  [ -f "$n/classes.jar" ] && unzip -q -o "$n/classes.jar" -d target/classes -x 'META-INF/*'
  if [ -d "$n/res" ]; then S="$S -S $n/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$n/AndroidManifest.xml" | head -1)"; fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.veltatia.bangalivoicetypingkeyboard\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/src/main/assets" "$PWD/target/resources.ap_" > target/classes/com/android/tools/test_config.properties
