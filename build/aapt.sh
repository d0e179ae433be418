#!/usr/bin/env bash
# Android side of a plain-Maven build (no Gradle, no Android SDK).
# Runs in generate-sources, after maven-dependency-plugin:build-classpath wrote the
# AAR lists (in Maven's dependency order) to target/aar-compile.txt and target/aar-test.txt.
#  0. mirrors src/main/java into target/src-main (symbolic links), less the files that the pom
#     still leaves out of the build (the list in its left.out property, one path a line)
#  1. unpacks each AAR into target/aars/<name>/
#  2. extracts its classes.jar (+ libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  3. runs aapt (Debian's aapt1) over src/main/res + every AAR res/ -> R.java for the app
#     package, the project packages that use R and every library package, and the compiled
#     resource apk target/resources.ap_
#     The literal ids of the resource-id holders keep their numbers: public.xml is made from them
#     (the holders are the one source of the numbers) and pins each name to its id.
#  4. writes com/android/tools/test_config.properties for Robolectric
# usage: aapt.sh <project.basedir> <project.build.directory> <left-out list>
set -euo pipefail
base=$1
target=$2
left_out=${3:-}
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml
gen=$target/generated-sources/aapt
cfgdir=$target/test-classes/com/android/tools
# project packages whose code reads R (aapt writes an R class for each)
project_pkgs=(com.weldevel.app com.renrirel.knownuggetssdk com.zensadex.beaconstac app.location.tracker)

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. the sources in the build
mirror=$target/src-main
rm -rf "$mirror"; mkdir -p "$mirror"
printf '%s\n' "$left_out" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//' | grep -v '^$' | sort -u > "$target/left-out.txt" || true
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) \
  | comm -23 - "$target/left-out.txt" | while read -r f; do
    mkdir -p "$mirror/$(dirname "$f")"; ln -s "$base/src/main/java/$f" "$mirror/$f"
  done

extract() { # extract <zip> <dir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# AAR set changed (version bump, dependency removed)? Old extracted classes would linger: start over.
stamp=$target/aars/.lists
if ! cat "$target/aar-compile.txt" "$target/aar-test.txt" 2>/dev/null | cmp -s - "$stamp"; then
  rm -rf "$target/aars" "$target/classes" "$target/test-classes"
  mkdir -p "$target/aars"
  cat "$target/aar-compile.txt" "$target/aar-test.txt" 2>/dev/null > "$stamp" || true
fi

resdirs=(-S "$base/src/main/res")   # first -S wins on conflicts: the app's own res first
pkgs=("${project_pkgs[@]}")
aar_assets=()
unpack_list() { # unpack_list <list file> <classes dir> <collect res: yes|no>
  local list=$1 classes=$2 collect=$3 aar name d
  [ -s "$list" ] || return 0
  mkdir -p "$classes"
  IFS=':' read -r -a files < <(tr -d '\n' < "$list"; echo)
  for aar in "${files[@]}"; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$target/aars/$name
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ] || [ ! -f "$classes/.aar-$name" ]; then
      rm -rf "$d"; extract "$aar" "$d"
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && extract "$j" "$classes"
      done
      rm -rf "$classes/META-INF/MANIFEST.MF"
      # aapt2-era AARs write <id name="x"/>; aapt1 only knows <item type="id" name="x"/>
      if [ -d "$d/res" ]; then
        grep -rlZ --include='*.xml' '<id ' "$d/res" 2>/dev/null \
          | xargs -0 -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
      fi
      touch "$d/.done" "$classes/.aar-$name"
    fi
    [ "$collect" = yes ] || continue
    [ -d "$d/assets" ] && aar_assets+=("$d/assets")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
    # an R class only for libraries that declare resources (non-empty R.txt)
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    fi
  done
}
unpack_list "$target/aar-compile.txt" "$target/classes" yes
unpack_list "$target/aar-test.txt" "$target/test-classes" no

# assets: binary mode reads them from the apk only; merge AAR assets, the app's win
assets=$target/merged-assets
rm -rf "$assets"; mkdir -p "$assets"
for a in "${aar_assets[@]}"; do cp -R "$a/." "$assets/"; done
[ -d "$base/src/main/assets" ] && cp -R "$base/src/main/assets/." "$assets/"
asset_arg=()
[ -n "$(ls -A "$assets")" ] && asset_arg=(-A "$assets")

# public.xml from the holders' literal ids (name = 0x7fTTnnnn; or a decimal), the type from TT
holders=(
  com/renrirel/knownuggetssdk/StringResources.java com/renrirel/knownuggetssdk/ColorResources.java
  com/renrirel/knownuggetssdk/DrawableResources.java com/renrirel/knownuggetssdk/ConfigIds.java
  com/renrirel/knownuggetssdk/UiResourceIds.java
  com/dorbelia/know_nuggets_package/StringResourceIds.java com/dorbelia/know_nuggets_package/ViewIds.java
  com/dorbelia/know_nuggets_package/ColorIds.java
  app/resources/DimenRes.java app/resources/DrawableRes.java app/resources/ColorIds.java app/resources/DrawableIds.java
  ui/res/dimens/Dimens.java com/weldevel/app/ids/ResourceIds.java
  com/zensadex/beaconstac/StringResources.java com/zensadex/beaconstac/DrawableResources.java
  com/zensadex/beaconstac/IntervalResources.java
)
pubres=$target/res-public
mkdir -p "$pubres/values"
for h in "${holders[@]}"; do
  sed -E 's#//.*##' "$base/src/main/java/$h" | sed -n -E \
    's/^[[:space:]]*(public[[:space:]]+static[[:space:]]+final[[:space:]]+int[[:space:]]+)?([A-Za-z_][A-Za-z0-9_]*)[[:space:]]*=[[:space:]]*(0x[0-9a-fA-F]+|[0-9]+)[[:space:]]*;.*/\2 \3/p'
done | while read -r name id; do
  case $(( (id >> 16) & 0xff )) in
    3) t=array;; 5) t=bool;; 6) t=color;; 7) t=dimen;; 8) t=drawable;; 10) t=id;; 18) t=string;;
    *) echo "public.xml: $name = $id has no known type" >&2; exit 1;;
  esac
  printf '%s %s 0x%08x\n' "$t" "$name" "$id"
done | sort -u > "$target/public.txt"
# one id a name, one name an id
dup=$( { awk '{print $1, $2}' "$target/public.txt" | uniq -d; awk '{print $3}' "$target/public.txt" | sort | uniq -d; } )
[ -z "$dup" ] || { echo "public.xml: ids disagree across the holders: $dup" >&2; exit 1; }
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '{printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3}' "$target/public.txt"
  echo '</resources>'
} > "$pubres/values/public.xml"
resdirs=(-S "$base/src/main/res" -S "$pubres" "${resdirs[@]:2}")

mkdir -p "$gen" "$cfgdir"
tmp=$target/aapt-tmp; rm -rf "$tmp"; mkdir -p "$tmp"
extra=(--extra-packages "$(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++' | paste -sd:)")
aapt package -f --auto-add-overlay --no-crunch \
  -M "$manifest" -I "$fw" "${resdirs[@]}" "${asset_arg[@]}" \
  -m -J "$tmp" "${extra[@]}" \
  -F "$target/resources.ap_"
# copy only changed R.java files, so a warm build does not recompile everything
(cd "$tmp" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$tmp/$f" "$gen/$f"; then mkdir -p "$(dirname "$gen/$f")"; cp "$tmp/$f" "$gen/$f"; fi
done
(cd "$gen" && find . -name '*.java') | while read -r f; do [ -f "$tmp/$f" ] || rm -f "$gen/$f"; done
rm -rf "$tmp"

# Robolectric without AGP: it finds this file on the test class path.
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
{
  echo "android_resource_apk=$target/resources.ap_"
  echo "android_merged_manifest=$manifest"
  echo "android_custom_package=$app_pkg"
  echo "android_merged_assets=$assets"
} > "$cfgdir/test_config.properties"
echo "aapt: $(( ${#resdirs[@]} / 2 )) res dirs, R for $app_pkg + ${#pkgs[@]} other packages"
