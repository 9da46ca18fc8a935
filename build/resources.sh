#!/usr/bin/env bash
# Unpacks each fetched AAR (its classes into target/classes), then packages the manifest, src/main/res,
# src/main/assets and the AARs' resources with Debian's aapt: R.java into generated sources, and a
# resource APK that Robolectric reads through com/android/tools/test_config.properties.
# Env: AAR_DIR, OUT (target), FRAMEWORK_RES, EXTRA_PACKAGES (R packages written beside the app's own),
# RES_SKIP (AAR names whose res/ aapt leaves out).
set -euo pipefail
cd "$(dirname "$0")/.."
unpacked="$OUT/aar-unpacked"
mkdir -p "$OUT/classes" "$unpacked" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"
res_args=()
[ -d src/main/res ] && res_args+=(-S src/main/res)
for aar in "$AAR_DIR"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$OUT/classes" -x 'META-INF/*'
      # a Kotlin library's top-level functions are found through its module file
      unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$OUT/classes" 2>/dev/null || true
    done
  fi
  case " ${RES_SKIP:-} " in *" $name "*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  # aapt v1 knows no <id> tag: write it as <item type="id">
  sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' "$dir"/res/values*/*.xml 2>/dev/null || true
  # nor a framework attribute given a format again (constraintlayout 2), nor an id used before it is declared (material 1.3)
  sed -i 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$dir"/res/values*/*.xml 2>/dev/null || true
  sed -i 's|"@id/|"@+id/|g' "$dir"/res/layout*/*.xml 2>/dev/null || true
  res_args+=(-S "$dir/res")
done
[ -d src/main/assets ] && assets=(-A src/main/assets) || assets=()
aapt package -f -m --auto-add-overlay --no-version-vectors -0 tflite \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" -J "$OUT/generated-sources/r" --extra-packages "$EXTRA_PACKAGES" \
  -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
PROPS
