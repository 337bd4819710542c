#!/usr/bin/env bash
# Run by maven-antrun-plugin at generate-sources, after dependency:copy-dependencies
# (includeTypes=aar) has put every AAR into target/aar-files/.
# 1. unpacks each AAR to target/aars/<name>/ and its classes.jar (+ libs/*.jar) into
#    target/classes, which javac, kotlinc and surefire all have on their class path
# 2. links src/main/res + the res/ of every AAR with Debian's aapt (v1):
#  - R.java for the app package and, via --extra-packages, for every AAR package
#    (library bytecode reads its own <pkg>.R fields at run time; AARs ship no R.class)
#  - a binary resource apk that Robolectric loads in its default (binary) resources mode
#  - com/android/tools/test_config.properties on the test class path pointing at it
# 3. compiles the R.java files into target/classes
# usage: android-prepare.sh BASEDIR BUILD_DIR APP_PACKAGE [JDK_HOME] [MORE_APP_PACKAGES, colon-separated]
set -euo pipefail
base=$1; build=$2; pkg=$3; jdk=${4:-${JAVA_HOME:-}}; more=${5:-}
aars=$build/aars
gen=$build/generated-sources/r
out=$build/android
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

# target/classes and target/test-classes are rebuilt from scratch on every build: javac
# inlines the final R.id/R.layout constants, and maven-compiler-plugin does not see an
# R change as a reason to recompile, so old class files would keep stale resource ids
rm -rf "$gen" "$out" "$aars" "$build/classes" "$build/test-classes"
mkdir -p "$gen" "$out" "$aars" "$build/classes"

unz() { # unz ZIP DESTDIR
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (mkdir -p "$2" && cd "$2" && jar xf "$1"); fi
}
shopt -s nullglob
for f in "$build"/aar-files/*.aar; do
  d=$aars/$(basename "$f" .aar)
  unz "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unz "$j" "$build/classes"; fi
  done
done

resdirs=()
if [ -d "$base/src/main/res" ]; then resdirs+=(-S "$base/src/main/res"); fi
declare -A seen=()
extra=()
# the app's other package names (its older parts) get the same R
if [ -n "$more" ]; then IFS=: read -ra m <<< "$more"; for p in "${m[@]}"; do seen[$p]=1; extra+=("$p"); done; fi
for d in "$aars"/*/; do
  d=${d%/}
  m=$d/AndroidManifest.xml
  [ -f "$m" ] || continue
  p=$(tr '\n' ' ' < "$m" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    resdirs+=(-S "$d/res")
  fi
  # a package needs an R class when its AAR has resources or an R.txt naming symbols
  if [ -n "$p" ] && [ "$p" != "$pkg" ] && [ -z "${seen[$p]:-}" ] \
     && { [ -s "$d/R.txt" ] || [ -d "$d/res" ]; }; then
    seen[$p]=1; extra+=("$p")
  fi
done

# aapt v1 / API-29 framework vs. newer AAR resources: see tools/aapt-compat.pl
aapt dump resources "$framework" \
  | sed -n 's#.*spec resource 0x[0-9a-f]* android:attr/\([^:]*\):.*#\1#p' > "$out/framework-attrs.txt"
perl "$base/tools/aapt-compat.pl" "$out/framework-attrs.txt" "$aars"/*/res

# assets: every AAR's assets/, then src/main/assets (the app wins), merged into one dir
mkdir -p "$out/assets"
for a in "$aars"/*/assets "$base/src/main/assets"; do
  if [ -d "$a" ]; then cp -R "$a/." "$out/assets/"; fi
done
assets=()
if [ -n "$(ls -A "$out/assets")" ]; then assets+=(-A "$out/assets"); fi

cp "$base/src/main/AndroidManifest.xml" "$out/AndroidManifest.xml"

extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$out/AndroidManifest.xml" \
  -I "$framework" \
  "${resdirs[@]}" "${assets[@]}" \
  -J "$gen" "${extra_arg[@]}" \
  -F "$out/resources.ap_"

# R classes are compiled here, straight into target/classes: kotlinc and javac then read
# them as classes (javac still inlines the app's final R constants) and need not parse
# ~1.4 MB of R.java per library package
# (javadoc stripped first: 4-5x smaller, javac ~30% faster)
perl -0pi -e 's{[ \t]*/\*\*.*?\*/\n}{}gs' $(find "$gen" -name R.java)
javac_bin=javac
if [ -n "$jdk" ] && [ -x "$jdk/bin/javac" ]; then javac_bin=$jdk/bin/javac; fi
"$javac_bin" -nowarn -encoding UTF-8 --release 17 -d "$build/classes" $(find "$gen" -name R.java)

cfg=$build/test-classes/com/android/tools
mkdir -p "$cfg"
{
  echo "android_merged_manifest=$out/AndroidManifest.xml"
  echo "android_resource_apk=$out/resources.ap_"
  echo "android_custom_package=$pkg"
} > "$cfg/test_config.properties"
echo "aapt: R for $pkg + ${#extra[@]} library packages; $(( ${#resdirs[@]} / 2 )) res dirs -> $out/resources.ap_"
