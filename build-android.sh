#!/usr/bin/env bash
# Android build step for Maven (generate-sources): unpacks the AAR dependencies onto the class path,
# rewrites Glide 3's android.support Fragment references to androidx, runs Debian's aapt over the app's
# and the libraries' res/ (R classes and the resource apk that Robolectric loads), and makes the TLS
# stores of the stand-in API server.
# usage: build-android.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
gen=$target/generated-sources/aapt
work=$target/aar-unpacked
rm -rf "$target/classes" "$target/test-classes" "$gen" "$work"
mkdir -p "$target/classes" "$target/test-classes" "$gen" "$work" "$target/aapt"

# 1. every AAR: classes onto the class path (test-scoped ones onto the test class path), res/ for aapt
res_args=()
for aar in "$target"/aars/*/*.aar; do
  scope=$(basename "$(dirname "$aar")")
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && [ "$(stat -c %s "$jar")" -gt 22 ] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*'
  done
  if [ -d "$dir/res" ] && [ "$scope" != test ]; then
    # AAPT2-era res/ for aapt v1
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|(<attr name="android:[A-Za-z]*") format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*" (name="android:[A-Za-z]*")|<attr \1|g' \
      -e 's|"@id/|"@+id/|g' {} +
    res_args+=(-S "$dir/res")
  fi
done

# 2. Glide 3 -> androidx
java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
     --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
     "$base/tools/Jetify.java" "$target"/jetify/*.jar "$target/classes"

# the bundled database
rm -f "$base/src/main/assets/WelteLin3.sqlite"
sqlite3 "$base/src/main/assets/WelteLin3.sqlite" < "$base/src/main/db/WelteLin3.sql"

# 3. aapt: com.weltelin.R and the resource apk (assets inside it)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" -I "$framework" -J "$gen" -F "$target/aapt/resources.ap_"
sed -i 's/public static final class/public static class/' "$gen/com/weltelin/R.java"
# library R classes: each library package's R extends the app's R, whose fields it inherits
for dir in "$work"/*/; do
  [ -s "$dir/R.txt" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ "$pkg" = com.weltelin ] && continue
  out=$gen/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  { echo "package $pkg;"; echo "public final class R {"
    for t in $(cut -d' ' -f2 "$dir/R.txt" | sort -u); do
      echo "  public static final class $t extends com.weltelin.R.$t {}"
    done; echo "}"; } > "$out"
done

# 4. what Robolectric reads
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/aapt/resources.ap_
android_custom_package=com.weltelin
PROPS

# 5. TLS stores of the stand-in API server (stubs/): a self-signed certificate for every host in stubs/hosts
tls=$target/tls
if [ ! -f "$tls/truststore.p12" ]; then
  mkdir -p "$tls"
  san=$(awk '!/^#/ && NF>1 {for (i=2;i<=NF;i++) printf "dns:%s,", $i}' "$base/stubs/hosts")ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$tls/server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$tls/server.p12" -storepass changeit -file "$tls/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$tls/stub.cer" -storetype PKCS12 -keystore "$tls/truststore.p12" -storepass changeit
fi
rm -rf "$target/aars" "$target/jetify"
