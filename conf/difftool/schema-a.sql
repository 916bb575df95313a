-- Example schema A for the difftool (README): two partitioned traffic tables. The stand-in runs
-- it at each connect (INIT in the URL), so it starts the tables over each time.

DROP TABLE IF EXISTS cell_traffic;
CREATE TABLE cell_traffic (
  cell_id      VARCHAR2(20) NOT NULL,
  tstamp       DATE NOT NULL,
  instance_id  NUMBER(10),
  fullkey      VARCHAR2(64),
  calls        NUMBER(10),
  drops        NUMBER(10),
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
  ('CELL_TRAFFIC', 'P20080103', 3, 'TIMESTAMP ''2008-01-04 00:00:00'''),
  ('LINK_TRAFFIC', 'P20080101', 1, 'TIMESTAMP ''2008-01-02 00:00:00''');

INSERT INTO cell_traffic VALUES
  ('cell1', TIMESTAMP '2008-01-01 00:00:00', 1, 'RNC1/cell1', 5, 0),
  ('cell2', TIMESTAMP '2008-01-01 00:00:00', 2, 'RNC1/cell2', 7, 1),
  ('cell1', TIMESTAMP '2008-01-01 01:00:00', 1, 'RNC1/cell1', 3, 0),
  ('cell1', TIMESTAMP '2008-01-02 00:00:00', 1, 'RNC1/cell1', 4, 0),
  ('cell2', TIMESTAMP '2008-01-02 00:00:00', 2, 'RNC1/cell2', 8, 0),
  ('cell1', TIMESTAMP '2008-01-03 00:00:00', 1, 'RNC1/cell1', 9, 0);

INSERT INTO link_traffic VALUES
  ('link1', TIMESTAMP '2008-01-01 00:00:00', 1, 'RNC1/link1', 1000);
