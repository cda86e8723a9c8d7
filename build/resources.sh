#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths, and has
# Debian's aapt (v1) build R for the app, for each AAR with resources and for the project packages
# named in $1 (colon-separated), plus target/resources.ap_ and the config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
r_packages="$1"

unpack() { # $1: folder of .aar files, $2: where they unzip, $3: class output folder
  local aar name dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != $T/aars/test ] || [ ! -e $T/aars/main/"$(basename "$aar")" ] || continue
    name=$(basename "$aar" .aar)
    dir=$2/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      # aapt v1 does not read aapt2's <id name="x"/>, a format given again to a framework attribute,
      # nor an @id used above its @+id
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
        find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
    fi
    mkdir -p "$3"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$3" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
unpack $T/aars/main $T/aar $T/classes
unpack $T/aars/test $T/aar-test $T/test-classes

# API 30+ framework attributes that the AARs use and API 29's framework-res lacks
extra=$T/aapt-extra
mkdir -p $extra/res/values
cat > $extra/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $extra/res/values/attrs.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
</resources>
XML
cat > $extra/res/values/public.xml <<'XML'
<resources>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $extra/AndroidManifest.xml -S $extra/res -I $FRAMEWORK -F $extra/extra.apk

res_args=(-S src/main/res)
packages="$r_packages"
for dir in $T/aar/*/; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "${dir%/}/res")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf $T/generated-sources/aapt
mkdir -p $T/generated-sources/aapt
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FRAMEWORK -I $extra/extra.apk \
  "${res_args[@]}" --custom-package com.valdanor.tormero --extra-packages "$packages" \
  "${assets[@]}" -J $T/generated-sources/aapt -F $T/resources.ap_

config=$T/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valdanor.tormero
EOF
