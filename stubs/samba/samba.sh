# The Active Directory host of the tests, sourced by stubs/run-tests.sh inside its mount
# namespace: Samba's AD domain controller from Debian, provisioned at each start in target/samba
# (realm TEST.LAN, host vm.test.lan on 127.0.0.1, LDAP, Kerberos and CLDAP only, simple binds
# allowed before StartTLS), with the ldap/vm.test.lan service name, a krb5.conf for the Java
# client, the host name mapped in /etc/hosts, and the DC's CA certificate put on the test
# classpath as /ad-ca.pem (and another certificate as /other-ca.pem). The administrator's password is made at each start; nothing here is
# committed.

start_samba() {
	export SAMBA_DIR=$PWD/target/samba
	rm -rf "$SAMBA_DIR"
	mkdir -p "$SAMBA_DIR/classpath"
	local password
	password="Ad-$(od -An -N8 -tx1 /dev/urandom | tr -d ' \n')-1"
	samba-tool domain provision --realm=TEST.LAN --domain=TEST --server-role=dc --dns-backend=SAMBA_INTERNAL \
		--targetdir="$SAMBA_DIR" --host-name=vm --host-ip=127.0.0.1 --adminpass="$password" \
		--option="interfaces=lo" --option="bind interfaces only=yes" > "$SAMBA_DIR/provision.log" 2>&1
	sed -i -e '/dns forwarder/d' -e "s|log file = .*|log file = $SAMBA_DIR/log.%m|" \
		-e 's|\[global\]|[global]\n\tserver services = ldap kdc cldap\n\tldap server require strong auth = no|' \
		"$SAMBA_DIR/etc/smb.conf"
	echo "127.0.0.1 vm.test.lan" >> /etc/hosts

	samba -s "$SAMBA_DIR/etc/smb.conf" -i -M single > "$SAMBA_DIR/samba.log" 2>&1 &
	PIDS+=($!)
	wait_for_port 127.0.0.1 88 120
	wait_for_port 127.0.0.1 389 120
	samba-tool spn add ldap/vm.test.lan 'VM$' -s "$SAMBA_DIR/etc/smb.conf" > /dev/null

	cat > "$SAMBA_DIR/krb5.conf" <<-KRB5
		[libdefaults]
		    default_realm = TEST.LAN
		    dns_lookup_kdc = false
		    dns_lookup_realm = false
		    dns_canonicalize_hostname = false
		    rdns = false
		[realms]
		    TEST.LAN = {
		        kdc = 127.0.0.1
		        admin_server = 127.0.0.1
		    }
		[domain_realm]
		    .test.lan = TEST.LAN
		    test.lan = TEST.LAN
	KRB5
	# samba makes its TLS certificates once it runs
	for _ in $(seq 1 60); do
		[ -s "$SAMBA_DIR/private/tls/ca.pem" ] && break
		sleep 1
	done
	cp "$SAMBA_DIR/private/tls/ca.pem" "$SAMBA_DIR/classpath/ad-ca.pem"
	# a certificate that is not the DC's
	openssl req -x509 -newkey rsa:2048 -nodes -subj /CN=not-the-dc -days 2 -keyout /dev/null \
		-out "$SAMBA_DIR/classpath/other-ca.pem" 2> /dev/null

	export AD_HOST=ldap://vm.test.lan AD_DOMAIN=test.lan AD_ADMIN=Administrator AD_PASSWORD=$password
	export AD_KRB5_CONF=$SAMBA_DIR/krb5.conf AD_CERT=/ad-ca.pem
}
