#!/usr/bin/env bash
# Compiles the resources with Debian's aapt (v1) against Android 10's framework-res:
#   - R.java (final ids) for the app package, each extra app package, and each library (AAR)
#     whose classes.jar reads its own <package>.R, minus the skipped packages
#   - the resource APK that Robolectric loads (android_resource_apk in test_config.properties)
# usage (from the project root): aapt.sh <aars-dir> <gen-dir> <apk-file> <extra-packages a:b> <skip-packages a:b>
set -euo pipefail
AARS=$(cd "$1" && pwd -P) GEN=$2 APK=$3 EXTRA=$4 SKIP=$5
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

args=(package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)

pkgs=$EXTRA
for dir in "$AARS"/*/; do
  dir=${dir%/}
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case ":$SKIP:" in *":$pkg:"*) continue;; esac
  uses_r=$(unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)
  if [ -s "$dir/R.txt" ] && [ "${uses_r:-0}" -gt 0 ]; then
    pkgs="$pkgs:$pkg"
  fi
done

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
args+=(--extra-packages "${pkgs#:}" -m -J "$GEN" -F "$APK")
exec aapt "${args[@]}"
