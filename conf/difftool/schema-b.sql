-- Example schema B for the difftool (README): schema A's tables with a few differences. In
-- CELL_TRAFFIC: an extra column (erlangs), cell1's calls on 2008-01-01 00:00 and drops on
-- 2008-01-02 differ, cell3 is only here, and partition P20080103 is missing. LINK_TRAFFIC is the
-- same. The stand-in runs it at each connect (INIT in the URL), so it starts over each time.

DROP TABLE IF EXISTS cell_traffic;
CREATE TABLE cell_traffic (
  cell_id      VARCHAR2(20) NOT NULL,
  tstamp       DATE NOT NULL,
  instance_id  NUMBER(10),
  fullkey      VARCHAR2(64),
  calls        NUMBER(10),
  drops        NUMBER(10),
  erlangs      FLOAT,
  PRIMARY KEY (cell_id, tstamp)
);

DROP TABLE IF EXISTS link_traffic;
CREATE TABLE link_traffic (
  link_id      VARCHAR2(20) NOT NULL,
  tstamp       DATE NOT NULL,
  instance_id  NUMBER(10),
  fullkey      VARCHAR2(64),
  octets       NUMBER(10),
  PRIMARY KEY (link_id, tstamp)
);

DELETE FROM wmd_dict_table WHERE table_name IN ('cell_traffic', 'link_traffic');
INSERT INTO wmd_dict_table VALUES ('cell_traffic', 'Y', 0), ('link_traffic', 'Y', 0);

DELETE FROM user_part_key_columns WHERE name IN ('CELL_TRAFFIC', 'LINK_TRAFFIC');
INSERT INTO user_part_key_columns (name, column_name) VALUES ('CELL_TRAFFIC', 'TSTAMP'), ('LINK_TRAFFIC', 'TSTAMP');

DELETE FROM user_tab_partitions WHERE table_name IN ('CELL_TRAFFIC', 'LINK_TRAFFIC');
INSERT INTO user_tab_partitions VALUES
  ('CELL_TRAFFIC', 'P20080101', 1, 'TIMESTAMP ''2008-01-02 00:00:00'''),
  ('CELL_TRAFFIC', 'P20080102', 2, 'TIMESTAMP ''2008-01-03 00:00:00'''),
  ('LINK_TRAFFIC', 'P20080101', 1, 'TIMESTAMP ''2008-01-02 00:00:00''');

INSERT INTO cell_traffic VALUES
  ('cell1', TIMESTAMP '2008-01-01 00:00:00', 1, 'RNC1/cell1', 6, 0, 0.5),
  ('cell2', TIMESTAMP '2008-01-01 00:00:00', 2, 'RNC1/cell2', 7, 1, 0.7),
  ('cell1', TIMESTAMP '2008-01-01 01:00:00', 1, 'RNC1/cell1', 3, 0, 0.3),
  ('cell3', TIMESTAMP '2008-01-01 00:00:00', 3, 'RNC1/cell3', 2, 0, 0.2),
  ('cell1', TIMESTAMP '2008-01-02 00:00:00', 1, 'RNC1/cell1', 4, 2, 0.4),
  ('cell2', TIMESTAMP '2008-01-02 00:00:00', 2, 'RNC1/cell2', 8, 0, 0.8);

INSERT INTO link_traffic VALUES
  ('link1', TIMESTAMP '2008-01-01 00:00:00', 1, 'RNC1/link1', 1000);
