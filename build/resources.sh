#!/bin/bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class paths, links the
# app's and the libraries' resources with Debian's aapt into target/resources.ap_, and writes the
# app's R (com.zalroria.myai) and a small R per library package that extends it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

# Unpack each AAR, and its classes.jar and libs/*.jar into the given classes folder.
unpack() {
  local aar=$1 classes=$2 dir=$T/aar/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  true
}
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

# Edits that aapt v1 (Android 10) needs in the libraries' resources.
LIBRES=()
for dir in "$T"/aar/*/; do
  res=$dir/res
  [ -d "$res" ] || continue
  [ -f "$T/aars/main/$(basename "$dir").aar" ] || continue
  # API 30+ qualified folders use names this aapt does not know.
  find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])' -exec rm -rf {} +
  find "$res" -path '*/values*/*.xml' -exec perl -0pi -e '
    s#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g;
    s#<attr ([^>]*?)format="[^"]*"\s*([^>]*name="android:[^"]+"[^>]*)/>#<attr $1$2/>#g;
    s#<attr ([^>]*name="android:[^"]+"[^>]*?)\s*format="[^"]*"([^>]*)/>#<attr $1$2/>#g;
    s#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="$1" type="dimen" format="fraction">$2</item>#g;
    s#<attr name="android:lStar"\s*/>##g;
  ' {} +
  find "$res" -path '*/layout*/*.xml' -exec perl -pi -e 's#="\@id/#="\@+id/#g' {} +
  # Material's <macro> values are put in place of their @macro/ references.
  if grep -rqs '<macro ' "$res"; then
    perl -0 -e '
      my %m; for my $f (@ARGV) { local $/; open my $h, "<", $f; my $s = <$h>;
        while ($s =~ m#<macro name="([^"]+)">([^<]*)</macro>#g) { $m{$1} = $2; } }
      for my $f (@ARGV) { local $/; open my $h, "<", $f; my $s = <$h>; close $h; my $o = $s;
        $s =~ s#\s*<macro name="[^"]+">[^<]*</macro>##g;
        $s =~ s#\@macro/([A-Za-z0-9_]+)#$m{$1}#g;
        if ($s ne $o) { open $h, ">", $f; print $h $s; close $h; } }
    ' $(grep -rl '@macro/\|<macro ' "$res")
  fi
  LIBRES+=(-S "$res")
done

# This aapt knows API 29: it gets a copy of the manifest without the service's API 30 type.
perl -pe 's/\s*android:foregroundServiceType="microphone"//' src/main/AndroidManifest.xml > "$T/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" -S src/main/res "${LIBRES[@]}" \
  -I "$FRAMEWORK" --custom-package com.zalroria.myai -J "$GEN" -F "$T/resources.ap_"

# androidx.core reads ColorStateListItem_android_lStar, whose attribute was dropped above.
APP_R=$GEN/com/zalroria/myai/R.java
perl -pi -e 's/public static final class/public static class/;
  s/^(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\w+);/$&\n$1public static final int ColorStateListItem_android_lStar = $2;/' "$APP_R"

# One R per library package, each nested class extending the app's.
for dir in "$T"/aar/*/; do
  [ -f "$T/aars/main/$(basename "$dir").aar" ] && [ -s "$dir/R.txt" ] || continue
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
  [ -z "$pkg" ] || [ "$pkg" = com.zalroria.myai ] && continue
  [ -f "src/main/java/${pkg//.//}/R.java" ] && continue
  mkdir -p "$GEN/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for type in $(awk '{print $2}' "$dir/R.txt" | sort -u); do
      grep -q "public static class $type " "$APP_R" &&
        echo "  public static final class $type extends com.zalroria.myai.R.$type {}"
    done
    echo "}"
  } > "$GEN/${pkg//.//}/R.java"
done

# Robolectric's binary resources mode loads the linked resources through this file.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zalroria.myai
EOF
