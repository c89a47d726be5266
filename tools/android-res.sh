#!/bin/sh
# Android resources, AAR contents and the compiled source set for a plain Maven build (no Android
# SDK, no Gradle). Run by exec-maven-plugin in generate-sources, from the project dir, after
# maven-dependency-plugin copied the AARs to target/aar/main (compile+runtime) and target/aar/test.
# Env: APP_PACKAGE (the manifest's package).
#  0. mirrors src/main/java into target/mirror/java less the files listed in excluded-sources.txt
#     (files that don't compile yet; both compilers read the mirror)
#  1. installs Debian's aapt, android-framework-res (API 29) and unzip if missing
#  2. unzips each AAR to target/aar/x/<name>; its classes.jar (+ libs/*.jar) goes to
#     target/aar-classes (kotlinc reads it there) and is copied into target/classes (javac, tests);
#     test-only AARs (Robolectric's) go to target/aar-test-classes (surefire only)
#  3. one aapt run over the app's res + all library res: the app's R.java (and the same R for the
#     packages whose R the code names but no registry serves), R.txt and the resource apk
#     target/resources.ap_; then an R.java per library from its R.txt (final ids)
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode)
set -eu
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -qq aapt android-framework-res unzip >/dev/null ||
    { apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null; }
fi

T=$(pwd)/target
GEN=$T/generated-sources/r
M=$T/mirror/java
rm -rf "$GEN" "$M" "$T/aar/x" "$T/aar-classes" "$T/aar-test-classes"
mkdir -p "$GEN" "$M" "$T/aar/x" "$T/aar-classes" "$T/aar-test-classes" "$T/classes" "$T/test-classes/com/android/tools"

cp -R src/main/java/. "$M/"
if [ -f excluded-sources.txt ]; then
  grep -v '^[[:space:]]*\(#\|$\)' excluded-sources.txt | while read -r f; do rm -f "$M/$f"; done
fi

explode() { # explode <aar> <classes dir>
  x=$T/aar/x/$(basename "$1" .aar)
  unzip -q -o "$1" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
  done
}

RES=""
for a in "$T"/aar/main/*.aar; do
  explode "$a" "$T/aar-classes"
  if [ -d "$x/res" ]; then
    # aapt v1 lacks some aapt2 syntax found in AARs: <id name=".."/> -> <item type="id" ../>,
    # no format= on android: attrs inside styleables, forward "@id/" refs in layouts -> "@+id/"
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$x/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES="$RES -S $x/res"
  fi
  if [ -s "$x/R.txt" ]; then # symbols wanted in the library's R class, collected per package
    cat "$x/R.txt" >> "$T/aar/x/R-$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1).txt"
  fi
done
for a in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$a")" ] || explode "$a" "$T/aar-test-classes"
done
rm -f "$T/aar-classes/META-INF/MANIFEST.MF" "$T/aar-test-classes/META-INF/MANIFEST.MF"
cp -R "$T/aar-classes/." "$T/classes/"

ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi
# the first -S wins: the app's res override the libraries'. The code also names the R of
# com.hb.dialog, com.huawei.android.hms.base and library_share, which nothing serves: their ids
# are the app's own (--extra-packages)
aapt package -f -m --auto-add-overlay \
  --extra-packages com.hb.dialog:com.huawei.android.hms.base:$APP_PACKAGE.library_share \
  -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I "$FW" -J "$GEN" -F "$T/resources.ap_" --output-text-symbols "$T"

# library R classes (as the Android Gradle plugin makes them): the symbols of the library's
# R.txt, with the final ids from the app's R.txt
for r in "$T"/aar/x/R-*.txt; do
  [ -f "$r" ] || continue
  pkg=${r##*/R-} && pkg=${pkg%.txt}
  mkdir -p "$GEN/$(echo "$pkg" | tr . /)"
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; typ[k] = $1; next }
    { k = $2 " " $3; if ((k in val) && !(k in seen)) { seen[k] = 1
        body[$2] = body[$2] "    public static final " typ[k] " " $3 " = " val[k] ";\n" } }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (c in body) printf "  public static final class %s {\n%s  }\n", c, body[c]
          print "}" }' "$T/R.txt" "$r" > "$GEN/$(echo "$pkg" | tr . /)/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
EOT
