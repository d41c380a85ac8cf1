#!/usr/bin/env bash
# Build step (generate-sources): unpacks each AAR that Maven copied to target/aars, puts the
# classes.jar of the compile ones into target/classes and of the test ones into
# target/aars/test-classes, then makes R and target/smartconfig.ap_ with Debian's aapt from the
# app's resources and each AAR's.
set -euo pipefail
target=$1 gen=$2
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/aars/test-classes" "$gen"
res=() packages=()
for kind in main test; do
  for aar in "$target"/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    [ $kind = test ] && [ -e "$target/aars/main/${aar##*/}" ] && continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    out=$target/classes
    [ $kind = test ] && out=$target/aars/test-classes
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    if [ $kind = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/smartconfig.ap_"
