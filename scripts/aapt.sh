#!/usr/bin/env bash
# Run by the Maven build (generate-sources): explodes the AARs that Maven copied to target/,
# compiles src/main/res with their resources through Debian's aapt, compiles the R classes and
# puts the AARs' classes on the class path.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
  if [ -d "$d/res" ]; then
    # aapt v1 does not read aapt2's <id name="x"/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && (cd $T/classes && jar xf "$OLDPWD/$jar")
  done
done
for aar in $T/test-aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$OLDPWD/$aar")
  (cd $T/test-classes && jar xf "$OLDPWD/$d/classes.jar")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  -S src/main/res "${res[@]}" --extra-packages "$extra"
javac -nowarn -d $T/classes $(find $T/generated-sources/r -name '*.java')
