-- Run after conf/example.sql: counter group IubLink of a later version, XML3GPP_LC, whose table is
-- configured by a lower-case name.
MERGE INTO jloader_pdo_record_type (version_name, record_type, table_name, post_load_proc, max_batch_count)
    KEY (version_name, record_type) VALUES ('XML3GPP_LC', 'IubLink', 'xml_iublink', 'JLOADER_XML.POST_LOAD', 100);

MERGE INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name,
    post_load_proc, max_batch_count, post_load_trace, dn_print_class) KEY (version_name, record_type, table_name) VALUES
  (3, 'XML3GPP_LC', 'xml_iublink', 'IubLink', 'xml_iublink', 'JLOADER_XML.POST_LOAD', 100, 'N',
    'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter');

MERGE INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type, data_scale,
    array_index) KEY (version_name, record_type, table_name, column_name) VALUES
  ('XML3GPP_LC', 'IubLink', 'xml_iublink', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('XML3GPP_LC', 'IubLink', 'xml_iublink', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('XML3GPP_LC', 'IubLink', 'xml_iublink', 'LINK_UP', 'pmLinkUp', 'NUMBER', 0, NULL),
  ('XML3GPP_LC', 'IubLink', 'xml_iublink', 'LINK_DOWN', 'pmLinkDown', 'NUMBER', 0, NULL);
