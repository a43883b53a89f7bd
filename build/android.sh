#!/usr/bin/env bash
# Build steps that Maven has no plugin for here; pom.xml calls them in its phases.
#   resources  fix up the unpacked AARs' res, link every res with aapt (R.java + target/resources.ap_),
#              and put all AAR classes in target/aar-classes
#   main       compile src/main/java and stubs/ (Kotlin with kotlinx.android.synthetic, then Java)
#   test       compile src/test and stubs/server
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AAR=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
KOTLINC_CP=$(ls $T/kotlinc/*.jar | grep -v android-extensions | tr '\n' ':')

# build/excluded.txt (committed) and build/excluded.local.txt (a worktree's own, not committed) list
# the files kept out of the build, one path per line; a line ending in / keeps out a whole folder.
excluded() { cat build/excluded.txt build/excluded.local.txt 2>/dev/null | grep -v '^#' | sed '/^$/d' || true; }

resources() {
    mkdir -p $T/aar-res $T/generated-sources/r $T/aar-classes
    for f in $AAR/files/*.aar; do
        local d=$AAR/$(basename "$f" .aar)
        [ -d "$d" ] || unzip -qo "$f" -d "$d"
    done
    local res_args=() pkgs=()
    for dir in $AAR/*/; do
        [ "$dir" = "$AAR/files/" ] && continue
        local name; name=$(basename "$dir")
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            if [ ! -d $T/aar-res/$name ]; then
                cp -r "$dir/res" $T/aar-res/$name
                # aapt v1 reads neither form: <id name="x"/> in values, nor a format on android: attrs.
                find $T/aar-res/$name -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g; s/(<attr[^>]*?)\s+format="[^"]*"([^>]*name="android:)/$1$2/g' {} +
            fi
            res_args+=(-S $T/aar-res/$name)
        fi
        local pkg=""; [ -f "$dir/AndroidManifest.xml" ] && pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && pkgs+=("$pkg")
        if [ ! -e "$dir/.merged" ]; then
            [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/aar-classes
            for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes -x 'META-INF/*'; done
            touch "$dir/.merged"
        fi
    done
    python3 build/jetify.py $T/aar-classes/com/scwang
    rm -f $T/aar-classes/META-INF/*.SF $T/aar-classes/META-INF/*.RSA $T/aar-classes/META-INF/*.DSA
    rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
    aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
        -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I $FRAMEWORK \
        --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -F $T/resources.ap_
}

# kotlinc <out> <classpath> <argfile of sources> [plugin args...]
kotlinc() {
    local out=$1 cp=$2 files=$3; shift 3
    java -Xmx2g -cp "$KOTLINC_CP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect \
        -jvm-target 1.8 -nowarn -Xskip-metadata-version-check \
        -Xnullability-annotations=@android.annotation:ignore "$@" -cp "$cp" -d "$out" "@$files"
}

javac_all() {
    local out=$1 cp=$2 files=$3
    [ -s "$files" ] || return 0
    javac -nowarn -encoding UTF-8 -source 11 -target 11 -proc:none -Xlint:none -cp "$out:$cp" -d "$out" "@$files"
}

sources() {  # sources <ext> <roots...>: every file of that kind under the roots, less the excluded ones
    local ext=$1; shift
    find "$@" -name "*.$ext" 2>/dev/null | sort | awk 'NR == FNR { out[n++] = $0; next }
        { for (i = 0; i < n; i++) if ($0 == out[i] || (out[i] ~ /\/$/ && index($0, out[i]) == 1)) next; print }' \
        <(excluded) -
}

main() {
    local cp; cp=$(cat $T/cp-main.txt):$T/aar-classes
    local roots=(src/main/java $T/generated-sources/r)
    for d in stubs/*/; do [ "$d" != stubs/server/ ] && roots+=("${d%/}"); done
    # nothing changed since the last compile: keep its classes
    if [ -f $T/classes/.built ] && [ -z "$(find src/main stubs build $T/cp-main.txt -newer $T/classes/.built -print -quit)" ]; then return; fi
    rm -rf $T/classes && mkdir -p $T/classes
    { sources kt "${roots[@]}"; sources java "${roots[@]}"; } > $T/main-sources.txt
    sources java "${roots[@]}" > $T/main-java.txt
    kotlinc $T/classes "$cp" $T/main-sources.txt \
        -Xplugin=$T/kotlinc/android-extensions.jar \
        -P "plugin:org.jetbrains.kotlin.android:package=com.draletor.app,plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res"
    javac_all $T/classes "$cp" $T/main-java.txt
    touch $T/classes/.built
}

test() {
    # test-parameter-injector's Kotlin 2.2 metadata crashes the 1.7 compiler; no test calls it.
    local cp; cp=$T/classes:$(tr ':' '\n' < $T/cp-test.txt | grep -v test-parameter-injector | paste -sd:):$T/aar-classes
    local roots=(src/test stubs/server)
    mkdir -p $T/test-classes
    { sources kt "${roots[@]}"; sources java "${roots[@]}"; } > $T/test-sources.txt
    sources java "${roots[@]}" > $T/test-java.txt
    if grep -q '\.kt$' $T/test-sources.txt; then kotlinc $T/test-classes "$cp" $T/test-sources.txt; fi
    javac_all $T/test-classes "$cp" $T/test-java.txt
}

"$@"
