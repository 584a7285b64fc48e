#!/usr/bin/env bash
# Unpacks the aar dependencies (classes and res) and builds R and the resource apk with Debian's aapt.
# Args: project dir, target dir, framework-res.apk.
set -euo pipefail
base=$1; target=$2; framework=$3
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
for aar in "$target"/aars/main/*.aar "$target"/aars/test/*.aar; do
  name=$(basename "$aar" .aar); out="$target/aars/x/$name"
  case "$aar" in */test/*) [ -e "$target/aars/main/$name.aar" ] && continue; classes="$target/test-classes" ;; *) classes="$target/classes" ;; esac
  rm -rf "$out"; mkdir -p "$out"; unzip -qo "$aar" -d "$out"
  [ -f "$out/classes.jar" ] && { unzip -qo "$out/classes.jar" -d "$classes" -x 'META-INF/*' 2>&1 | grep -v '^caution' || true; }
  [ "$classes" = "$target/classes" ] && [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res+=(-S "$out/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  --extra-packages androidx.core:androidx.recyclerview:androidx.constraintlayout.widget:androidx.coordinatorlayout:com.bumptech.glide \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.baijiayun.groupclassui
PROPS
