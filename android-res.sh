#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources, after
# dependency:copy-dependencies has copied the app's (transitive) AARs to target/aars/main and the
# test-only ones (androidx.test:monitor, ... from Robolectric) to target/aars/test.
#   usage: android-res.sh <basedir> <build dir>
# 1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes to target/classes, which Maven puts on
#    javac's, kotlin test-compile's and surefire's classpath; the app AARs' classes also go to
#    target/aar-classes, the classpath of the main Kotlin compile (kotlinc must not find library
#    classes in its own -d directory: it then can't resolve their nested classes);
# 2. aapt (v1, Debian) compiles src/main/res + every app AAR's res (and packs src/main/assets) against
#    the API-29 framework-res.apk into target/resources.ap_ (what Robolectric loads) and writes R.java for the
#    app package and for every AAR package whose R.txt is not empty (androidx.appcompat.R, ...);
# 3. writes com/android/tools/test_config.properties (Robolectric's build-system API) to the test
#    classpath.
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
work=$out/aar; gen=$out/generated-sources/r
rm -rf "$work" "$gen" "$out/aar-classes"
mkdir -p "$work" "$gen" "$out/aar-classes" "$out/classes" "$out/test-classes"
res=(); pkgs=()
for scope in main test; do
  # the main libraries' classes (unpacked once, to aar-classes) serve the tests too
  if [ $scope = test ]; then cp -a "$out/aar-classes/." "$out/classes/"; fi
  for aar in "$out/aars/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d=$work/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -q -o "$j" -d "$out/$([ $scope = main ] && echo aar-classes || echo classes)"
    done
    if [ $scope = test ]; then continue; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
  done
done
# aapt v1 can't read the aapt2-only <id name=".."/> tag, and knows the API-29 framework only:
# android:lStar (API 31, androidx.core >= 1.7) is unknown to it.
find "$work" -path '*/res/values*/*.xml' -exec sed -i \
  -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\/>/d' {} +
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I "$fw" -J "$gen" -F "$out/resources.ap_"
# ...but androidx.core's code reads R.styleable.ColorStateListItem_android_lStar: alias it to the
# index of the res-auto lStar attr (same meaning), so that the field exists.
find "$gen" -name R.java -exec sed -i \
  's/^\(\s*public static final int ColorStateListItem_\)lStar\( *= *[0-9]*;\)/&\n\1android_lStar\2/' {} +
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml")
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOP
# 4. the main Kotlin compile's sources: src/main/java and stubs/
( cd "$base" && find src/main/java stubs -name '*.kt' -o -name '*.java' 2>/dev/null | sort | sed "s|^|$base/|" ) > "$out/main-sources.txt"
