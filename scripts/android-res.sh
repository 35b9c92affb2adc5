#!/usr/bin/env bash
# Build step (exec-maven-plugin, phase generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars (their classes go to target/classes, their res to target/aar/<name>/res), then makes R and the
# resource table target/resources.ap_ with Debian's aapt from src/main/res and the AARs' res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
R_DIR=${R_DIR:-$T/generated-sources/r}
RES_APK=${RES_APK:-$T/resources.ap_}
mkdir -p "$T/classes" "$T/aar"

# R packages that the code imports besides the app's own, and AAR packages whose R the first commit holds by hand.
OWN_PACKAGES="com.wellara.chorus com.cyvozo.gift com.quavatro.cyvozo.common com.quavatro.cyvozo.base.ui
  com.galleza.common.ui com.quavatro.cyvozo.photoselector com.zhpan.bannerview com.quavatro.meelivevideo
  com.quavatro.cyvozo.network.diagnose androidx.media"
HAND_WRITTEN=$(find src/main/java -name R.java 2>/dev/null | sed 's|src/main/java/||; s|/R.java||; s|/|.|g')

# unzip exits 1 on a warning (an empty classes.jar, say): only worse is an error.
unpack() { unzip -q -o "$1" -d "$2" || [ $? -eq 1 ]; }

stamp="$T/classes/.aar-stamp"
pkgs=""
res_args=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ -z "${R_ONLY:-}" ] && { [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; }; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unpack "$aar" "$dir"
    if [ -f "$dir/classes.jar" ]; then unpack "$dir/classes.jar" "$T/classes"; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unpack "$jar" "$T/classes"; fi
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt is the old one: no <id name=...> shorthand, no android:lStar, no format on android: attrs,
      # no forward @id/ reference in a layout.
      { grep -rl --include='*.xml' -e '<id name=' -e 'android:lStar' -e 'format="[a-z|]*" name="android:' \
          "$dir/res" || true; } | while read -r f; do
        sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' \
          -e 's/<attr format="[a-z|]*" name="android:/<attr name="android:/g' "$f"
      done
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if ! echo "$HAND_WRITTEN" | grep -qx "$pkg"; then pkgs="$pkgs:$pkg"; fi
    # The old support library's attrs clash with AndroidX's: its R comes from AndroidX's like-named resources.
    case "$name" in com.android.support.*) ;; *) res_args+=(-S "$dir/res") ;; esac
  fi
done
[ -n "${R_ONLY:-}" ] || touch "$stamp"

for p in $OWN_PACKAGES; do pkgs="$pkgs:$p"; done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf "$R_DIR"
mkdir -p "$R_DIR"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$R_DIR" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$RES_APK"
