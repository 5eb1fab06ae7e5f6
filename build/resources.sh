#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes where an APK would hold them
# (target/classes), links the app's and the AARs' resources with Debian's aapt into R sources and
# target/resources.ap_, and tells Robolectric where those are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/aar-classes $T/generated-sources/r $T/test-classes/com/android/tools
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  if [[ "$name" == androidx.test.* ]]; then      # Robolectric's, for the tests only
    [ "$name" = androidx.test.monitor ] && cp "$dir/classes.jar" $T/aar-classes/monitor.jar
    continue
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
# the app's own library packages that read their R from the app's resources
pkgs+=(com.evrorel com.wang.avi)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
rm -f $T/generated-sources/r/com/garvolio/videolibrary/R.java   # given as source, ids pinned in public.xml
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garvolio.oops
PROPS
