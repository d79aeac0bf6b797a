#!/usr/bin/env bash
# Run by the Maven build: unpacks each AAR copied to target/aars, puts its classes in
# target/classes and links its resources with the app's through Debian's aapt into
# target/resources.ap_, with an R class for each library package.
set -euo pipefail
cd "$(dirname "$0")"
gen=target/generated-sources/r
rm -rf target/aar "$gen"
mkdir -p target/classes target/aar "$gen"
res=(-S src/main/res)
pkgs=()
for aar in target/aars/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d target/classes
    [ -d "$dir/res" ] || continue
    # aapt 1 knows <item type="id"/>, not the <id/> that newer AARs write.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.fragment's R stands in src/main/java.
    [ "$pkg" = androidx.fragment ] || pkgs+=("$pkg")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F target/resources.ap_
# The app's own R.java stands in src/main/java.
rm "$gen/com/example/ledcontrollerapp/R.java"
