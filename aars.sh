#!/usr/bin/env bash
# Unpacks the AARs that the pom copied into target/aar (their classes into target/classes, or
# target/test-classes for test ones), then has aapt make R for the app and each library and the
# resource package that Robolectric reads. Run by the pom from target/:
#   aars.sh BASEDIR FRAMEWORK_RES R_DIR
set -e
base=$1 framework=$2 rdir=$3
res=() packages=()
for kind in main test; do
  out=classes; [ $kind = test ] && out=test-classes
  mkdir -p $out
  for aar in aar/$kind/*.aar; do
    [ -e "$aar" ] && [ ! -e "aar/main/${aar##*/}" -o $kind = main ] || continue
    dir=aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ $kind = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
mkdir -p "$rdir" assets
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" -S "$base/src/main/res" "${res[@]}" -A assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$rdir" -F resources.ap_
