#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project dir: turns the AARs that
# maven-dependency-plugin copied to target/android/{main,test} into classes javac/kotlinc/Robolectric can use,
# builds R classes + a resource APK with Debian's aapt, and the engine stand-in (stubs/anvil.c, JNI) with gcc.
set -euo pipefail; shopt -s nullglob
JDK=${1:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
T=target A=target/android FW=/usr/share/android-framework-res/framework-res.apk
[ -f $FW ] && command -v aapt unzip gcc >/dev/null || { echo "needs: apt-get install -y aapt android-framework-res unzip gcc" >&2; exit 1; }
# up to date? (mvn clean, or any change to these inputs, redoes it)
[ -f $A/.done ] && [ -z "$(find pom.xml tools src/main/res src/main/AndroidManifest.xml stubs/anvil.c -newer $A/.done)" ] && exit 0
# start clean: no classes from a previous lock, no copies of AARs the lock no longer names
rm -rf $A/aar $T/generated-sources/r $T/classes $T/test-classes
keep=$(grep -o '<artifactId>[^<]*</artifactId><version>[^<]*</version><type>[^<]*' pom.xml | sed 's|<artifactId>||;s|</artifactId><version>|-|;s|</version><type>|.|')
for f in $A/main/* $A/test/*; do grep -qxF "$(basename "$f")" <<<"$keep" || rm "$f"; done
mkdir -p $A/aar $T/classes $T/test-classes $T/native $T/generated-sources/r
jarx() { unzip -qqo "$1" -d "$2"; rm -rf "$2/META-INF/versions" "$2/module-info.class"; }
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for f in $A/$scope/*.jar; do jarx "$f" $out; done
  for f in $A/$scope/*.aar; do
    d=$A/aar/$(basename "$f" .aar)
    unzip -qqo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do jarx "$j" $out; done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
done
# Debian's aapt is aapt1 with an API-29 framework-res.apk: rewrite aapt2's <id name="x"/> shorthand,
# and drop android:lStar (API 31), which androidx.core declares.
grep -rlE '<id name=|android:lStar' $A/aar/*/res | xargs -r sed -i -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' -e 's|<attr name="android:lStar"/>||g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I $FW \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $A/app.ap_
# ...and give the R field androidx.core reads for it the index of core's own lStar attr (same meaning)
find $T/generated-sources/r -name R.java | xargs sed -i 's/^\( *\)public static final int ColorStateListItem_lStar = \([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name R.java)
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o $T/native/libanvil.so stubs/anvil.c
touch $A/.done
