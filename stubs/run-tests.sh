#!/usr/bin/env bash
# Starts the hosts that the tests need on loopback, runs every test with `mvn -B verify`,
# and stops what it started. Run from the project's root.
set -euo pipefail
cd "$(dirname "$0")/.."

PIDS=()
cleanup() {
	for pid in "${PIDS[@]:-}"; do
		[ -n "$pid" ] && kill "$pid" 2>/dev/null || true
	done
}
trap cleanup EXIT

mvn -B verify "$@"
