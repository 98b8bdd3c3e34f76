#!/bin/bash
# Compiles src/main/res with the support libraries' resources into R.java and target/resources.ap_,
# and unpacks each AAR's classes into target/classes (Maven puts no AAR on a class path).
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r
args=(); pkgs=()
for a in target/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qqo "$a" -d "$d" classes.jar AndroidManifest.xml "res/*" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
