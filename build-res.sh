#!/bin/sh
# Unpacks the AndroidX AARs (classes into target/classes) and runs Debian's aapt once over the
# app's and the AARs' resources: it writes R for each package and target/aapt/resources.ap_.
set -e
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/aapt $T/aapt
res=""; pkgs=""
for a in $T/aar-main/*.aar; do
  d=$T/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
for a in $T/aar-test/*.aar; do
  unzip -p $a classes.jar > $T/aar/test.jar && unzip -qo $T/aar/test.jar -d $T/test-classes
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -I "$1" \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/aapt -F $T/aapt/resources.ap_
