#!/bin/bash
# Unpacks the support libraries' AARs (classes into target/classes, res for aapt), then has aapt make R and the resource table.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/generated-sources/r $T/classes
res=() pkgs=(com.tj.cn.commonutils)
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d
  unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
unzip -p $T/test-aar/monitor-*.aar classes.jar > $T/test-aar/monitor.jar
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  --extra-packages $extra -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
