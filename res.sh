#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar (Maven puts no AAR on a class path), puts their
# classes beside the app's (main) or the tests' (test), and runs Debian's aapt over the app's
# resources and the libraries', which gives R for every package and the resource APK.
set -e
t=$1
res="-S src/main/res"
pkgs=""
for kind in main test; do
    classes=$t/classes
    [ $kind = test ] && classes=$t/test-classes
    mkdir -p "$classes"
    for aar in "$t"/aar/$kind/*.aar; do
        [ -e "$aar" ] || continue
        d=${aar%.aar}
        rm -rf "$d"
        unzip -qo "$aar" -d "$d"
        # Exit status 11: nothing but META-INF in the jar.
        unzip -qo "$d/classes.jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]
        [ $kind = main ] || continue
        [ -d "$d/res" ] && res="$res -S $d/res"
        pkgs="$pkgs${pkgs:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    done
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res --extra-packages "$pkgs" \
    -J "$t/generated-sources/r" -F "$t/lg2.ap_"
# Where Robolectric finds the resources: on the test class path.
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/lg2.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenroro.lukin.lg2
END
