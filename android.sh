#!/bin/sh
# Android glue, run by Maven (generate-sources) from the project dir; $1 = JDK home.
# Unpacks the AARs, makes R and the resources apk with aapt, builds the native stand-in.
set -e
JDK=${1:-$JAVA_HOME} T=target S= P=
mkdir -p $T/classes $T/r $T/native
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -q $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/r --extra-packages ${P#:} -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
gcc -shared -fPIC -O2 -I$JDK/include -I$JDK/include/linux -o $T/native/lib3cid-sdk.so stubs/native/signin_service.c
