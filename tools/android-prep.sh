#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin has copied
# every AAR into target/aars/{main,test}/ (each is unzipped here into target/aars/*/<name>/).
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test),
#     since Maven puts no AAR on a classpath but always puts the output directories there;
#  2. runs aapt over the app's res/ and every library's res/ -> R.java for the app package, a compact R.java
#     for every library package, and target/android/resources.ap_ (binary resources for Robolectric);
#  3. writes com/android/tools/test_config.properties for Robolectric;
# usage: android-prep.sh <basedir> <build-dir> <app-package>
set -euo pipefail
BASE=$1; T=$2; PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }


# 1. classes
unpack_classes() {  # <dir with *.aar, copied there by maven-dependency-plugin> <dest>
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d="${a%.aar}"
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$a" -d "$d"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack_classes "$T/aars/main" "$T/classes"
[ -d "$T/aars/test" ] && unpack_classes "$T/aars/test" "$T/test-classes"

# 2. resources: one aapt run over the app's res/ and every library's res/ (aapt: leftmost -S wins; the
#    libraries come in file-name order, not Gradle's dependency order: matters only if two define the same name).
#    aapt writes R.java for the app package only; each library gets a compact R class with just the symbols
#    of its own R.txt, valued from the final table (what the Android Gradle plugin does), instead of
#    --extra-packages, which writes the full R (with javadoc) once per library: 50 files, 62 MB of source.
RES_ARGS=(-S "$BASE/src/main/res")
declare -A LIB_RTXT=()
for a in "$T"/aars/main/*.aar; do
  d="${a%.aar}"
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ] && [ -s "$d/R.txt" ]; then LIB_RTXT[$p]="${LIB_RTXT[$p]:-} $d/R.txt"; fi
done
GEN="$T/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN" "$T/android"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  --output-text-symbols "$T/android" \
  -F "$T/android/resources.ap_"
cp "$BASE/src/main/AndroidManifest.xml" "$T/android/AndroidManifest.xml"

gen_lib_r() {  # <final R.txt> <package> <lib R.txt>...
  local final=$1 pkg=$2; shift 2
  local dir="$GEN/${pkg//.//}"
  mkdir -p "$dir"
  cat "$@" | awk -v pkg="$pkg" '
    FNR == NR { line[$2 " " $3] = $0; next }
    {
      k = $2 " " $3
      if (!(k in line) || (k in seen)) next
      seen[k] = 1
      v = line[k]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      if (!($2 in body)) types[++nt] = $2
      body[$2] = body[$2] "    public static final " $1 " " $3 " = " v ";\n"
    }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= nt; i++) printf "  public static final class %s {\n%s  }\n", types[i], body[types[i]]
      print "}"
    }' "$final" - > "$dir/R.java"
}
for p in "${!LIB_RTXT[@]}"; do
  # shellcheck disable=SC2086
  gen_lib_r "$T/android/R.txt" "$p" ${LIB_RTXT[$p]}
done

# 3. Robolectric build-system API
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/android/AndroidManifest.xml
android_resource_apk=$T/android/resources.ap_
android_custom_package=$PKG
PROPS

