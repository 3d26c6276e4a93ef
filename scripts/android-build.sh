#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs (classes onto the class paths,
# res for aapt), one aapt run that writes R for the app and every library and the resource APK,
# and the shop stand-in's TLS key, trusted by the tests' JVM (surefire's argLine).
# Arguments: build dir, framework-res.apk, keystore path, keystore password.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$1 framework=$2 keystore=$3 storepass=$4
mkdir -p "$out/classes" "$out/test-classes" "$out/aar" "$out/generated-sources/r"
res=() packages=()
for aar in "$out"/aars/main/*.aar "$out"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    case $aar in
        */main/*) classes=$out/classes ;;
        *) [ -f "$out/aars/main/$name.aar" ] && continue; classes=$out/test-classes ;;
    esac
    dir=$out/aar/$name
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
done
for dir in "$out"/aar/*/; do
    [ -f "$out/aars/main/$(basename "$dir").aar" ] || continue
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$out/generated-sources/r" -F "$out/resources.ap_"
[ -f "$keystore" ] || keytool -genkeypair -alias shop -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=u.shopmobile.example -ext SAN=dns:u.shopmobile.example,dns:m.shop.example,dns:localhost \
    -storetype PKCS12 -keystore "$keystore" -storepass "$storepass" -keypass "$storepass"
