#!/usr/bin/env bash
# Unpacks the androidx/Material AARs that Maven copied to target/aars: their classes go into
# target/classes (androidx.test:monitor's into target/test-classes), and Debian's aapt links their
# resources with the app's own into R classes and the resource package that Robolectric reads.
set -euo pipefail
base="$1"
target="$2"
aars="$target/aars"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

unpack() {  # $1 aar, $2 classes destination
  local dir="$work/$(basename "$1" .aar)"
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'
  fi
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
  unpack "$aar" "$target/classes"
  dir="$work/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$aars"/test/*.aar; do
  unpack "$aar" "$target/test-classes"
done

# The app also reads its own resources through the R classes of libVLC and Connect SDK.
packages+=(org.videolan com.connectsdk)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=dp.ws.popcorntime
PROPS
