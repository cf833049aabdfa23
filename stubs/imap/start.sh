#!/usr/bin/env bash
# Starts the IMAP stand-in (Dovecot, see dovecot.conf) with the accounts of the given file
# (default: accounts.txt beside this script) and, for an account that has no mail yet, the
# sample messages of sample/.
set -e
here=$(cd "$(dirname "$0")" && pwd)
state=/tmp/datakeep-stubs/imap
accounts=${1:-$here/accounts.txt}
mkdir -p $state/run $state/mail
chown mail:mail $state/mail
[ -f $state/cert.pem ] || openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=imap.gmail.com \
	-keyout $state/key.pem -out $state/cert.pem 2>/dev/null
grep -v '^#' "$accounts" | grep : | sed 's/:/:{PLAIN}/' > $state/users
doveadm -c $here/dovecot.conf stop 2>/dev/null || true
dovecot -c $here/dovecot.conf
for user in $(grep -v '^#' "$accounts" | grep : | cut -d: -f1); do
	if [ ! -d $state/mail/$user ]; then
		doveadm -c $here/dovecot.conf mailbox create -u $user "[Gmail]" "[Gmail]/Sent Mail"
		for eml in $here/sample/*.eml; do
			doveadm -c $here/dovecot.conf save -u $user -m INBOX < $eml
		done
	fi
done
