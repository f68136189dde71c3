#!/bin/bash
# Builds the JNI glue of Mpg123Decoder (src/main/jni) against libmpg123 into OUTDIR/libmpg123decoder.so.
# Usage: native.sh OUTDIR
set -euo pipefail
out="${1:?usage: native.sh OUTDIR}"
root="$(cd "$(dirname "$0")/.." && pwd)"
jdk="$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" \
	"$root/src/main/jni/mpg123_jni.c" -o "$out/libmpg123decoder.so" -lmpg123
