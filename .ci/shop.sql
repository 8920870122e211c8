-- The user and the database to try the workbench on, and that the tests use (they recreate the table).
CREATE DATABASE IF NOT EXISTS shop;
CREATE USER IF NOT EXISTS 'workbench'@'localhost' IDENTIFIED BY 'workbench';
CREATE USER IF NOT EXISTS 'workbench'@'127.0.0.1' IDENTIFIED BY 'workbench';
GRANT ALL ON shop.* TO 'workbench'@'localhost';
GRANT ALL ON shop.* TO 'workbench'@'127.0.0.1';
CREATE TABLE IF NOT EXISTS shop.items (id INT PRIMARY KEY, name VARCHAR(40), price DECIMAL(8,2));
INSERT IGNORE INTO shop.items VALUES (1, 'apple', 0.50), (2, 'pear', 0.80), (3, 'plum', 1.20);
