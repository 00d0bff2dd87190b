# The node host of the tests, sourced by stubs/run-tests.sh inside its private mount namespace
# (unshare -m): nothing here changes this machine's own files.
#
# - /etc, /opt, /var, /home and /usr are overlaid, so that the node's files (stubs/node/files:
#   its config and version files and the product's scripts, which are stand-ins), its users (root
#   with its home in the node folder, the non-root user "tester", the installer's user
#   "install" and "refused", to whom sshd opens no session) and the back-end key
#   /home/install/.ssh/id_dsa exist in the namespace only;
# - the client keys that cmd.RunCommand reads from the classpath are generated into
#   $NODE_DIR/classpath (never committed), authorized on the node and given to root's ~/.ssh for
#   the OpenSSH client;
# - sshd listens on 127.0.0.1 and 127.0.0.2 (two nodes), and a second sshd on 127.0.0.3 offers only
#   key exchanges that sshj 0.27 lacks (the node that makes cmd.RunCommand fall back to ssh);
# - the commands that would change this machine (reboot, setting the clock, ip link, ifdown/ifup)
#   are stand-ins in stubs/node/bin that record what was asked in $NODE_DIR/records, and root's
#   login shell writes to $NODE_DIR/sysrq-trigger what it is asked to write to
#   /proc/sysrq-trigger; systemctl is a stand-in too (stubs/node/units), bound over
#   /usr/bin/systemctl;
# - progress_server.py plays the installer's progress server, on one port for each progress file.

start_node() {
	export NODE_STUBS=$PWD/stubs/node
	local stubs=$NODE_STUBS
	export NODE_DIR=$PWD/target/node
	rm -rf "$NODE_DIR"
	mkdir -p "$NODE_DIR"/{keys,classpath,overlay,run}
	touch "$NODE_DIR/records"

	for dir in etc opt var home usr; do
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
	local user id=4242
	for user in tester install refused; do
		if ! grep -q "^$user:" /etc/passwd; then
			echo "$user:x:$id:$id:$user:/home/$user:/bin/bash" >> /etc/passwd
			echo "$user:x:$id:" >> /etc/group
			echo "$user:*:19000:0:99999:7:::" >> /etc/shadow
		fi
		id=$((id + 1))
	done
	chmod 666 "$NODE_DIR/records"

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
	chmod 600 "$NODE_DIR/root/.ssh/"* /home/install/.ssh/id_dsa
	chown -R tester:tester /home/tester
	chown -R install:install /home/install

	sed -e "s|@NODE_DIR@|$NODE_DIR|g" -e "s|@STUBS@|$stubs|g" "$stubs/sshd_config" > "$NODE_DIR/sshd_config"
	cp "$NODE_DIR/sshd_config" "$NODE_DIR/sshd_config_modern"
	printf 'ListenAddress 127.0.0.1\nListenAddress 127.0.0.2\n' >> "$NODE_DIR/sshd_config"
	printf 'ListenAddress 127.0.0.3\nKexAlgorithms sntrup761x25519-sha512@openssh.com\n' >> "$NODE_DIR/sshd_config_modern"
	# the user "refused" logs in, but the node opens no session for it
	printf 'Match User refused\n\tMaxSessions 0\n' >> "$NODE_DIR/sshd_config"
	/usr/sbin/sshd -D -e -f "$NODE_DIR/sshd_config" > "$NODE_DIR/sshd.log" 2>&1 &
	PIDS+=($!)
	/usr/sbin/sshd -D -e -f "$NODE_DIR/sshd_config_modern" > "$NODE_DIR/sshd_modern.log" 2>&1 &
	PIDS+=($!)
	for address in 127.0.0.1 127.0.0.2 127.0.0.3; do
		wait_for_port "$address" 22 30
	done

	# the installer's progress server: one port for each progress file
	local port=7894 progress
	for progress in done error cut; do
		python3 "$stubs/progress_server.py" "$port" "$stubs/progress/$progress.txt" &
		PIDS+=($!)
		wait_for_port 127.0.0.1 "$port" 30
		export "PROGRESS_${progress^^}_PORT=$port"
		port=$((port + 1))
	done

	export NODE_IPS=127.0.0.1,127.0.0.2 NODE_FALLBACK_IP=127.0.0.3 NODE_USER=tester
	export PATH=$stubs/bin:$PATH
}
