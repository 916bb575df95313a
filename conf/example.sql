-- Example rows for the README's example and the tests, run on the stand-in database through its
-- URL: INIT=RUNSCRIPT FROM 'conf/example.sql'. Idempotent: it runs at every connect.

-- issue 4: PDO target tables, their record types (JLOADER_PDO.GET_PDO_RECORD reads them) and the
-- column map of the multi-header record types (header column counter_name fills column_name)
CREATE TABLE IF NOT EXISTS pdo_call (ne VARCHAR2(16), ts DATE, att NUMBER(10), drops NUMBER(10));
CREATE TABLE IF NOT EXISTS pdo_cell (ne VARCHAR2(16), cell VARCHAR2(16), ts DATE, load_pct NUMBER(5,2));

MERGE INTO jloader_pdo_record_type (version_name, record_type, table_name, post_load_proc, max_batch_count,
    date_format, key_columns, post_load_trace) KEY (version_name, record_type) VALUES
  ('PDO', '*CALL', 'PDO_CALL', 'JLOADER_PDO.POST_LOAD', 2, 'yyyy-MM-dd HH:mm', 'NE,TS', 'Y'),
  ('PDO', '*CELL', 'PDO_CELL', 'JLOADER_PDO.POST_LOAD', 50, 'yyyy-MM-dd HH:mm', NULL, 'N'),
  ('PDO', 'MH_CALL', 'PDO_CALL', 'JLOADER_PDO.POST_LOAD', 50, 'yyyy-MM-dd HH:mm', NULL, 'N'),
  ('PDO', 'MH_CELL', 'PDO_CELL', 'JLOADER_PDO.POST_LOAD', 50, 'yyyy-MM-dd HH:mm', NULL, 'N');

MERGE INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name)
    KEY (version_name, record_type, column_name) VALUES
  ('PDO', 'MH_CALL', 'PDO_CALL', 'NE', 'NE'),
  ('PDO', 'MH_CALL', 'PDO_CALL', 'TS', 'TS'),
  ('PDO', 'MH_CALL', 'PDO_CALL', 'ATT', 'ATT'),
  ('PDO', 'MH_CALL', 'PDO_CALL', 'DROPS', 'DROPS'),
  ('PDO', 'MH_CELL', 'PDO_CELL', 'NE', 'NE'),
  ('PDO', 'MH_CELL', 'PDO_CELL', 'CELL', 'CELL'),
  ('PDO', 'MH_CELL', 'PDO_CELL', 'TS', 'TS'),
  ('PDO', 'MH_CELL', 'PDO_CELL', 'LOAD_PCT', 'LOAD');
