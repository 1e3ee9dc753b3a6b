#!/bin/sh
# Builds the C stand-ins for the app's missing native libraries (dordanor, opencv_java4,
# c++_shared, jpeg-turbo) into OUT_DIR, for java.library.path. Needs gcc and libturbojpeg0-dev.
# Usage: build.sh OUT_DIR JAVA_HOME
set -e
out=$1
jdk=$2
here=$(dirname "$0")
mkdir -p "$out"
cc() { name=$1; shift; gcc -O2 -Wall -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$out/lib$name.so" "$@"; }
cc dordanor "$here/dordanor.c" "$here/coloradjuster.c" -lm -lpthread
cc opencv_java4 "$here/opencv.c" -lm
cc c++_shared "$here/cxx.c"
cc jpeg-turbo "$here/turbojpeg.c" -lturbojpeg
