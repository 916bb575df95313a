-- The 3GPP XML example's tables and configuration rows, for the database stand-in: run it with the
-- connection, e.g. -P "jloader.db.url=jdbc:jloaderstub:mem:demo;INIT=RUNSCRIPT FROM 'conf/xml3gpp.sql'".
-- It runs again at every connect, so it only creates what is missing and replaces its own rows.

-- Target tables: the DN (:fdn), the interval start (:tstamp), attributes of the counter group,
-- element and entry (:granularityPeriod, :nesw, :element_name), and the counters.
CREATE TABLE IF NOT EXISTS xml_utrancell (
  fdn            VARCHAR2(256),
  tstamp         TIMESTAMP,
  gp             NUMBER(10),
  nesw           VARCHAR2(32),
  element_name   VARCHAR2(32),
  call_attempts  NUMBER(10),
  call_drops     NUMBER(10),
  res_0          NUMBER(10),
  res_1          NUMBER(10),
  res_2          NUMBER(10)
);

CREATE TABLE IF NOT EXISTS xml_iublink (
  fdn            VARCHAR2(256),
  tstamp         TIMESTAMP,
  link_up        NUMBER(10),
  link_down      NUMBER(10)
);

-- The post-load procedure: records each table reference it is called with.
CREATE TABLE IF NOT EXISTS xml_post_load_log (
  wml_table_ref  VARCHAR2(256),
  logged_at      TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
CREATE ALIAS IF NOT EXISTS xml_post_load FOR "stubs.XmlExampleProcedures.postLoad";

-- Counter groups UtranCell and IubLink of version XML3GPP.
DELETE FROM jloader_pdo_record_type WHERE version_name = 'XML3GPP';
INSERT INTO jloader_pdo_record_type (version_name, record_type, table_name, post_load_proc, max_batch_count)
  VALUES ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'xml_post_load', 100);
INSERT INTO jloader_pdo_record_type (version_name, record_type, table_name, post_load_proc, max_batch_count)
  VALUES ('XML3GPP', 'IubLink', 'XML_IUBLINK', 'xml_post_load', 100);

DELETE FROM jloader_pdo_config_v WHERE version_name = 'XML3GPP';
INSERT INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name,
    post_load_proc, max_batch_count, post_load_trace, dn_print_class)
  VALUES (1, 'XML3GPP', 'XML_UTRANCELL', 'UtranCell', 'XML_UTRANCELL', 'xml_post_load', 100, 'N',
    'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter');
INSERT INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name,
    post_load_proc, max_batch_count, post_load_trace, dn_print_class)
  VALUES (2, 'XML3GPP', 'XML_IUBLINK', 'IubLink', 'XML_IUBLINK', 'xml_post_load', 100, 'N',
    'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter');

DELETE FROM jloader_colmap_tv WHERE version_name = 'XML3GPP';
INSERT INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type, data_scale, array_index) VALUES
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'GP', ':granularityPeriod', 'NUMBER', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'NESW', ':nesw', 'VARCHAR2', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'ELEMENT_NAME', ':element_name', 'VARCHAR2', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'CALL_ATTEMPTS', 'pmCallAttempts', 'NUMBER', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'CALL_DROPS', 'pmCallDrops', 'NUMBER', 0, NULL),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'RES_0', 'pmRes', 'NUMBER', 0, 0),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'RES_1', 'pmRes', 'NUMBER', 0, 1),
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'RES_2', 'pmRes', 'NUMBER', 0, 2),
  ('XML3GPP', 'IubLink', 'XML_IUBLINK', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('XML3GPP', 'IubLink', 'XML_IUBLINK', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('XML3GPP', 'IubLink', 'XML_IUBLINK', 'LINK_UP', 'pmLinkUp', 'NUMBER', 0, NULL),
  ('XML3GPP', 'IubLink', 'XML_IUBLINK', 'LINK_DOWN', 'pmLinkDown', 'NUMBER', 0, NULL);
