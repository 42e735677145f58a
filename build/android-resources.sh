#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin has copied the AARs (and apklibs) to target/aar/main (compile scope)
# and target/aar/test (test scope only).
#  1. unpacks each AAR; its classes.jar (and libs/*.jar) go into target/classes, which puts them on
#     the compile and test class path; those of test-only AARs go into target/test-aar-classes,
#     which surefire adds to the test class path (in target/test-classes surefire would scan them
#     for tests);
#     an apklib (source form, e.g. com.viewpagerindicator) has its src/ copied to
#     target/generated-sources/apklib, compiled with the app (its libs/ jars are left out);
#  2. runs Debian's aapt over the app's res/ and every main AAR's/apklib's res/, writing R.java for
#     the app package, for each library package and for the payment SDK (ru.norroren.sdk, whose
#     sources and resources are the app's own), and the resources apk target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the
#     merged manifest and the resources apk are.
# Usage: android-resources.sh <basedir> <build directory> <app package (the package of R)>
set -euo pipefail
shopt -s nullglob
base=$1
target=$2
app_package=$3

framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml
exploded=$target/aar-exploded
gen=$target/generated-sources/r
apklib_src=$target/generated-sources/apklib

rm -rf "$exploded" "$gen" "$apklib_src" "$target/test-aar-classes"
mkdir -p "$exploded" "$gen" "$apklib_src" "$target/classes" "$target/test-aar-classes" \
  "$target/test-classes/com/android/tools"

res_args=()
packages=()
add_resources() { # $1: an unpacked library; its res/ goes to aapt
  local has_res=
  if [ -d "$1/res" ] && [ -n "$(ls -A "$1/res")" ]; then res_args+=(-S "$1/res"); has_res=1; fi
  # Its package gets an R class if it has resources or lists R fields in R.txt (AAR only).
  if [ -n "$has_res" ] || [ -s "$1/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$target"/aar/main/*.aar; do
  dir=$exploded/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do unzip -qq -o "$jar" -d "$target/classes"; done
  add_resources "$dir"
done
for apklib in "$target"/aar/main/*.apklib; do
  dir=$exploded/$(basename "$apklib" .apklib)
  unzip -q -o "$apklib" -d "$dir"
  cp -r "$dir/src/." "$apklib_src/"
  add_resources "$dir"
done
# The payment SDK's code is in src/main/java and imports ru.norroren.sdk.R.
packages+=(ru.norroren.sdk)
for aar in "$target"/aar/test/*.aar; do
  dir=$exploded/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do unzip -qq -o "$jar" -d "$target/test-aar-classes"; done
done

# The first -S wins over the later ones, so the app's res/ comes first.
app_res=()
if [ -d "$base/src/main/res" ]; then app_res=(-S "$base/src/main/res"); fi
assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
extra=()
if [ ${#packages[@]} -gt 0 ]; then extra=(--extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"); fi

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$manifest" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" \
  --custom-package "$app_package" "${extra[@]}" \
  -J "$gen" \
  -F "$target/resources.ap_"
# aapt writes a Manifest.java beside R when the manifest declares permissions; the app's own
# com.elsanor.mobifitnessdemo.Manifest is the one that is compiled.
rm -f "$gen/${app_package//.//}/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF
