#!/usr/bin/env bash
# Makes Maven's AAR dependencies usable for a Kotlin/Robolectric build:
#  1. unpacks every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#  2. puts each AAR's classes.jar (and libs/*.jar) on the class path by extracting it into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  3. patches AAR resources that aapt v1 rejects, then runs Debian's aapt (v1) on src/main/res +
#     every AAR's res/ against Debian's framework-res.apk (API 29): the app's R.java (all ids) and a
#     binary resource apk; every library package (androidx.appcompat, com.google.android.material,
#     ...) gets a small R.java whose inner classes extend the app's, so both see the same ids
#  4. writes com/android/tools/test_config.properties so Robolectric loads that apk
#
# usage: android-prepare.sh <basedir> <builddir> <app-package> <aapt> <framework-res.apk> [<own package sharing R>]
set -euo pipefail
basedir=$1 build=$2 pkg=$3 aapt=$4 framework=$5

for tool in "$aapt" unzip perl; do
  command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "android-prepare: $framework missing (apt-get install android-framework-res)" >&2; exit 1; }

fix_res() {  # make AGP-built library resources acceptable to aapt v1
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
  # aapt v1 resolves @id/x only after a @+id/x was seen: let every reference declare it
  find "$1/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() {  # $1 = dir holding *.aar, $2 = class output dir
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"
      unzip -q -o "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
      done
      fix_res "$dir"
      touch "$dir"
    fi
  done
}
unpack "$build/aar/main" "$build/classes"
unpack "$build/aar/test" "$build/test-classes"

gen=$build/generated-sources/aapt
out=$build/android
manifest=$basedir/src/main/AndroidManifest.xml
rm -rf "$gen" && mkdir -p "$gen" "$out"

res_args=(-S "$basedir/src/main/res")   # first -S wins on conflicts: app before libraries
extra=(${6:-})
for dir in "$build"/aar/main/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  # a library's code reads its own R class when its R.txt lists symbols
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && [ "$p" != "$pkg" ] && extra+=("$p")
  fi
done

asset_args=()
[ -d "$basedir/src/main/assets" ] && asset_args=(-A "$basedir/src/main/assets")

"$aapt" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  -F "$out/resources.ap_"

# The app's R.java holds every resource id (app + libraries). Drop its javadoc and make its
# inner classes extendable; each library package gets a tiny R whose inner classes extend the
# app's, so library code's getstatic androidx/appcompat/R$attr.x resolves to the same ids
# (JVM field resolution searches superclasses) - one big R instead of one per library.
appR=$gen/${pkg//.//}/R.java
perl -0pi -e 's{/\*\*.*?\*/}{}gs; s/public static final class /public static class /g' "$appR"
inner=$(sed -n 's/^[[:space:]]*public static class \([A-Za-z0-9_]*\) *{.*/\1/p' "$appR")
for p in $(printf '%s\n' "${extra[@]}" | sort -u); do
  d=$gen/${p//.//}
  mkdir -p "$d"
  {
    echo "package $p;"
    echo "public final class R {"
    for c in $inner; do echo "    public static final class $c extends $pkg.R.$c {}"; done
    echo "}"
  } > "$d/R.java"
done

# Robolectric reads com/android/tools/test_config.properties from the test class path
cfg=$build/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
echo "android-prepare: $(( ${#res_args[@]} / 2 )) res dirs; library R classes: $(printf '%s ' "${extra[@]}" | wc -w)"
