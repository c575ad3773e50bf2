#!/bin/bash
# Build step of the app module ($1 = its target folder):
#  1. copies src/main/java and stubs/ to $1/src, leaving out the files that build/excluded.txt names
#     (first-commit files that do not compile yet);
#  2. runs Debian's aapt on src/main/res and each AAR's res/ to make R (for com.vellelor.iReaderFree, not the
#     application id com.vellelor.iReader.dj.speed that the manifest names, and,
#     through --extra-packages, for every package whose R the code reads) and the resource file
#     that Robolectric loads (named in com/android/tools/test_config.properties).
set -e
t="$1"; root="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$t/src" "$t/generated-sources/r"; mkdir -p "$t/src" "$t/generated-sources/r" "$t/test-config/com/android/tools"
grep -v '^\s*#' "$root/build/excluded.txt" | sed '/^\s*$/d; s#^#/#' > "$t/excluded.list" || true
(cd "$root/src/main/java" && rsync -a --exclude-from="$t/excluded.list" ./ "$t/src/")
[ -d "$root/stubs" ] && rsync -a --exclude-from="$t/excluded.list" --include='*/' --include='*.java' --include='*.kt' --exclude='*' "$root/stubs/" "$t/src/"
aars="$root/aars/target/aar"
res=(); pkgs="com.ap.android.trunk.sdk:com.evrovan.feedads:com.zaltelio.core:com.qq.e:cn.jy.ad.sdk:com.kwad.sdk:com.zalroro.ad.yzz:com.vellelor.iReader.dj.speed:com.torbedor.app.net:com.alimm.tanx.ui:com.meishu.sdk:com.huawei.updatesdk:com.ad.ms:com.torbedor.app"
for d in "$aars"/*; do
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors --custom-package com.vellelor.iReaderFree \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$root/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.vellelor.iReaderFree
PROPS
