#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-repo: their classes go into target/classes (the test
# libraries' into target/test-classes), their resources and manifest packages into one aapt run, which
# writes R.java for the app and every library package, and the resources apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
framework="$1"
out=target
rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/apk"
top=$(pwd)
res=()
packages=()
while IFS= read -r aar; do
    rel=${aar#$out/aar-repo/}
    dir="$out/aar/$(echo "$rel" | tr '/' '_')"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$top/$aar")
    target_classes="$top/$out/classes"
    case "$rel" in androidx/test/*) target_classes="$top/$out/test-classes" ;; esac
    for jarfile in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jarfile" ] && (cd "$target_classes" && jar xf "$top/$jarfile" && rm -rf META-INF)
    done
    case "$rel" in androidx/test/*) continue ;; esac
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$package")
done < <(find "$out/aar-repo" -name '*.aar' | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/apk/resources.ap_"
