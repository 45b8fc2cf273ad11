#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar/{main,test}, puts their classes on the
# class path (target/classes, target/test-classes) and links the app's and every AAR's resources with aapt,
# which writes R for each R package and target/resources.ap_ for Robolectric.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
x="$target/aar-x"
mkdir -p "$x" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=()
packages=()
for scope in main test; do
  out="$target/classes"; [ "$scope" = test ] && out="$target/test-classes"
  [ -d "$target/aar/$scope" ] || continue
  while IFS= read -r aar; do
    name="$(basename "$aar" .aar)"
    d="$x/$scope/$name"
    if [ ! -f "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d"
      mkdir -p "$d/classes-x"
      [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$d/classes-x"
      for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qq -o "$j" -d "$d/classes-x"; fi; done
      # aapt 1 does not know <id name="x"/>: rewrite to <item type="id" name="x"/>
      if [ -d "$d/res" ]; then
        grep -rl '<id ' "$d/res" 2>/dev/null | xargs -r sed -i -E 's#<id ([^>]*)/>#<item type="id" \1/>#g' || true
      fi
      touch "$d/.done"
    fi
    cp -a "$d/classes-x/." "$out/"
    if [ "$scope" = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
      [ -n "$p" ] && packages+=("$p")
    fi
  done < <(find "$target/aar/$scope" -name '*.aar' | sort)
done
# The R packages that the code imports (besides the manifest's)
packages+=($(grep -v '^#' "$base/build/r-packages.txt"))
extra="$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.obrovan.haruki
PROPS
