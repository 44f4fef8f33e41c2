#!/usr/bin/env bash
# generate-sources: unzips the aars that maven-dependency-plugin listed in target/aars.txt,
# runs aapt for R and the resources apk, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/tls
res=() ; pkgs=()
IFS=: read -r -a aars < $T/aars.txt || true          # build-classpath writes no trailing newline
for a in "${aars[@]}"; do
  d=$T/aars/$(basename "$a" .aar)/
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$a" -d "$d"; }
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ]; then res+=(-S "${d}res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml 2>/dev/null | head -1 || true)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "com.brivonex.topon:com.brivonex.identity${pkgs[*]:+:${pkgs[*]}}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FW" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.brivonex.cpaqmxxxzqb
P
# self-signed certificate for the game-server stand-in, and the trust store the JVM is given
if [ ! -f $T/tls/server.p12 ]; then
  keytool -genkeypair -alias srv -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.game-service.example \
    -ext SAN=dns:www.game-service.example,dns:www.gameportal.example,dns:localhost,ip:127.0.0.1 \
    -keystore $T/tls/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit -noprompt 2>/dev/null
  keytool -exportcert -alias srv -keystore $T/tls/server.p12 -storepass changeit -file $T/tls/server.cer 2>/dev/null
  keytool -importcert -alias srv -file $T/tls/server.cer -keystore $T/tls/trust.p12 -storetype PKCS12 -storepass changeit -noprompt 2>/dev/null
fi
