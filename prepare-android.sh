#!/bin/bash
# Unpacks the .aar libraries (target/aar-files): classes.jar into the classes, res/ into the resource link;
# then builds R and the resource apk with Debian's aapt2 against its framework-res.
set -e
cd "$(dirname "$0")"
rm -rf target/aar && mkdir -p target/aar target/classes
for f in target/aar-files/*.aar; do
    d=target/aar/$(basename "$f" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$f" classes.jar res AndroidManifest.xml)
    case "$d" in */monitor-*) continue ;; esac
    [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "$OLDPWD/$d/classes.jar")
done
rm -rf target/aapt2 target/generated-sources/r && mkdir -p target/aapt2 target/generated-sources/r target/res
packages=()
for d in target/aar/*/; do
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
    n=$(basename "$d")
    aapt2 compile --dir "$d/res" -o "target/aapt2/lib-$n.zip"
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
    # the first commit holds androidx.lifecycle.runtime.R itself
    [ "$p" = androidx.lifecycle.runtime ] || packages+=("$p")
done
aapt2 compile --dir src/main/res -o target/aapt2/app.zip
aapt2 link -o target/res/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml -A src/main/assets --auto-add-overlay \
    $(ls target/aapt2/lib-*.zip | sed 's/^/-R /') target/aapt2/app.zip \
    --java target/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")"
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.ralderio.fieldsense\n' \
    "$PWD/target/res/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
