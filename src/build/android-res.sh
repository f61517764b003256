#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and runs aapt:
# R classes for the app and each library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
base=$1 target=$2 extra=${3:-}
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() pkgs=()
for scope_dir in "$target"/aar-files/*/; do
  [ -d "$scope_dir" ] || continue
  scope=$(basename "$scope_dir")
  case $scope in compile|runtime|provided) dest="$target/classes" ;; *) dest="$target/test-classes" ;; esac
  for aar in "$scope_dir"*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar) out="$target/aar/$scope/$name"
    if [ ! -f "$out/.done" ]; then
      rm -rf "$out" && mkdir -p "$out"
      (cd "$out" && jar xf "$aar")
      for j in "$out"/classes.jar "$out"/libs/*.jar; do
        [ -f "$j" ] && (cd "$dest" && jar xf "$j")
      done
      touch "$out/.done"
    fi
    if [ "$dest" = "$target/classes" ]; then
      [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_args+=(-S "$out/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && pkgs+=("$pkg")
    fi
  done
done
# AARs no longer among the dependencies leave their folders behind: drop them.
for out in "$target"/aar/*/*/; do
  [ -f "$target/aar-files/$(basename "$(dirname "$out")")/$(basename "$out").aar" ] || rm -rf "$out"
done
all=$extra
for p in "${pkgs[@]}"; do all="$all:$p"; done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --output-text-symbols "$target" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "${all#:}"
