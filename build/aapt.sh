#!/bin/sh
# Makes R (and the resource table Robolectric reads) with Debian's aapt from src/main/res and the AARs' res.
set -e
base="$1"; target="$2"; aar="$target/aar"
cd "$aar"
for a in *.aar; do [ -d "${a%.aar}" ] || unzip -qo "$a" -d "${a%.aar}"; done
res=""; pkgs=""
for d in */; do
  d="${d%/}"
  if [ -d "$d/res" ]; then
    res="$res -S $aar/$d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs="${pkgs:+$pkgs:}$p"
  fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -A "$base/src/main/assets" -F "$target/resources.ap_" --extra-packages "$pkgs"
