#!/bin/bash
# Stand-in for the node's log rotation script: "force" moves each log in /var/anywhere/logs to
# <log>.1 and starts it empty; what was asked is recorded.
record rotatelogs_wrapper.sh "$@"
if [[ $1 == force ]]; then
	for log in /var/anywhere/logs/*.log; do
		[ -e "$log" ] || continue
		mv "$log" "$log.1"
		: > "$log"
	done
fi
