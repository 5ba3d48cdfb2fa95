#!/usr/bin/env bash
# Links the app's resources with Debian's aapt: unpacks the AARs that Maven copied to target/aar, puts their
# classes where the compiler and the tests find them, writes R (the app's and each library's) and resources.ap_,
# and tells Robolectric where that file is.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
generated=$target/generated-sources/aapt
rm -rf "$target/aar-unpacked" "$generated"
mkdir -p "$target/classes" "$generated" "$target/test-classes/com/android/tools"
libraryRes=()
libraryPackages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$target/classes" && jar xf "$dir/classes.jar"); fi
    if [ -d "$dir/res" ]; then
        # aapt 1 takes ids declared as items only
        if [ -f "$dir/res/values/values.xml" ]; then
            sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$dir/res/values/values.xml"
        fi
        libraryRes+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        libraryPackages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${libraryRes[@]}" \
    -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$generated" \
    --extra-packages "$(IFS=:; echo "${libraryPackages[*]}")" -F "$target/resources.ap_"
# the project keeps its own com.valvotra.jiguang.Manifest
rm -f "$generated/com/valvotra/jiguang/Manifest.java"
printf 'android_resource_apk=%s\nandroid_custom_package=com.valvotra.jiguang\n' "$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
