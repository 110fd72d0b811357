#!/bin/sh
# Unpacks the library AARs (classes into target/classes, the test-only monitor into target/test-classes),
# then links the app's and the libraries' resources with Debian's aapt: the R classes and the resource
# package that Robolectric loads.
set -e
res=""; pkgs=""
mkdir -p target/classes target/test-classes target/generated-sources/r
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  mkdir -p "$d" && (cd "$d" && jar xf "../../../$f")
  out=target/classes
  case "$f" in */monitor-*) out=target/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then (cd $out && jar xf "../../$d/classes.jar" && rm -rf META-INF); fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    # aapt of this age reads an id declared as <item type="id">, not as <id>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "${pkgs#:}"
