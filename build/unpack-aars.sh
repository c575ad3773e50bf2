#!/bin/bash
# Unpacks each AAR copied to $1/aar-files into $1/aar/NAME, and its classes into $1/classes.
set -e
t="$1"
rm -rf "$t/aar"; mkdir -p "$t/aar" "$t/classes"
for f in "$t"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  mkdir -p "$t/aar/$n"
  unzip -qo "$f" -d "$t/aar/$n"
  for j in "$t/aar/$n/classes.jar" "$t/aar/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF'
  done
done
python3 "$(dirname "$0")/dedupe-attrs.py" "$t/aar"
exit 0
