#!/usr/bin/env bash
# Run by Maven before compiling: puts the classes of the AARs that Maven copied to
# target/aars (target/test-aars for the tests) on the classpath, then builds the resources
# with Debian's aapt: the resources apk and the libraries' R classes, and tells Robolectric
# where to find them.
set -euo pipefail
gen=target/generated-sources/aapt
mkdir -p target/aar target/classes target/test-classes/com/android/tools $gen
unpack() { # aar, classes folder; leaves the AAR unpacked in $dir
  dir=target/aar/$(basename $1 .aar)
  unzip -qo $1 -d $dir
  if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d $2; fi
}
for aar in target/test-aars/*.aar; do unpack $aar target/test-classes; done
res=()
packages=()
for aar in target/aars/*.aar; do
  unpack $aar target/classes
  if [ -d $dir/res ]; then
    # aapt 1 knows <id name="..."/> only in its form <item type="id" name="..."/>.
    sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' $dir/res/values/*.xml
    res+=(-S $dir/res)
    packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml))
  fi
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $gen -F target/resources.ap_
# The app's own R class is committed.
rm $gen/com/ym/app/R.java
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=target/resources.ap_
android_custom_package=com.ym.app
END
