#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support library's AARs onto the class path, makes R
# with Debian's aapt (the app's and the library's), and writes the file through which Robolectric
# finds the manifest and the resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/aapt
for aar in $t/aar/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf ../$(basename "$aar"))
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf ../aar/$(basename "$d")/classes.jar)
done
rm -rf $t/classes/META-INF
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.recyclerview \
  -M src/main/AndroidManifest.xml -S src/main/res -S $t/aar/recyclerview-v7/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/aapt -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.talleren.fastlemon.android_free
PROPS
