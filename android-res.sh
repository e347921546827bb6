#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# the AARs to target/aar/main (compile/runtime) and target/aar/test (test only).
# Puts AAR classes on the class paths, compiles res/ with Debian's aapt, writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")"
command -v aapt >/dev/null || { echo "needs: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
T=target X=target/aar/x
rm -rf $X $T/generated-sources/r
mkdir -p $X $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  case $aar in */test/*) out=$T/test-classes ;; *) out=$T/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml") ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
done
# aapt (v1) lacks aapt2's <id name=".."/> and API 31's android:lStar: rewrite both
find $X -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r --extra-packages "${pkgs#:}" -F $T/app.ap_
find $T/generated-sources/r -name Manifest.java -delete  # aapt writes one per package when the manifest has <permission>
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
P
rm -rf $T/aar/main $T/aar/test  # so that a run without 'clean' never sees an AAR of an older version
