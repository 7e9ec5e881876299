#!/bin/sh
# Makes the stand-in servers' key store (one self-signed certificate naming every host in stubs/server/hosts),
# unless it is there already. Usage: make-keystore.sh <file.jks>   (password: changeit)
ks="$1"
[ -f "$ks" ] && exit 0
dir=$(dirname "$0")
san=$(grep -v '^#' "$dir/hosts" | awk 'NF>=2 {printf "%sdns:%s", (n++ ? "," : ""), $2}')
mkdir -p "$(dirname "$ks")"
keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -alias stub -keyalg RSA -keysize 2048 \
  -validity 3650 -dname "CN=stand-in servers" -ext "SAN=$san,ip:127.0.0.1" -storetype JKS >/dev/null 2>&1
