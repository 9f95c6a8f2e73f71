#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aars, puts their classes on the classpath
# (<target>/classes), runs Debian's aapt over the app's and the AARs' resources to make the R
# classes and the resource apk, and points Robolectric at that apk.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    # aapt v1 does not know the aapt2-only form <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=\("[^"]*"\)[^/]*\/>/<item type="id" name=\1\/>/g' {} + 2>/dev/null || true
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  # Kotlin finds a library's top-level functions (viewModelScope) through its .kotlin_module file
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" || true; }
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
res=()
[ -d "$root/src/main/res" ] && res=(-S "$root/src/main/res")
aapt package -f -m --auto-add-overlay --non-constant-id -J "$target/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" "${assets[@]}" "${res[@]}" "${res_args[@]}" -I "$framework" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
app_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$root/src/main/AndroidManifest.xml" | head -n 1)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$app_package
PROPS
