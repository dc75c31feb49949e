#!/usr/bin/env bash
# Run by Maven in generate-sources: puts each aar's classes.jar on the class path
# (test aars on the test class path) and makes R and the resource apk with aapt.
set -e
t=target
res=() pkgs=()
mkdir -p $t/aar/x $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aar/x/$(basename "$aar" .aar)
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  if [[ $aar == */test/* ]]; then out=$t/test-classes; else out=$t/classes; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  if [[ $aar == */main/* && -n $(find "$d/res" -type f 2>/dev/null | head -1) ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
