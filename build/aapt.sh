#!/usr/bin/env bash
# Runs Debian's aapt over src/main/res and every AAR's res/: writes R.java for the app and, from
# the same ids, for each library package (and az.plainpie, whose stand-in the layouts use), the
# resource apk that Robolectric reads, and Robolectric's test_config.properties.
# Usage: aapt.sh <app module's target dir>
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$root/build/android-libs/target/aar
libs=()
for d in $(find "$aars" -type d -name aar-x | sort); do
    [ -d "$d/res" ] && libs+=(-S "$d/res")
done
pkgs=$( (echo az.plainpie; sed -n 's/.*package="\([^"]*\)".*/\1/p' $(find "$aars" -path '*/aar-x/AndroidManifest.xml')) | sort -u | paste -sd:)
# the default font: a copy of one that Debian's fonts-dejavu-core gives, under the name the app asks for
mkdir -p "$out/assets/Fonts" "$out/generated-sources/r" "$out/generated-test-resources/com/android/tools"
cp /usr/share/fonts/truetype/dejavu/DejaVuSans.ttf "$out/assets/Fonts/Montserrat-Regular.ttf"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libs[@]}" -A "$out/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -J "$out/generated-sources/r" -F "$out/resources.ap_"
cat > "$out/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$out/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.gardevo.www.hmcheckpoint
PROPS
