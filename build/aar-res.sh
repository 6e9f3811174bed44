#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied every AAR of the
# dependency graph to target/aars/{main,test}/<artifact>/<artifact>.aar:
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) go into target/classes (main) or target/test-classes (test);
#  2. writes TheRouter's route table from the @Route annotations (build/route-map.py), packed as an asset;
#     pins the app's resources to the ids of the first commit's R.java files (build/pin-ids.py);
#  3. runs aapt (1) over src/main/res + every AAR's res/ (aapt2-only syntax rewritten) -> target/resources.ap_
#     (with assets) + target/R.txt, and writes a trimmed R.java for each AAR package -> target/generated-sources/aapt-r
#     (an R.java that src/main/java holds wins); build/swap-types.py first gives attr and anim back the type ids
#     that the R.java files use (aapt 1 insists on attr as type 1); build/extra-r.py writes the R of packages that
#     have none (com.pelletra.wechat, the stand-ins' packages: TUIKit, Live800, Android-PickerView).
# Usage: aar-res.sh <basedir> <builddir> <framework-res.apk>
set -euo pipefail
for t in aapt unzip awk sed python3; do
  command -v "$t" >/dev/null || { echo "aar-res: '$t' not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
base=$1; out=$2; framework=$3
aars=$out/aars
gen=$out/generated-sources/aapt-r
mkdir -p "$out/classes" "$out/test-classes" "$aars/main" "$aars/test"

res_args=(); asset_args=(); declare -A pkgs=()
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  for aar in $(find "$aars/$scope" -name '*.aar' | sort); do
    # the test copy also lists the main AARs: only test-only ones go to target/test-classes
    [ "$scope" = test ] && [ -e "$aars/main/$(basename "$(dirname "$aar")")" ] && continue
    d=${aar%.aar}.d
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest"
    done
    if [ "$scope" = main ]; then
      if [ -d "$d/res" ]; then
        # aapt 1 does not know aapt2-only syntax
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        # aapt 1 does not accept forward references to ids (@id/x before @+id/x)
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$d/res")
      fi
      [ -d "$d/assets" ] && asset_args+=(-A "$d/assets")
      p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
      [ -n "$p" ] && [ -s "$d/R.txt" ] && pkgs[$p]+=" $d/R.txt"
    fi
  done
done

python3 "$base/build/pin-ids.py" "$base"

rm -rf "$gen"; mkdir -p "$gen"
# TheRouter's route table, from the @Route annotations (its annotation processor and Gradle plugin don't run here)
python3 "$base/build/route-map.py" "$base/src/main/java" "$out/generated-assets"
asset_args=(-A "$out/generated-assets" "${asset_args[@]}")
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets" "${asset_args[@]}")
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -J "$gen" --output-text-symbols "$out" \
  -F "$out/resources.ap_"
python3 "$base/build/swap-types.py" "$out/resources.ap_" "$out/R.txt"

# R.java per AAR package, trimmed to the symbols of its R.txt, with the final ids from aapt's R.txt
for p in "${!pkgs[@]}"; do
  mkdir -p "$gen/${p//.//}"
  awk -v pkg="$p" '
    FNR == NR { full[$2 " " $3] = $0; next }
    ($2 " " $3) in full && !seen[$2 " " $3]++ {
      split(full[$2 " " $3], f, " "); t = f[2]
      if (!(t in body)) order[++n] = t
      v = full[$2 " " $3]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      body[t] = body[t] sprintf("    public static final %s %s = %s;\n", f[1], f[3], v)
    }
    END {
      printf "package %s;\n\npublic final class R {\n  private R() {}\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n    private %s() {}\n%s  }\n", order[i], order[i], body[order[i]]
      print "}"
    }' "$out/R.txt" ${pkgs[$p]} > "$gen/${p//.//}/R.java"
done

# an R for each package of src/main/java or stubs/java whose code uses one that nothing else gives
python3 "$base/build/extra-r.py" "$base" "$out/R.txt" "$gen"

# the first commit's R.java files (fixed ids) in src/main/java win over generated ones
(cd "$gen" && find . -name R.java) | while read -r f; do
  if [ -f "$base/src/main/java/$f" ]; then rm -f "$gen/$f"; fi
done
echo "aar-res: $(find "$gen" -name R.java | wc -l) generated R.java, $(stat -c %s "$out/resources.ap_") bytes resources.ap_"
