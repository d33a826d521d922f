#!/usr/bin/env bash
# The Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# unpacks the AARs that dependency:copy-dependencies left in target/aar (main) and target/aar-test
# (test only), links the app's res with the libraries' res into one resource apk with Debian's aapt,
# writes the libraries' R classes, merges the assets and tells Robolectric where all of it is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
CAP=node_modules/@capacitor/android/capacitor/src/main
rm -rf "$T/aar-x" "$T/assets" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/assets" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=(-S src/main/res -S "$CAP/res")
pkgs=com.getcapacitor.android
for aar in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
    out=$T/classes
    [[ $aar == */aar-test/* ]] && out=$T/test-classes
    d=$T/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [[ $aar == */aar-test/* || ! -d $d/res ]] && continue
    # Debian's aapt knows the API 29 framework: no <id> tag, no android:lStar, no -v30+ folders.
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done

# Robolectric reads the assets from the resource apk.
cp -r src/main/assets/. "$CAP/assets/." "$T/assets/"
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -A "$T/assets" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# The app's own R.java is the one in src/main/java.
rm "$T/generated-sources/r/com/ixlelin/app/R.java"
find "$T/generated-sources/r" -name R.java -exec sed -i \
    's/\( *public static int \)ColorStateListItem_lStar\( = [0-9]*;\)/&\n\1ColorStateListItem_android_lStar\2/' {} +

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=com.ixlelin.app
PROPS
