#!/usr/bin/env bash
# Does for Maven what the Android Gradle plugin would: run from the project dir by exec-maven-plugin
# (generate-sources), after maven-dependency-plugin copied the AARs to target/android/aar-{main,all}.
#  1. classes.jar (+ libs/*.jar) of each AAR -> target/classes (compile scope) or target/test-classes (test only)
#  2. all AAR res/ + src/main/res -> one resource table, target/android/resources.ap_ (aapt2, API 29 framework)
#  3. R.java for every library with a non-empty R.txt, same ids (aapt2 --extra-packages); the app's own
#     R.java is the committed one, so its ids are kept (--stable-ids) and the generated copy dropped
#  4. target/test-classes/com/android/tools/test_config.properties, which Robolectric reads: it takes the
#     package, activities and resources from the manifest compiled into resources.ap_
# Needs: apt-get install aapt android-framework-res unzip   (aapt brings both aapt and aapt2)
set -euo pipefail
A=target/android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=target/generated-sources/android-r
MANIFEST=src/main/AndroidManifest.xml
for tool in aapt aapt2 unzip; do command -v $tool >/dev/null || { echo "android-res.sh: $tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }; done
[ -f $FRAMEWORK ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf $A/x $A/flat $A/shim $GEN
mkdir -p $A/x $A/flat $A/shim/res/values $GEN target/classes target/test-classes/com/android/tools

# 1. unpack the AARs
links=() packages=()
for aar in $A/aar-all/*.aar; do
  name=$(basename "$aar" .aar); dir=$A/x/$name
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$A/aar-main/$name.aar" ]; then out=target/classes; else out=target/test-classes; fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
    aapt2 compile --dir "$dir/res" -o "$A/flat/$name.zip"
    links+=(-R "$A/flat/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then   # the library's code reads its own R class: generate one for its package
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# 2. androidx.core declares <attr name="android:lStar"/> and the manifest uses android:dataExtractionRules
#    (both API 31), absent from the API 29 framework-res.apk: add them from a stand-in for package
#    "android" (aapt v1 -x builds package id 0x01), at the ids android.R.attr gives them
cat > $A/shim/AndroidManifest.xml <<'EOF'
<manifest package="android"/>
EOF
cat > $A/shim/res/values/values.xml <<'EOF'
<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/>
<attr name="dataExtractionRules" format="reference"/><public type="attr" name="dataExtractionRules" id="0x0101063e"/></resources>
EOF
aapt package -f -x -M $A/shim/AndroidManifest.xml -S $A/shim/res -F $A/shim/lstar.apk

# 3. the test manifest: the app's, plus the activity createComposeRule() launches (in a Gradle build
#    ui-test-manifest's manifest would be merged in); then link: libraries as overlays, the app's own
#    resources last so they win
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true"/>\n    </application>#' \
  $MANIFEST > $A/AndroidManifest.xml
app_package=$(grep -o 'package="[^"]*"' $MANIFEST | head -1 | cut -d'"' -f2)
app_r=src/main/java/${app_package//.//}/R.java
# "public static int NAME = 0x...;" inside "class TYPE" -> "PACKAGE:TYPE/NAME = 0x..."
awk -v pkg="$app_package" '/static final class/ { type = $5 } /public static int/ { sub(";", "", $6); print pkg ":" type "/" $4 " = " $6 }' \
  $app_r > $A/stable-ids.txt
aapt2 compile --dir src/main/res -o $A/flat/app.zip
aapt2 link -o $A/resources.ap_ -I $FRAMEWORK -I $A/shim/lstar.apk --manifest $A/AndroidManifest.xml \
  --auto-add-overlay "${links[@]}" -R $A/flat/app.zip --stable-ids $A/stable-ids.txt \
  --java $GEN --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm $GEN/${app_package//.//}/R.java

# 4. tell Robolectric where the manifest and the compiled resources are
cat > target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$A/AndroidManifest.xml
android_resource_apk=$PWD/$A/resources.ap_
android_custom_package=$app_package
EOF
echo "android-res.sh: $(ls $A/aar-all | wc -l) AARs, R classes for $app_package and ${#packages[@]} libraries"
