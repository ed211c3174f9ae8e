#!/bin/bash
# Run by Maven at generate-sources: unpacks the support library AARs, makes R with aapt from
# src/main/res, unpacks the classes (not the res) of the Cast AARs, and builds the native stand-in
# (stubs/native) with gcc into target/native.
set -e
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/native
RES=(); PKGS=()
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -qo $a -d $d
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A $d/res)" ]; then
    RES+=(-S "$d/res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)")
  fi
done
for a in $T/aar-classes/*.aar; do  # Cast's gms and AndroidX AARs: classes only, no res
  unzip -p $a classes.jar > $T/x.jar && unzip -qo $T/x.jar -d $T/classes
done
for a in $T/aar-test/*.aar; do
  unzip -p $a classes.jar > $T/x.jar && unzip -qo $T/x.jar -d $T/test-classes
done
rm -rf $T/x.jar $T/classes/META-INF $T/test-classes/META-INF
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  ${EXTRA:+--extra-packages $EXTRA} -F $T/resources.ap_
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
JH=$(dirname $(dirname $(readlink -f $(which javac))))
for c in stubs/native/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O1 -I$JH/include -I$JH/include/linux -o $T/native/lib$(basename $c .c).so $c
done
