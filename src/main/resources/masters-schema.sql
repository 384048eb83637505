-- Master data tables of the database masters provider (EssentialMastersManagement.xml).
-- MASTERLIST names the masters; each master has a table of its own with a last_modified column.
CREATE TABLE IF NOT EXISTS MASTERLIST (MASTERNAME VARCHAR(64) PRIMARY KEY);
CREATE TABLE IF NOT EXISTS BRANCH (ENTRY_MODE VARCHAR(16), ENTRY_ID VARCHAR(32), ENTRY_VALUE VARCHAR(255), last_modified BIGINT);
