#!/usr/bin/env bash
# Puts the classes of every AAR on the class path and makes R and the resources apk with Debian's aapt2.
# Usage: tools/resources.sh <target dir>   (run by Maven in generate-sources)
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aapt2=/usr/lib/android-sdk/build-tools/debian/aapt2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/res" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

unpack() { # aar -> its folder, its classes into $2
  local aar=$1 out=$2 dir="$target/aar/$(basename "$1" .aar)"
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2> /dev/null || [ $? = 11 ] # 11: no META-INF to leave out
  done
  echo "$dir"
}

links=() packages=()
for aar in "$target"/aars/*.aar; do
  dir=$(unpack "$aar" "$target/classes")
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f "$target/res/$name.zip" ] || "$aapt2" compile --dir "$dir/res" -o "$target/res/$name.zip"
    links+=(-R "$target/res/$name.zip")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
  fi
done
for aar in "$target"/test-aars/*.aar; do
  [ -f "$target/aars/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes" > /dev/null
done

rm -rf "$target/res/app.zip" "$target/generated-sources/r"
"$aapt2" compile --dir "$base/src/main/res" -o "$target/res/app.zip"
"$aapt2" link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
  "${links[@]}" -R "$target/res/app.zip" --java "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$target/resources.ap_"
