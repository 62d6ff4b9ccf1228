#!/usr/bin/env bash
# STAND-IN input: builds the sample packages (two Demo versions, feature sets) with the stand-in
# package builder.  Usage: bash stubs/make-sample.sh <out folder> [description ...]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
jar=${INSTALLER_JAR:-$here/../target/lanlaza-installer-1.0.jar}
out=$1; shift
work=$(mktemp -d)
cp -r "$here/sample/payload" "$work/payload"
javac -d "$work/classes" "$here"/sample/src/*.java
mkdir -p "$work/payload/lib" "$work/payload/data"
jar cf "$work/payload/lib/hello.jar" -C "$work/classes" Hello.class
jar cfe "$work/payload/action.jar" Action -C "$work/classes" Action.class
cp "$work/classes/PostInstall.class" "$work/payload/"
(cd "$work/payload/docs" && jar cfM ../data/docs.zip guide.txt)
descs=("$@")
[ ${#descs[@]} -gt 0 ] || descs=("$here"/sample/*.properties)
javac -cp "$jar" -d "$work/builder" "$here/PackageBuilder.java"
for d in "${descs[@]}"; do
  java -cp "$jar:$work/builder" PackageBuilder "$d" "$work/payload" "$out"
done
rm -rf "$work"
