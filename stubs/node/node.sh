# The node host of the tests, sourced by stubs/run-tests.sh inside its private mount namespace
# (unshare -m): nothing here changes this machine's own files.
#
# - /etc, /opt, /var and /home are overlaid, so that the node's files (stubs/node/files), its
#   users (root with its home in the node folder, and the non-root user "tester") and the back-end
#   key /home/install/.ssh/id_dsa exist in the namespace only;
# - the client keys that cmd.RunCommand reads from the classpath are generated into
#   $NODE_DIR/classpath (never committed), authorized on the node and given to root's ~/.ssh for
#   the OpenSSH client;
# - sshd listens on 127.0.0.1 and 127.0.0.2 (two nodes), and a second sshd on 127.0.0.3 offers only
#   key exchanges that sshj 0.27 lacks (the node that makes cmd.RunCommand fall back to ssh);
# - the commands that would change this machine (reboot, setting the clock, ip link, ifdown/ifup,
#   /proc/sysrq-trigger) are stand-ins in stubs/node/bin that record what was asked in
#   $NODE_DIR/records; systemctl is a stand-in too (stubs/node/units), bound over
#   /usr/bin/systemctl.

start_node() {
	export NODE_STUBS=$PWD/stubs/node
	local stubs=$NODE_STUBS
	export NODE_DIR=$PWD/target/node
	rm -rf "$NODE_DIR"
	mkdir -p "$NODE_DIR"/{keys,classpath,overlay,run}
	touch "$NODE_DIR/records"

	for dir in etc opt var home; do
		mkdir -p "$NODE_DIR/overlay/$dir/up" "$NODE_DIR/overlay/$dir/work"
		mount -t overlay overlay -o "lowerdir=/$dir,upperdir=$NODE_DIR/overlay/$dir/up,workdir=$NODE_DIR/overlay/$dir/work" "/$dir"
	done
	cp -r "$stubs/files/." /
	mkdir -p /var/anywhere/logs /run/sshd
	mount --bind "$stubs/bin/reboot" /usr/sbin/reboot
	mount --bind "$stubs/bin/systemctl" /usr/bin/systemctl

	# root's home and login shell, and the user "tester"
	mkdir -p "$NODE_DIR/root/.ssh" /home/tester /home/install/.ssh
	sed -i "s|^root:.*|root:x:0:0:root:$NODE_DIR/root:$stubs/bin/node-shell|" /etc/passwd
	if ! grep -q '^tester:' /etc/passwd; then
		echo "tester:x:4242:4242:tester:/home/tester:/bin/bash" >> /etc/passwd
		echo "tester:x:4242:" >> /etc/group
		echo "tester:*:19000:0:99999:7:::" >> /etc/shadow
	fi
	chown tester:tester /home/tester

	ssh-keygen -q -t ed25519 -N '' -f "$NODE_DIR/keys/ssh_host_ed25519_key"
	ssh-keygen -q -t ecdsa -N '' -f "$NODE_DIR/keys/ssh_host_ecdsa_key"
	ssh-keygen -q -t dsa -m PEM -N '' -f "$NODE_DIR/classpath/id_dsa.archivas_weak"
	cp "$NODE_DIR/classpath/id_dsa.archivas_weak.pub" "$NODE_DIR/authorized_keys"
	chmod 644 "$NODE_DIR/authorized_keys"
	cp "$NODE_DIR/classpath/id_dsa.archivas_weak" "$NODE_DIR/root/.ssh/id_dsa"
	cp "$NODE_DIR/classpath/id_dsa.archivas_weak" /home/install/.ssh/id_dsa
	cat > "$NODE_DIR/root/.ssh/config" <<-CONFIG
		Host *
		    StrictHostKeyChecking accept-new
		    UserKnownHostsFile $NODE_DIR/root/.ssh/known_hosts
		    IdentityFile $NODE_DIR/root/.ssh/id_dsa
		    PubkeyAcceptedAlgorithms +ssh-dss
		    LogLevel ERROR
	CONFIG
	chmod 600 "$NODE_DIR/root/.ssh/"*

	sed -e "s|@NODE_DIR@|$NODE_DIR|g" -e "s|@STUBS@|$stubs|g" "$stubs/sshd_config" > "$NODE_DIR/sshd_config"
	cp "$NODE_DIR/sshd_config" "$NODE_DIR/sshd_config_modern"
	printf 'ListenAddress 127.0.0.1\nListenAddress 127.0.0.2\n' >> "$NODE_DIR/sshd_config"
	printf 'ListenAddress 127.0.0.3\nKexAlgorithms sntrup761x25519-sha512@openssh.com\n' >> "$NODE_DIR/sshd_config_modern"
	/usr/sbin/sshd -D -e -f "$NODE_DIR/sshd_config" > "$NODE_DIR/sshd.log" 2>&1 &
	PIDS+=($!)
	/usr/sbin/sshd -D -e -f "$NODE_DIR/sshd_config_modern" > "$NODE_DIR/sshd_modern.log" 2>&1 &
	PIDS+=($!)
	for address in 127.0.0.1 127.0.0.2 127.0.0.3; do
		wait_for_port "$address" 22 30
	done

	export NODE_IPS=127.0.0.1,127.0.0.2 NODE_FALLBACK_IP=127.0.0.3 NODE_USER=tester
	export PATH=$stubs/bin:$PATH
}
