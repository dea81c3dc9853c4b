#!/usr/bin/env bash
# Installs MariaDB when missing, starts it, creates the service's database couponcard, the tests'
# database couponcard_test and their user, and loads the schema into both.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null 2>&1; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
  service mariadb start >/dev/null
fi
mariadb -e "CREATE USER IF NOT EXISTS 'couponcard'@'localhost' IDENTIFIED BY 'couponcard';"
for db in couponcard couponcard_test; do
  mariadb -e "CREATE DATABASE IF NOT EXISTS $db DEFAULT CHARACTER SET utf8mb4;
    GRANT ALL PRIVILEGES ON $db.* TO 'couponcard'@'localhost';"
  cat src/main/resources/sql/*.sql | mariadb $db
done
