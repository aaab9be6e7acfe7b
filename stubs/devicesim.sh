#!/bin/sh
# Stand-in for radio-site devices: starts the SNMP agents of devicesim.DeviceSim on loopback
# addresses, by default for all sample data files in stubs/devices (./stubs/devicesim.sh [FILE...]).
# Builds nothing: it needs the program built (target/classes and target/classpath.txt, as swdl.sh
# leaves them). Point the program at it with Action > Load DNS File: stubs/devices/dns.txt, or
# connect to the single device 127.1.9.1.
cd "$(dirname "$0")/.."
[ $# -gt 0 ] || set -- stubs/devices/*.properties
exec java -cp "target/classes:$(cat target/classpath.txt)" devicesim.DeviceSim "$@"
