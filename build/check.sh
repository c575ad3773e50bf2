#!/bin/bash
# A quick look at the compile errors, with javac alone (Kotlin files are not compiled):
#   build/check.sh DIR          the Java files that the build takes
#   build/check.sh DIR --all    every Java file, build/excluded.txt's too: their errors name the
#                               classes and members still missing
# DIR is a work folder of the caller's own. Errors go to DIR/errors.txt; the errors per file are
# counted in DIR/counts.txt.
set -e
t="$1"; root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$t"
[ -s "$t/cp.txt" ] || (cd "$root/app" && mvn -q -o -B dependency:build-classpath -Dmdep.outputFile="$t/cp.txt" >/dev/null)
bash "$root/build/prepare.sh" "$t" >/dev/null 2>&1 || bash "$root/build/prepare.sh" "$t"
if [ "$2" = "--all" ]; then
  (cd "$root/src/main/java" && rsync -a --include='*/' --include='*.java' --exclude='*' ./ "$t/src/")
  (cd "$root/stubs" && rsync -a --include='*/' --include='*.java' --exclude='*' ./ "$t/src/")
fi
rm -rf "$t/classes"; mkdir -p "$t/classes"
find "$t/src" "$t/generated-sources/r" -name '*.java' > "$t/files.txt"
javac -nowarn -Xmaxerrs 1000000 -proc:none -encoding UTF-8 -d "$t/classes" -cp "$(cat "$t/cp.txt")" @"$t/files.txt" 2> "$t/errors.txt" || true
sed -i "s#^$t/src/##" "$t/errors.txt"
grep -oE '^[^ :]+\.java:[0-9]+: error' "$t/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -rn > "$t/counts.txt" || true
echo "$(grep -c ': error' "$t/errors.txt" || true) errors in $(wc -l < "$t/counts.txt") files (DIR/errors.txt, DIR/counts.txt)"
