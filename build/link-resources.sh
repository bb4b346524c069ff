#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (and the tests' to target/aar-test): their
# classes go into target/classes (target/test-classes), and the res/ trees are linked with the
# app's own by Debian's aapt into R, one per package, and into the resource file that Robolectric
# loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack AAR CLASSES_DIR
  local dir=${1%.aar}
  rm -rf "$dir"
  unzip -q -o "$1" -d "$dir"
  mkdir -p "$2"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$2"
  fi
}

res_dirs=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  dir=${aar%.aar}
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
    # aapt v1 rejects <id name="x"/>; it reads the same entry written as an item.
    grep -rlE '<id name=' "$dir/res" | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar-test/*.aar; do
  [ -e "$aar" ] && unpack "$aar" "$target/test-classes"
done

mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=app.website.addquick.neoneffect
PROPS
