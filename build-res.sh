#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res/ to aapt) and generates R with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r
S=""; P=""
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n; mkdir -p $d
  unzip -q -o "$a" -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); P="$P:$p"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $S \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
