#!/usr/bin/env bash
# Brings the AARs that Maven copied to target/aar into the build: their classes into target/classes,
# their resources into aapt, which makes every R (the app's, its libraries', the AARs' own) and the
# resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "../$(basename "$aar")")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd $t/classes && jar xf "../../$j")
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf $t/classes/META-INF
[ -d src/main/assets ] && res+=(-A src/main/assets)
pkgs+=(com.jalmelio.photopickerlib com.jalmelio.downloader com.jalmelio.sdk.update com.jalmelio.sdk.statistics)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
# The downloader's binder interfaces (IService, Callback) from their .aidl files, by Debian's aidl,
# into the generated folder that the build already compiles.
aidl --lang=java -Isrc/main/aidl -o$t/generated-sources/r $(find src/main/aidl -name '*.aidl' ! -name FileEntity.aidl)
