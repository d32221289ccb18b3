#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied to target/aars on the class path and links the
# app's resources with theirs: R.java under target/generated-sources/r, the table in
# target/resources.ap_ (Robolectric reads it).
set -euo pipefail
cd target
rm -rf aar && mkdir -p aar classes test-classes generated-sources/r
res=() packages=com.zalrevio.streamlib
for scope in main test; do
    [ "$scope" = main ] && out=classes || out=test-classes
    for file in aars/$scope/*.aar; do
        dir=aar/$(basename "$file" .aar)
        unzip -qo "$file" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            # aapt v1 does not know the <id> tag of newer library values files
            find "$dir/res" -path '*/values*' -name '*.xml' \
                -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
            packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        fi
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" \
    --extra-packages "$packages" -J generated-sources/r -F resources.ap_
