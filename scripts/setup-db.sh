#!/usr/bin/env bash
# Installs MariaDB when missing, starts it, creates the couponcard database and user, loads the schema.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mariadb -e "CREATE DATABASE IF NOT EXISTS couponcard DEFAULT CHARACTER SET utf8mb4;
  CREATE USER IF NOT EXISTS 'couponcard'@'localhost' IDENTIFIED BY 'couponcard';
  GRANT ALL PRIVILEGES ON couponcard.* TO 'couponcard'@'localhost';"
cat src/main/resources/sql/*.sql | mariadb couponcard
