#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class paths, and makes R and the resource apk with Debian's aapt.
# Usage: tools/android-build.sh FRAMEWORK_RES_APK
set -euo pipefail
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # unpack AAR_DIR CLASSES_DIR
    for aar in "$1"/*.aar; do
        d=${aar%.aar}
        if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$aar"); fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$j" ]; then (cd "$2" && jar xf "$j" && rm -rf META-INF); fi
        done
    done
}
unpack "$t/aar/main" "$t/classes"
unpack "$t/aar/test" "$t/test-classes"

res=(-S src/main/res)
pkgs=()
for d in "$t"/aar/main/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I "$1" --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.obnono.frankross
PROPS
