#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and links the app's and the AARs' resources
# with Debian's aapt into R.java and the resource apk that Robolectric reads.
set -e
t=target; res=(-S src/main/res); pkgs=()
mkdir -p $t/classes/com/android/tools $t/generated-sources/r
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "../aar/$(basename "$d")/classes.jar")
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/classes/com/android/tools/test_config.properties <<P
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ag.aiapp
P
