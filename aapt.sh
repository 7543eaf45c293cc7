#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and compiles src/main/res
# with their resources into target/resources.ap_ and R.java (one resource set, three R packages).
set -e
T=target; mkdir -p $T/generated-sources/r $T/classes
S=""; P="com.calnelio.base:com.norradex.video.lib"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  [ -d $d/res ] && S="$S -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && P="$P:$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" \
  -J $T/generated-sources/r -F $T/resources.ap_
