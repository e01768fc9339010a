#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the AndroidX AARs, whose classes Maven puts on
# no class path, and runs Debian's aapt, which makes R for the app and each library and the
# resource package that Robolectric loads. Arguments: the main AARs, then the test-only AARs
# (':'-separated paths).
set -euo pipefail
work=target/aar
rm -rf "$work" target/generated-sources/r
mkdir -p "$work" target/classes target/test-classes target/generated-sources/r
res=() packages=()

unpack() { # the AAR, the class folder its classes go to
    local dir="$work/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # unzip exits with 11 where no entry matches.
        [ ! -e "$jar" ] || unzip -qo "$jar" '*.class' -d "$2" || [ $? = 11 ]
    done
    rm -rf "$2/META-INF" "$2/module-info.class"
    if [ -d "$dir/res" ]; then
        # aapt 1 knows no <id name="x"/> shorthand.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
    fi
}

IFS=: read -ra aars <<< "$1"
for aar in "${aars[@]}"; do unpack "$aar" target/classes; done
IFS=: read -ra aars <<< "${2:-}"
for aar in "${aars[@]}"; do unpack "$aar" target/test-classes; done

aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_

mkdir -p target/test-classes/com/android/tools
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.evtero.techterms
PROPERTIES
