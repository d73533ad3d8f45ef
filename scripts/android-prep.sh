#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that Maven resolved (their classes
# onto the class path, their resources for aapt), links the app's resources with Debian's aapt
# into target/resources.ap_ and R classes for the libraries, and tells Robolectric where they are.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
gen=$t/generated-sources/aapt
rm -rf "$t/aar" "$gen"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$gen"
main=$(tr ':' '\n' < "$t/aars-main.txt")
ress=(); pkgs=()
for aar in $(tr ':' '\n' < "$t/aars-all.txt"); do
  d=$t/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if grep -qxF "$aar" <<< "$main"; then out=$t/classes; else out=$t/test-classes; fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  rm -f "$out"/META-INF/MANIFEST.MF "$out"/META-INF/*.SF "$out"/META-INF/*.RSA "$out"/META-INF/*.DSA
  if [ "$out" = "$t/classes" ] && [ -d "$d/res" ]; then
    # Library resources are written for aapt2; these three rewrites let aapt link them.
    find "$d/res" -name '*.xml' -exec perl -pi -e \
      's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    ress+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # androidx.recyclerview's R is kept by hand in src/main/java.
    [ "$pkg" = androidx.recyclerview ] || pkgs+=("$pkg")
  fi
done
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${ress[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# The app's own R.java is kept by hand in src/main/java, with the ids that res/values/public.xml pins.
rm -f "$gen/com/pellavio/app/R.java"
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.pellavio.app
PROPS
