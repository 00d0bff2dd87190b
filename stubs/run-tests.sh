#!/usr/bin/env bash
# Starts the hosts that the tests need on loopback, runs every test with `mvn -B verify`,
# and stops what it started. Run from the project's root.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target

# Everything runs in a private mount namespace, where the node's stand-ins are mounted.
if [ -z "${IN_TEST_NAMESPACE:-}" ]; then
	exec env IN_TEST_NAMESPACE=1 unshare -m --propagation private bash "$PWD/stubs/run-tests.sh" "$@"
fi

PIDS=()
cleanup() {
	for pid in "${PIDS[@]:-}"; do
		[ -n "$pid" ] || continue
		pkill -P "$pid" 2>/dev/null || true
		kill "$pid" 2>/dev/null || true
	done
}
trap cleanup EXIT

# wait_for_port HOST PORT SECONDS: waits until something listens there.
wait_for_port() {
	for _ in $(seq 1 "$3"); do
		if (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; then
			return 0
		fi
		sleep 1
	done
	echo "nothing listens on $1:$2" >&2
	return 1
}

# A node: OpenSSH on loopback (stubs/node).
. stubs/node/node.sh
start_node

# Swift: OpenStack Swift from Debian, and the Keystone v2.0 stand-in (stubs/swift).
. stubs/swift/swift.sh
start_swift

# Active Directory: Samba's AD DC from Debian (stubs/samba).
. stubs/samba/samba.sh
start_samba

# S3: s3proxy in its own JVM (stubs/s3proxy).
conf=stubs/s3proxy/s3proxy.conf
mvn -B -q -f stubs/s3proxy/pom.xml dependency:copy-dependencies -DoutputDirectory="$PWD/target/s3proxy"
java -cp 'target/s3proxy/*' org.gaul.s3proxy.Main --properties "$conf" > target/s3proxy.log 2>&1 &
PIDS+=($!)
export S3_ENDPOINT=$(sed -n 's/^s3proxy.endpoint=//p' "$conf")
export S3_ACCESS_KEY=$(sed -n 's/^s3proxy.identity=//p' "$conf")
export S3_SECRET_KEY=$(sed -n 's/^s3proxy.credential=//p' "$conf")
wait_for_port 127.0.0.1 "${S3_ENDPOINT##*:}" 60

mvn -B verify "$@"
