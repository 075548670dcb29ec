#!/bin/sh
# generate-sources, after maven-dependency-plugin copied every AAR (transitive, all scopes) to target/aar/:
# 1) AAR classes.jar + libs/*.jar -> target/classes  2) aapt: R.java for the app and every AAR package,
# resources.ap_  3) Robolectric's build-system config on the class path.
set -eu
T=target A=target/aar FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes/com/android/tools $T/generated-sources/r
for f in $A/*.aar; do unzip -qo "$f" -d "${f%.aar}"; done
for j in $A/*/classes.jar $A/*/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $A/*/AndroidManifest.xml | sort -u | paste -sd: -)
res=$(for d in $A/*/res; do if [ -d "$d" ]; then printf -- '-S %s ' "$d"; fi; done)
assets=$(for d in src/main/assets $A/*/assets; do if [ -d "$d" ]; then printf -- '-A %s ' "$d"; fi; done)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J $T/generated-sources/r -I $FW \
  -M src/main/AndroidManifest.xml -S src/main/res $res $assets -F $T/resources.ap_
cat > $T/classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.briderio.videostatusmaker
EOT
