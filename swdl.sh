#!/bin/bash
# Starts the program: ./swdl.sh (GUI), ./swdl.sh console ARGS... (console program).
# Its run-time folder is run/, a copy of conf/ made on the first start (-DSWDLCFGPATH points at it).
set -e
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ ! -d target/classes ]; then
  mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
fi
[ -d run ] || cp -r conf run
export PATH="$PWD/stubs:$PATH"
main=swdl.Swdl
if [ "$1" = console ]; then main=swdl.ConsoleSwdl; shift; fi
cmd=(java -Djdk.net.hosts.file="$PWD/run/hosts" -DSWDLCFGPATH="$PWD/run" -DCYGWINPATH="$PWD/stubs" -cp "target/classes:$(cat target/classpath.txt)" "$main" "$@")
if [ -z "$DISPLAY" ]; then
  exec xvfb-run -a "${cmd[@]}"
fi
exec "${cmd[@]}"
