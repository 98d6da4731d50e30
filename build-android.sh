#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AAR/apklib dependencies that Maven copied to
# target/deps-*, puts their classes on the class path, and links src/main/res with their res
# through Debian's aapt into R.java and target/resources.ap_, which Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/generated-sources/apklib"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/generated-sources/apklib"
res=() pkgs=(kr.co.brarania.libnexgs)
unpack() { # $1 archive, $2 where its classes go
  local d=$T/aar/$(basename "$1")
  unzip -qo "$1" -d "$d"; rm -rf "$d/jni"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  [ -d "$d/src" ] && cp -r "$d/src/." "$T/generated-sources/apklib/"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
}
for f in "$T"/deps-compile/*; do unpack "$f" "$T/classes"; done
for f in "$T"/deps-test/*.aar; do
  [ -e "$T/deps-compile/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=kr.selmelor.smartcrew3down
EOF
