#!/usr/bin/env bash
# Puts the AARs' classes on the class path and runs Debian's aapt over the app's res and the libraries' res:
# R for the app and every library package, and the resource APK that Robolectric reads.
# Arguments: the app package, and a regex of AAR file names whose res/ is left out (aapt conflicts).
set -euo pipefail
APP=$1; SKIP=$2
EXPLODED=target/aar-exploded; GEN=target/generated-sources/r
rm -rf $EXPLODED $GEN; mkdir -p $EXPLODED $GEN target/classes target/test-classes/com/android/tools
order(){ ls $1/*.aar 2>/dev/null | awk '{print ($0 ~ /\/(com\.android\.support|android\.arch)\./?0:1)" "$0}' | sort | cut -d' ' -f2- || true; }
explode(){ for a in $(order $1); do d=$EXPLODED/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qqo "$j" -d $2 -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi; done; done; }
explode target/aar target/classes; explode target/aar-test target/test-classes
RES=(-S src/main/res); ASSETS=(-A src/main/assets); PKGS=()
# first wins: the app's res, then third-party AARs, then androidx, then the support libraries
for group in third androidx support; do
  for d in $EXPLODED/*/; do n=$(basename $d)
    case $n in androidx.*) g=androidx;; com.android.support.*|android.arch.*) g=support;; *) g=third;; esac
    [ $g = $group ] || continue
    [ -d $d/res ] && ! [[ $n =~ $SKIP ]] && RES+=(-S $d/res)
    [ -d $d/assets ] && ASSETS+=(-A $d/assets)
    if [ -f $d/AndroidManifest.xml ]; then p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2); [ -n "$p" ] && PKGS+=($p); fi
  done
done
grep -rhoa '[A-Za-z0-9_/]*/R\$' target/classes | sort -u > $EXPLODED/r-refs.txt || true
EXTRA=()
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" = "$APP" ] && continue
  grep -qF "${p//.//}/R\$" $EXPLODED/r-refs.txt && EXTRA+=($p)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $GEN --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" \
  -F target/resources.ap_ --output-text-symbols target
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  $PWD/src/main/AndroidManifest.xml $PWD/target/resources.ap_ $APP > target/test-classes/com/android/tools/test_config.properties
