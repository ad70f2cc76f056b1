#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# jetifies AARs built on the old support library, unpacks every AAR's classes onto the class path,
# links the app's and the libraries' resources with Debian's aapt, and writes R classes and
# Robolectric's test_config.properties.
# Arguments: BASEDIR BUILD_DIR APP_PACKAGE JAVA_HOME JETIFIER_CLASSPATH
set -euo pipefail
base=$1 build=$2 pkg=$3 java_home=$4 jetifier_cp=$5
out=$build/android
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$out/aar" "$out/jetified" "$build/generated-sources/r"
mkdir -p "$out/aar" "$out/jetified" "$build/classes" "$build/test-classes" "$build/generated-sources/r"

main_aars=$(tr ':' '\n' < "$out/aars-main.txt")
test_aars=$(tr ':' '\n' < "$out/aars-test.txt")

# AARs whose POM names the old support library are rewritten to androidx by jetifier.
jetify_in=() jetify_out=()
for aar in $main_aars; do
    case $aar in */com/android/support/*)
        echo "$aar is the old support library; its resources clash with androidx's in one aapt run: exclude com.android.support from the AAR that brings it (it gets jetified)" >&2
        exit 1;;
    esac
    if grep -qE '<groupId>(com.android.support|android.arch)' "${aar%.aar}.pom" 2>/dev/null; then
        jetify_in+=("$aar") jetify_out+=("$out/jetified/$(basename "$aar")")
    fi
done
if [ ${#jetify_in[@]} -gt 0 ]; then
    args=()
    for i in "${!jetify_in[@]}"; do args+=("${jetify_in[$i]}" "${jetify_out[$i]}"); done
    "$java_home/bin/java" -cp "$jetifier_cp" "$base/tools/Jetify.java" "${args[@]}"
fi

# Unpack each AAR; classes go to target/classes (test-only AARs to target/test-classes).
res_dirs=() packages=() n=0
for aar in $test_aars; do
    n=$((n + 1))
    name=$(basename "${aar%.aar}")
    src=$aar
    [ -f "$out/jetified/$name.aar" ] && src=$out/jetified/$name.aar
    dir=$out/aar/$(printf %03d $n)-$name
    unzip -q -o "$src" -d "$dir"
    classes=$build/test-classes
    if grep -qxF "$aar" <<<"$main_aars"; then classes=$build/classes; fi
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
    for jar in "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ "$classes" = "$build/classes" ]; then
        if [ -d "$dir/res" ]; then
            # aapt v1 reads none of these aapt2-only forms; the rewrites change no meaning.
            find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' {} +
            find "$dir/res" -name '*.xml' \( -path '*/layout*' -o -path '*/menu*' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
            res_dirs+=(-S "$dir/res")
        fi
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && [ "$p" != "$pkg" ] && packages+=("$p")
    fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    -J "$build/generated-sources/r" -F "$out/resources.ap_"

# The app's R is compiled once; each library package gets an R whose classes extend the app's.
app_r=$build/generated-sources/r/${pkg//.//}/R.java
sed -i 's/public static final class/public static class/' "$app_r"
classes=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$app_r")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
    dir=$build/generated-sources/r/${p//.//}
    mkdir -p "$dir"
    {
        echo "package $p;"
        echo "public final class R {"
        for c in $classes; do echo "    public static final class $c extends $pkg.R.$c {}"; done
        echo "}"
    } > "$dir/R.java"
done

mkdir -p "$build/test-classes/com/android/tools"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOF
