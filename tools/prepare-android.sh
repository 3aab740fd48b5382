#!/bin/bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put
# under target/aars, puts their classes on the class paths and links the app's resources with theirs
# through Debian's aapt, generating R for the app's packages and for every AAR's package.
set -euo pipefail
T="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGES="com.syvolin.wscamera:com.syvolin:com.welvevia.kuaiqu.ui:com.dordenor.douka"
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aar" "$T/generated-sources/r"
RES_ARGS=()
PACKAGES="$APP_PACKAGES"
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  dest="$T/aar/$name"
  if [ ! -d "$dest" ]; then
    mkdir -p "$dest" && unzip -q -o "$aar" -d "$dest"
    # aapt v1 knows no <id name="x"/>, which aapt2 accepts
    find "$dest/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' {} + 2>/dev/null || true
  fi
  if [ -f "$T/aars/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-aar-classes"; fi
  for jar in "$dest"/classes.jar "$dest"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -n "$jar" -d "$out" -x 'META-INF/*'
  done
  if [ -f "$T/aars/main/$name.aar" ]; then
    [ -d "$dest/res" ] && RES_ARGS+=(-S "$dest/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dest/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
  fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$PACKAGES" \
  -F "$T/resources.ap_"
