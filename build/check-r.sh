#!/usr/bin/env bash
# Fails when a resource name the source uses (R.type.name) is missing from the generated R, so no
# screen is left unable to open for want of a resource. Covers src/main/java (but the parts left out
# for good) and stubs/java. Run after build/android.sh has made R.
set -euo pipefail
cd "$(dirname "$0")/.."
r=target/generated-sources/r/uk/co/dravovo/google/R.java
[ -f "$r" ] || { echo "check-r: $r is missing; run mvn generate-sources first" >&2; exit 1; }
have=$(awk '/public static final class/ {t=$5} /public static final int/ {sub(/=.*/, "", $NF); sub(/;/, "", $NF); print "R." t "." $NF}' "$r" | sort -u)
dirs=(src/main/java); [ -d stubs/java ] && dirs+=(stubs/java)
used=$(find "${dirs[@]}" -name '*.java' -o -name '*.kt' \
  | grep -Ev 'src/main/java/(uk/co/dravovo/google/|uk/co/welnovel/nre/gcm/|com/dorromex/|com/mitetia/mobileReplay/[^/]+/)' \
  | xargs grep -ohE '(\w+\.)*R\.[a-z]+\.\w+' | { grep -v '^android\.R\.' || true; } | grep -oE 'R\.[a-z]+\.\w+$' | sort -u)
missing=$(comm -23 <(echo "$used") <(echo "$have"))
if [ -n "$missing" ]; then
  echo "check-r: resources used by the code but missing from R:" >&2
  echo "$missing" | sed 's/^/  /' >&2
  exit 1
fi
echo "check-r: all $(echo "$used" | wc -l) resource names the code uses are in R"
