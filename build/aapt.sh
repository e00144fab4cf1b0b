#!/usr/bin/env bash
# Maven puts no AAR on a class path and runs no aapt: this unpacks the AARs that Maven copied into
# target/aar, puts their classes into target/classes, and compiles the app's and the AARs' resources
# with Debian's aapt, writing R.java for the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/generated-sources/r && mkdir -p $t/classes $t/generated-sources/r $t/robolectric-config/com/android/tools
res=() packages=()
for a in $t/aar/*.aar; do
    d=${a%.aar}/
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$j" ] && { unzip -qo "$j" -d $t/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
    done
    case "$d" in *androidx*|*monitor*) continue ;; esac
    [ -d "$d"res ] && res+=(-S "$d"res)
    if [ -s "$d"AndroidManifest.xml ] && [ -s "$d"R.txt ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/robolectric-config/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.example.meika.recycletest
EOT
