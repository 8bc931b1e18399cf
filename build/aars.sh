#!/usr/bin/env bash
# Puts the AARs' classes on the class path and builds R and the resources file with Debian's aapt.
# Run by Maven (generate-sources) from the project root; $1 is the framework-res.apk to link against.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=()
for aar in "$t"/dependency/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  d="$t/aar/$(basename "$aar" .aar)"
  out="$t/classes"; [ "$scope" = test ] && out="$t/test-classes"
  rm -rf "$d"; mkdir -p "$d" "$out"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
  done
  if [ "$scope" != test ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" "${res[@]}" \
  --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galrezo.amigochat
PROPS
