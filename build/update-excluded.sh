#!/bin/bash
# Rewrites build/excluded.txt: finds, by repeated compiling, the largest set of source files under
# src/main/java that compiles (with stubs/ and R), and lists the first-commit files outside it.
# New files that fail are printed (they are to be mended, not left out). Kotlin goes through the
# Kotlin compiler that Maven fetched, Java through javac.  Usage: build/update-excluded.sh DIR
set -e
t="$1"; root="$(cd "$(dirname "$0")/.." && pwd)"; m2="$HOME/.m2/repository"
kv=2.2.10
kc="$m2/org/jetbrains/kotlin/kotlin-compiler-embeddable/$kv/kotlin-compiler-embeddable-$kv.jar:$m2/org/jetbrains/kotlin/kotlin-stdlib/$kv/kotlin-stdlib-$kv.jar:$m2/org/jetbrains/kotlin/kotlin-script-runtime/$kv/kotlin-script-runtime-$kv.jar:$m2/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$m2/org/jetbrains/kotlin/kotlin-daemon-embeddable/$kv/kotlin-daemon-embeddable-$kv.jar:$m2/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar:$m2/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$m2/org/jetbrains/annotations/13.0/annotations-13.0.jar"
mkdir -p "$t"
[ -s "$t/cp.txt" ] || (cd "$root/app" && mvn -q -o -B dependency:build-classpath -Dmdep.outputFile="$t/cp.txt" >/dev/null)
: > "$root/build/excluded.txt.tmp"; cp "$root/build/excluded.txt" "$t/excluded.old"
echo "#" > "$root/build/excluded.txt"
bash "$root/build/prepare.sh" "$t" >/dev/null 2>&1 || { cp "$t/excluded.old" "$root/build/excluded.txt"; bash "$root/build/prepare.sh" "$t"; exit 1; }
cp "$t/excluded.old" "$root/build/excluded.txt"; rm -f "$root/build/excluded.txt.tmp"
cd "$t/src"
find . -name '*.java' -o -name '*.kt' | sed 's#^\./##' | sort > "$t/in.txt"
for i in $(seq 1 60); do
  rm -rf "$t/kout" "$t/jout"; mkdir -p "$t/kout" "$t/jout"
  grep '\.kt$' "$t/in.txt" > "$t/kt.txt" || true
  grep '\.java$' "$t/in.txt" > "$t/java.txt" || true
  : > "$t/kerr.txt"; : > "$t/jerr.txt"
  if [ -s "$t/kt.txt" ]; then
    java -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -nowarn -jvm-target 17 -Xnullability-annotations=@android.support.annotation:warn -Xnullability-annotations=@android.annotation:warn \
      -cp "$(cat "$t/cp.txt")" -d "$t/kout" $(cat "$t/kt.txt") $(cat "$t/java.txt") "$t/generated-sources/r" > "$t/kerr.txt" 2>&1 || true
  fi
  # Kotlin first: while it fails it writes no classes, so Java is judged only once Kotlin compiles
  bad=$(grep -oE '^[^ :]+\.kt:[0-9]+:[0-9]+: error' "$t/kerr.txt" | cut -d: -f1 | sed "s#^$t/src/##" | grep -v '^/' | sort -u)
  # a Kotlin run that failed without naming a file leaves every Kotlin file out
  if [ -z "$bad" ] && grep -q 'error:' "$t/kerr.txt"; then bad=$(cat "$t/kt.txt"); fi
  if [ -z "$bad" ]; then
    javac -nowarn -Xmaxerrs 1000000 -proc:none -encoding UTF-8 -d "$t/jout" -cp "$(cat "$t/cp.txt"):$t/kout" \
      @"$t/java.txt" $(find "$t/generated-sources/r" -name '*.java') 2> "$t/jerr.txt" || true
    bad=$(grep -oE '^[^ :]+\.java:[0-9]+: error' "$t/jerr.txt" | cut -d: -f1 | sed "s#^$t/src/##" | grep -v '^/' | sort -u)
  fi
  [ "$i" = 1 ] && cp "$t/kerr.txt" "$t/kerr1.txt"
  echo "pass $i: $(wc -l < "$t/in.txt") files, $(echo "$bad" | grep -c .) failing"
  [ -z "$bad" ] && break
  comm -23 "$t/in.txt" <(echo "$bad") > "$t/in2.txt"; mv "$t/in2.txt" "$t/in.txt"
done
cd "$root/src/main/java"
first=$(git -C "$root" ls-tree -r --name-only "$(git -C "$root" rev-list --max-parents=0 HEAD)" src/main/java | sed 's#^src/main/java/##' | sort)
all=$( (find . -name "*.java" -o -name "*.kt"; cd "$root/stubs" && find . -name "*.java" -o -name "*.kt") | sed "s#^\./##" | sort -u)
out=$(comm -23 <(echo "$all") "$t/in.txt")
{ grep "^#" "$t/excluded.old"; comm -12 <(echo "$out") <(echo "$first"); } > "$root/build/excluded.txt"
newbad=$(comm -23 <(echo "$out") <(echo "$first"))
comm -23 <(echo "$out") <(echo "$first") >> "$root/build/excluded.txt"
echo "left out: $(grep -vc "^#" "$root/build/excluded.txt") files; new files that fail (mend them): $(echo "$newbad" | grep -c .)"
echo "$newbad" | sed '/^$/d;s/^/  /'
