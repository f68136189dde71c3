#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class path, writes
# their R classes from R.txt, compiles src/main/res with Debian's aapt into the resource apk that
# Robolectric reads (and R.java), and builds the JNI library of Mpg123Decoder for this machine.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/generated-sources/libr $T/native
for aar in $T/aars/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir"
		(cd "$dir" && jar xf "../../../$aar" classes.jar R.txt AndroidManifest.xml 2>/dev/null || true)
		if [ -f "$dir/classes.jar" ]; then (cd $T/classes && jar xf "../../$dir/classes.jar"); fi
	fi
done
python3 build/library_r.py $T/aar $T/generated-sources/libr
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J $T/generated-sources/r -F $T/resources.ap_
bash build/native.sh $T/native
bash stubs/content/make-content.sh
