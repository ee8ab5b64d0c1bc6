#!/usr/bin/env bash
# Run by Maven: puts the AARs' classes on the class path, links the app's resources with theirs
# by Debian's aapt (R.java and the resources apk Robolectric reads) and adds cordova.js to assets.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/assets
mkdir -p $t/aar-x $t/classes $t/generated-sources/r
cp -r src/main/assets $t/assets
cp node_modules/cordova-android/templates/project/assets/www/cordova.js $t/assets/www/
res=() pkgs=()
for aar in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    if [ -d "$d/res" ]; then
        # aapt v1 rejects <id name="..."/> in values.
        find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)" */>#<item name="\1" type="id"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$d/AndroidManifest.xml")")
    fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -A $t/assets --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -m -J $t/generated-sources/r -F $t/resources.ap_
