#!/bin/bash
# Unpacks each AAR, puts its classes into target/classes, and generates R.java for the app and
# every AAR together with the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}
res=(); pkgs=()
mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  [ -f "$d/classes.jar" ] && (cd $T/classes && jar xf "$d/classes.jar")
  if [ -d "$d/res" ]; then
    # aapt reads ids only in their long form.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    # aapt1 also takes no format on a platform attribute, nor a forward @id reference in a layout.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $T/classes/META-INF
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "com.elmemex.base:com.elmemex.ad:${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# Robolectric reads assets from the resource APK; aapt -A rejects the file name 示例音频.wav.
(cd src/main && jar uf $T/resources.ap_ assets)
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.galvania.tecordtotext
P
