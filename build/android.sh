#!/usr/bin/env bash
# The Android part of the Maven build (generate-sources): puts the AARs' classes on the class path,
# makes R and the resource package with Debian's aapt, and tells Robolectric where they are.
# Usage: build/android.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
target=$PWD/target
aars=$target/aar

# Unpack each AAR once; its classes go into target/classes (test-only ones into target/test-classes).
mkdir -p "$target/classes" "$target/test-classes"
unpack() { # <aar> <classes folder>
  local aar=$1 out=$aars/x/$(basename "$1" .aar)
  [ -d "$out" ] && return
  mkdir -p "$out" && (cd "$out" && jar xf "$aar")
  for j in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF"
}
for aar in "$aars"/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$aars"/test/*.aar; do
  [ -f "$aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

# One aapt call: the app's R and each library's own R, and the resource package.
res=() packages=()
for aar in "$aars"/main/*.aar; do
  dir=$aars/x/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_"
bash build/check-r.sh

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF

# The stand-in native library behind jni/JniInterface (stubs/native), built for this machine when
# its source is newer.
if [ ! "$target/native/libnre.so" -nt stubs/native/jni_interface.c ]; then
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p "$target/native"
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libnre.so" stubs/native/jni_interface.c
fi
