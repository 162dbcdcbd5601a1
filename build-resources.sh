#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks the AARs that maven-dependency-plugin copied, puts
# their classes where javac and Surefire look, and has aapt make R (for the app and each main
# AAR's package) and the resource apk that Robolectric loads.
# Arguments: aar dir, classes dir, test-classes dir, R source dir, framework-res.apk, resource apk.
set -e
aars=$1 classes=$2 testclasses=$3 rdir=$4 framework=$5 apk=$6
mkdir -p "$classes" "$testclasses" "$rdir"
unpack() { # $1: main or test, $2: where the classes go
  for a in "$aars/$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
    done
  done
  return 0
}
unpack main "$classes"
unpack test "$testclasses"
res=() pkgs=
for d in "$aars"/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  pkgs=$pkgs${pkgs:+:}$p
done
aapt package -f -m --auto-add-overlay -I "$framework" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A src/main/assets -J "$rdir" --extra-packages "$pkgs" -F "$apk"
