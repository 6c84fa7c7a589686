#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the classes of the AARs that
# maven-dependency-plugin copied, and runs aapt over the app's resources and those of the
# libraries whose resources the app uses. Writes the resource package and the test config that
# Robolectric reads, and the R classes that src/main/java does not already hold.
#   $1  the build directory (target)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
aars=$target/aar
gen=$target/generated-sources/aapt

# Each AAR's classes.jar goes into the classes directory of its scope.
unpack() {
  local dir=$1 classes=$2 aar name
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    rm -rf "$aars/x/$name"
    mkdir -p "$aars/x/$name"
    unzip -qo "$aar" -d "$aars/x/$name"
    [ -f "$aars/x/$name/classes.jar" ] && unzip -qo "$aars/x/$name/classes.jar" -d "$classes"
  done
}
unpack "$aars/main" "$target/classes"
unpack "$aars/test" "$target/test-classes"

# Only these libraries' resources are used by the app (SignInButton, Play Core's style).
res=()
for lib in com.google.android.gms.play-services-base com.google.android.gms.play-services-basement \
    com.google.android.play.core; do
  [ -d "$aars/x/$lib/res" ] && res+=(-S "$aars/x/$lib/res")
done

rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" -J "$gen" \
  --custom-package uk.co.cyvemex.BSII \
  --extra-packages com.google.android.gms.base:com.google.android.gms.common

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=uk.co.cyvemex.bs2
EOF
