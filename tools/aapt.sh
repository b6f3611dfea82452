#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (paths in target/aar/{main,test}.txt), puts their classes on the
# class path (target/classes, or target/test-classes for test-only ones) and runs Debian's aapt over the
# app's res/ and theirs, making R (package com.ibm.security.identify) and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar/x $T/classes $T/test-classes $T/aapt/gen
res=() pkgs=()
unpack() { # $1 = aar, $2 = classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar/x/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
    if [ -d "$dir/res" ] && [ "$2" = "$T/classes" ]; then res+=(-S "$dir/res"); fi
    local p
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$2" = "$T/classes" ] && pkgs+=("$p")
    return 0
}
tr ':' '\n' < $T/aar/main.txt | grep '\.aar$' > $T/aar/main.list || true
tr ':' '\n' < $T/aar/test.txt | grep '\.aar$' | grep -vxF -f $T/aar/main.list > $T/aar/test.list || true
while read -r a; do unpack "$a" $T/classes; done < $T/aar/main.list
while read -r a; do unpack "$a" $T/test-classes; done < $T/aar/test.list
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/aapt/gen --output-text-symbols $T/aapt -F $T/aapt/resources.ap_ \
    --extra-packages "$extra"
