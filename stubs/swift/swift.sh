# The Swift host of the tests, sourced by stubs/run-tests.sh inside its mount namespace: OpenStack
# Swift from Debian (proxy with tempauth and container quotas on 127.0.0.1:8080, and the account,
# container and object servers, and the container updater that brings the account's counts up to
# date) with one replica on one device in target/swift, rings made with
# swift-ring-builder, and memcached; keystone.py plays Keystone v2.0 on 127.0.0.1:5000.

start_swift() {
	local stubs=$PWD/stubs/swift
	export SWIFT_DIR=$PWD/target/swift
	rm -rf "$SWIFT_DIR"
	mkdir -p "$SWIFT_DIR/devices/sdb1" /etc/swift
	cp "$stubs/swift.conf" /etc/swift/swift.conf
	local server ring port
	for server in proxy account container object; do
		sed "s|@SWIFT_DIR@|$SWIFT_DIR|g" "$stubs/$server-server.conf" > "$SWIFT_DIR/$server-server.conf"
	done
	for ring in account:6202 container:6201 object:6200; do
		port=${ring#*:}
		ring=${ring%:*}
		(cd "$SWIFT_DIR" && swift-ring-builder "$ring.builder" create 10 1 1 > /dev/null \
			&& swift-ring-builder "$ring.builder" add "r1z1-127.0.0.1:$port/sdb1" 1 > /dev/null \
			&& swift-ring-builder "$ring.builder" rebalance > /dev/null)
	done

	memcached -u root -l 127.0.0.1 -p 11211 > "$SWIFT_DIR/memcached.log" 2>&1 &
	PIDS+=($!)
	for server in account container object proxy; do
		"swift-$server-server" "$SWIFT_DIR/$server-server.conf" > "$SWIFT_DIR/$server.log" 2>&1 &
		PIDS+=($!)
	done
	swift-container-updater "$SWIFT_DIR/container-server.conf" > "$SWIFT_DIR/container-updater.log" 2>&1 &
	PIDS+=($!)
	python3 "$stubs/keystone.py" 5000 http://127.0.0.1:8080/auth/v1.0 > "$SWIFT_DIR/keystone.log" 2>&1 &
	PIDS+=($!)
	for port in 11211 6200 6201 6202 8080 5000; do
		wait_for_port 127.0.0.1 "$port" 60
	done

	export SWIFT_AUTH_URL=http://127.0.0.1:8080/auth/v1.0 SWIFT_USER=test:tester SWIFT_KEY=testing
	export KEYSTONE_URL=http://127.0.0.1:5000/v2.0/tokens KEYSTONE_TENANT=test KEYSTONE_USER=tester
}
