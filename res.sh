#!/bin/sh
# Unpacks the AARs' classes and resources, and links the app's resources with Debian's aapt into R.java and
# resources.ap_ (what Robolectric reads). $1: the build directory.
set -e
B=${1:-target}
cd "$B/aar"
for a in *.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir "$d"
  (cd "$d" && jar xf "../$a" classes.jar res 2>/dev/null || jar xf "../$a" classes.jar)
  # aapt 1 knows no <id name=".."/> tag: write it as <item type="id">
  [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
done
cd - >/dev/null
mkdir -p "$B/generated-sources/r" "$B/test-config/com/android/tools"
aapt package -f -m -J "$B/generated-sources/r" -F "$B/resources.ap_" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  $(for d in "$B"/aar/*/res; do [ -d "$d" ] && echo -S $d; done) -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages androidx.fragment:androidx.core:androidx.activity:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
P=$(pwd)
cat > "$B/test-config/com/android/tools/test_config.properties" <<E
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_merged_assets=$P/src/main/assets
E
