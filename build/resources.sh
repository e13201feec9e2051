#!/usr/bin/env bash
# Links src/main/res with Debian's aapt2 into a resource apk for Robolectric.
# R.java is the project's R class: each of its ids becomes a stable id, so the apk agrees with it.
set -euo pipefail
cd "$(dirname "$0")/.."
out="$1"
mkdir -p "$out/aapt" "$out/test-classes/com/android/tools"
awk '/public static final class [a-z]+ \{/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z0-9_]+ = 0x/ {
       name = $5; id = $7; sub(/;/, "", id)
       print "com.u6u.client.bargain:" type "/" name " = " id }' \
    src/main/java/com/u6u/client/bargain/R.java > "$out/aapt/stable-ids.txt"
rm -rf "$out/aapt/compiled" && mkdir -p "$out/aapt/compiled"
aapt2 compile --dir src/main/res -o "$out/aapt/compiled/res.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml \
    --stable-ids "$out/aapt/stable-ids.txt" \
    -o "$out/aapt/resources.ap_" "$out/aapt/compiled/res.zip"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/aapt/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.u6u.client.bargain
PROPS
# androidx.test:monitor comes as an AAR; its classes go into test-classes, on the test class path
# of both surefire and the start command
if [ -f "$out/monitor/monitor.aar" ]; then
    (cd "$out/monitor" && jar xf monitor.aar classes.jar && cd "$out/test-classes" && jar xf "$out/monitor/classes.jar" androidx)
fi
