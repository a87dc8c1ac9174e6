#!/bin/bash
# Unpacks the copied AARs (classes onto the class path, res/ to aapt) and runs aapt to make R
# for the app and for each AAR's package. Run by Maven (generate-sources) from the project root.
set -e
out=target
aars=$out/aar
mkdir -p $out/classes $out/generated-sources/r
res_args=()
packages=()
for aar in $aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d $aars/classes && unzip -qo "$dir/classes.jar" -d $out/classes
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $aars/test/*.aar; do
  dir=$aars/test/$(basename "$aar" .aar)
  mkdir -p "$dir" $aars/test/classes && unzip -qo "$aar" -d "$dir" && unzip -qo "$dir/classes.jar" -d $aars/test/classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -J $out/generated-sources/r \
  -F $out/resources.ap_ \
  --extra-packages "$extra"
