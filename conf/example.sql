-- Example rows for the README's example and the tests, run on the stand-in database through its
-- URL: INIT=RUNSCRIPT FROM 'conf/example.sql'. Idempotent: it runs at every connect.

-- PDO target tables, their record types (JLOADER_PDO.GET_PDO_RECORD reads them) and the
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

-- 3GPP XML target tables and the configuration (version XML3GPP) that maps the counter
-- groups UtranCell and IubLink of conf/example/A20080101.1200-1215_RNC01.xml to them.
-- The columns: the DN (:fdn), the interval start (:tstamp), attributes of the counter group,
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

-- Counter groups UtranCell and IubLink of version XML3GPP.
MERGE INTO jloader_pdo_record_type (version_name, record_type, table_name, post_load_proc, max_batch_count)
    KEY (version_name, record_type) VALUES
  ('XML3GPP', 'UtranCell', 'XML_UTRANCELL', 'JLOADER_XML.POST_LOAD', 100),
  ('XML3GPP', 'IubLink', 'XML_IUBLINK', 'JLOADER_XML.POST_LOAD', 100);

MERGE INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name,
    post_load_proc, max_batch_count, post_load_trace, dn_print_class) KEY (version_name, record_type, table_name) VALUES
  (1, 'XML3GPP', 'XML_UTRANCELL', 'UtranCell', 'XML_UTRANCELL', 'JLOADER_XML.POST_LOAD', 100, 'N',
    'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter'),
  (2, 'XML3GPP', 'XML_IUBLINK', 'IubLink', 'XML_IUBLINK', 'JLOADER_XML.POST_LOAD', 100, 'N',
    'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter');

MERGE INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type, data_scale,
    array_index) KEY (version_name, record_type, table_name, column_name) VALUES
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

-- Remediation. The target table, the record types of version REM (the header group
-- jloader.core.Global too: the remediation handler needs a mapping for every group it is given)
-- and the column map, whose accumulator, reset_test and bit_size columns drive the remediation
CREATE TABLE IF NOT EXISTS rem_cell (fdn VARCHAR2(256), tstamp DATE, pm_a NUMBER(12), pm_b NUMBER(12), pm_g NUMBER(12));

MERGE INTO jloader_pdo_record_type (version_name, record_type, table_name) KEY (version_name, record_type) VALUES
  ('REM', 'RemCell', 'REM_CELL'),
  ('REM', 'jloader.core.Global', 'NONE');

MERGE INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name,
    max_batch_count, dn_print_class) KEY (version_name, record_type) VALUES
  (600, 'REM', 'NONE', 'jloader.core.Global', NULL, NULL, NULL),
  (601, 'REM', 'REM_CELL', 'RemCell', 'REM_CELL', 50,
   'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistingushedNamePrinter');

MERGE INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type,
    accumulator, reset_test, bit_size) KEY (version_name, record_type, column_name) VALUES
  ('REM', 'RemCell', 'REM_CELL', 'FDN', ':fdn', 'VARCHAR2', 'N', 'N', NULL),
  ('REM', 'RemCell', 'REM_CELL', 'TSTAMP', ':tstamp', 'DATE', 'N', 'N', NULL),
  ('REM', 'RemCell', 'REM_CELL', 'PM_A', 'pmA', 'NUMBER', 'Y', 'Y', NULL),
  ('REM', 'RemCell', 'REM_CELL', 'PM_B', 'pmB', 'NUMBER', 'Y', 'N', 16),
  ('REM', 'RemCell', 'REM_CELL', 'PM_G', 'pmG', 'NUMBER', 'N', 'N', NULL);

-- The element map of the cluster xml-3gpp-counterfile (the processor of that name loads it):
-- RNC01 on top, two NodeBs below it
MERGE INTO jloader_element (element_id, cluster_name, element_type, element_name) KEY (element_id) VALUES
  (701, 'xml-3gpp-counterfile', 'RNC', 'RNC01'),
  (702, 'xml-3gpp-counterfile', 'NodeB', 'NB01'),
  (703, 'xml-3gpp-counterfile', 'NodeB', 'NB02');

DELETE FROM jloader_element_map WHERE cluster_name = 'xml-3gpp-counterfile';
INSERT INTO jloader_element_map (element_id, parent_element_id, cluster_name) VALUES
  (701, NULL, 'xml-3gpp-counterfile'),
  (702, 701, 'xml-3gpp-counterfile'),
  (703, 701, 'xml-3gpp-counterfile');

-- Ericsson UMTS (RANOS). The target tables of the counter groups of the two example files
-- conf/example/A20100301.1200_SubNetwork=ONRM,SubNetwork=RNC01,MeContext=<RNC01|NB7>_statsfile.xml,
-- mapped alike in the four RANOS versions (the VERSION column records the version detected; the
-- file header's group is always of P5ED), each group with its rewrite function (dn_rewrite_func) and
-- the 001 RanosDNPrinter as the printer of the :fdn column; the topology of RNC01.
CREATE TABLE IF NOT EXISTS erc_utrancell (fdn VARCHAR2(256), tstamp DATE, version VARCHAR2(8), rnc_system VARCHAR2(16),
  norab NUMBER(10), samples_cs12 NUMBER(10), sum_cs12 NUMBER(10), sum_1rl NUMBER(10), samples_1rl NUMBER(10),
  ho_cs12_rup NUMBER(10), irat_cc_att_rup NUMBER(10), pct_1rl_num NUMBER(12,4), hold_time_den NUMBER(12), hold_time_num NUMBER(12));
CREATE TABLE IF NOT EXISTS erc_utranrelation (fdn VARCHAR2(256), tstamp DATE, version VARCHAR2(8), ho_cs12 NUMBER(10), rl_add NUMBER(10));
CREATE TABLE IF NOT EXISTS erc_gsmrelation (fdn VARCHAR2(256), tstamp DATE, version VARCHAR2(8), irat_cc_att NUMBER(10));
CREATE TABLE IF NOT EXISTS erc_ethernet (fdn VARCHAR2(256), tstamp DATE, version VARCHAR2(8), in_hi FLOAT, out_hi FLOAT, in_lo NUMBER(10));
CREATE TABLE IF NOT EXISTS erc_cellcarrier (fdn VARCHAR2(256), tstamp DATE, version VARCHAR2(8), tx_power NUMBER(10));
CREATE TABLE IF NOT EXISTS erc_pluginunit (fdn VARCHAR2(256), tstamp DATE, version VARCHAR2(8), in_hi FLOAT, out_hi FLOAT);

MERGE INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name, max_batch_count,
    dn_print_class, dn_rewrite_func) KEY (version_name, jloader_table_id)
  SELECT t.id, v.version_name, t.tab, t.record_type, t.tab, 100,
         'com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos.RanosDNPrinter', t.func
    FROM (VALUES ('ERC.RANOS.P5ED'), ('ERC.RANOS.P5MD'), ('ERC.RANOS.P6'), ('ERC.RANOS.P7')) v(version_name)
   CROSS JOIN (VALUES
    (801, 'jloader.core.Global_RNC', NULL, 'rewrite_GlobalRNC'),
    (802, 'jloader.core.Global_NodeB', NULL, 'rewrite_GlobalRNC'),
    (803, 'UtranCell', 'ERC_UTRANCELL', 'rewrite_UtranCell'),
    (804, 'UtranRelation', 'ERC_UTRANRELATION', 'rewrite_UtranRelation'),
    (805, 'GsmRelation', 'ERC_GSMRELATION', 'rewrite_GsmRelation'),
    (806, 'FastEthernet_RNC', 'ERC_ETHERNET', 'rewrite_FastEthernet_RNC'),
    (807, 'GigaBitEthernet_RNC', 'ERC_ETHERNET', 'rewrite_GigaBitEthernet_RNC'),
    (808, 'CellCarrier', 'ERC_CELLCARRIER', 'rewrite_CellCarrier'),
    (809, 'PlugInUnit_RNC', 'ERC_PLUGINUNIT', NULL),
    (810, 'PlugInUnit_NodeB', 'ERC_PLUGINUNIT', NULL)) t(id, record_type, tab, func);

-- counter '$' stands for the version's short name, stored as an SQL literal
MERGE INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type, data_scale)
    KEY (version_name, record_type, column_name)
  SELECT v.version_name, c.record_type, c.tab, c.col,
         CASE c.counter WHEN '$' THEN '$''' || SUBSTR(v.version_name, 11) || '''' ELSE c.counter END, c.type, c.scale
    FROM (VALUES ('ERC.RANOS.P5ED'), ('ERC.RANOS.P5MD'), ('ERC.RANOS.P6'), ('ERC.RANOS.P7')) v(version_name)
   CROSS JOIN (VALUES
    ('UtranCell', 'ERC_UTRANCELL', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'VERSION', '$', 'VARCHAR2', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'RNC_SYSTEM', ':system', 'VARCHAR2', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'NORAB', 'PMNORABESTABLISHSUCCESSSPEECH', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'SAMPLES_CS12', 'PMSAMPLESBESTCS12ESTABLISH', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'SUM_CS12', 'PMSUMBESTCS12ESTABLISH', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'SUM_1RL', 'PMSUMUESWITH1RLS1RLINACTSET', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'SAMPLES_1RL', 'PMSAMPLESUESWITH1RLS1RLINACTSET', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'HO_CS12_RUP', 'PMSUCCNONBLINDINTERFREQHOCSSPEECH12_RUP', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'IRAT_CC_ATT_RUP', 'PMNOOUTIRATCCATT_RUP', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'PCT_1RL_NUM', 'ER_PERCENT_UES_1RL_NUMERATOR', 'NUMBER', 4),
    ('UtranCell', 'ERC_UTRANCELL', 'HOLD_TIME_DEN', 'ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_DENOMINATOR', 'NUMBER', 0),
    ('UtranCell', 'ERC_UTRANCELL', 'HOLD_TIME_NUM', 'ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_NUMERATOR', 'NUMBER', 0),
    ('UtranRelation', 'ERC_UTRANRELATION', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('UtranRelation', 'ERC_UTRANRELATION', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('UtranRelation', 'ERC_UTRANRELATION', 'VERSION', '$', 'VARCHAR2', 0),
    ('UtranRelation', 'ERC_UTRANRELATION', 'HO_CS12', 'PMSUCCNONBLINDINTERFREQHOCSSPEECH12', 'NUMBER', 0),
    ('UtranRelation', 'ERC_UTRANRELATION', 'RL_ADD', 'PMRLADDSUCCESSBESTCELLSPEECH', 'NUMBER', 0),
    ('GsmRelation', 'ERC_GSMRELATION', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('GsmRelation', 'ERC_GSMRELATION', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('GsmRelation', 'ERC_GSMRELATION', 'VERSION', '$', 'VARCHAR2', 0),
    ('GsmRelation', 'ERC_GSMRELATION', 'IRAT_CC_ATT', 'PMNOOUTIRATCCATT', 'NUMBER', 0),
    ('FastEthernet_RNC', 'ERC_ETHERNET', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('FastEthernet_RNC', 'ERC_ETHERNET', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('FastEthernet_RNC', 'ERC_ETHERNET', 'VERSION', '$', 'VARCHAR2', 0),
    ('FastEthernet_RNC', 'ERC_ETHERNET', 'IN_HI', 'PMIFINOCTETSHI', 'FLOAT', 0),
    ('FastEthernet_RNC', 'ERC_ETHERNET', 'OUT_HI', 'PMIFOUTOCTETSHI', 'FLOAT', 0),
    ('FastEthernet_RNC', 'ERC_ETHERNET', 'IN_LO', 'PMIFINOCTETSLO', 'NUMBER', 0),
    ('GigaBitEthernet_RNC', 'ERC_ETHERNET', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('GigaBitEthernet_RNC', 'ERC_ETHERNET', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('GigaBitEthernet_RNC', 'ERC_ETHERNET', 'VERSION', '$', 'VARCHAR2', 0),
    ('GigaBitEthernet_RNC', 'ERC_ETHERNET', 'IN_HI', 'PMIFINOCTETSLINK1HI', 'FLOAT', 0),
    ('GigaBitEthernet_RNC', 'ERC_ETHERNET', 'OUT_HI', 'PMIFOUTOCTETSLINK1HI', 'FLOAT', 0),
    ('CellCarrier', 'ERC_CELLCARRIER', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('CellCarrier', 'ERC_CELLCARRIER', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('CellCarrier', 'ERC_CELLCARRIER', 'VERSION', '$', 'VARCHAR2', 0),
    ('CellCarrier', 'ERC_CELLCARRIER', 'TX_POWER', 'PMTRANSMITTEDCARRIERPOWER', 'NUMBER', 0),
    ('PlugInUnit_RNC', 'ERC_PLUGINUNIT', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('PlugInUnit_RNC', 'ERC_PLUGINUNIT', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('PlugInUnit_RNC', 'ERC_PLUGINUNIT', 'VERSION', '$', 'VARCHAR2', 0),
    ('PlugInUnit_RNC', 'ERC_PLUGINUNIT', 'IN_HI', 'PMIFINOCTETSHI', 'FLOAT', 0),
    ('PlugInUnit_RNC', 'ERC_PLUGINUNIT', 'OUT_HI', 'PMIFOUTOCTETSHI', 'FLOAT', 0),
    ('PlugInUnit_NodeB', 'ERC_PLUGINUNIT', 'FDN', ':fdn', 'VARCHAR2', 0),
    ('PlugInUnit_NodeB', 'ERC_PLUGINUNIT', 'TSTAMP', ':tstamp', 'DATE', 0),
    ('PlugInUnit_NodeB', 'ERC_PLUGINUNIT', 'VERSION', '$', 'VARCHAR2', 0),
    ('PlugInUnit_NodeB', 'ERC_PLUGINUNIT', 'IN_HI', 'PMIFINOCTETSHI', 'FLOAT', 0),
    ('PlugInUnit_NodeB', 'ERC_PLUGINUNIT', 'OUT_HI', 'PMIFOUTOCTETSHI', 'FLOAT', 0)
   ) c(record_type, tab, col, counter, type, scale);

MERGE INTO erc_utrancm_topology (rnc, nodeb, utrancell, localcell, sector, carrier) KEY (rnc, utrancell) VALUES
  ('RNC01', 'NB7', 'C1', '11', '1', '1'),
  ('RNC01', 'NB7', 'C2', '12', '2', '1');

-- Lucent RNC-CN target tables, the configuration (version LUC.UMTS.RNCCN) that maps the
-- counter groups of conf/example/A20080101.1200-1215_RNC-01.rnccn.xml to them with the
-- dn_rewrite_func of each group and RncCnDNPrinter for the :fdn column, and the UtranCell to OneBTS
-- topology of RNC-01 and RNC-02 (LU_UTRAN_WMSCM_MAP, utrancell_id compared upper-cased).
CREATE TABLE IF NOT EXISTS lu_rnccn_rnc (fdn VARCHAR2(256), tstamp TIMESTAMP, rrc_att NUMBER(10), rrc_succ NUMBER(10));
CREATE TABLE IF NOT EXISTS lu_rnccn_utrancell (fdn VARCHAR2(256), tstamp TIMESTAMP, rab_att NUMBER(10), rab_succ NUMBER(10));
CREATE TABLE IF NOT EXISTS lu_rnccn_aal2ifbp (fdn VARCHAR2(256), tstamp TIMESTAMP, conn_att NUMBER(10));
CREATE TABLE IF NOT EXISTS lu_rnccn_neighbrnc (fdn VARCHAR2(256), tstamp TIMESTAMP, rl_att NUMBER(10));

MERGE INTO jloader_pdo_config_v (jloader_table_id, version_name, real_table, record_type, table_name,
    post_load_trace, dn_print_class, dn_rewrite_func) KEY (version_name, record_type, table_name) VALUES
  (91, 'LUC.UMTS.RNCCN', 'LU_RNCCN_RNC', 'RncFunction', 'LU_RNCCN_RNC', 'N',
    'com.jalnorex.jloader.processor.vendor.lucent.umts.RncCnDNPrinter', 'rewrite_RncFunction'),
  (92, 'LUC.UMTS.RNCCN', 'LU_RNCCN_UTRANCELL', 'UtranCell', 'LU_RNCCN_UTRANCELL', 'N',
    'com.jalnorex.jloader.processor.vendor.lucent.umts.RncCnDNPrinter', 'rewrite_UtranCell'),
  (93, 'LUC.UMTS.RNCCN', 'LU_RNCCN_AAL2IFBP', 'Aal2IfBP', 'LU_RNCCN_AAL2IFBP', 'N',
    'com.jalnorex.jloader.processor.vendor.lucent.umts.RncCnDNPrinter', 'rewrite_Aal2IfBP'),
  (94, 'LUC.UMTS.RNCCN', 'LU_RNCCN_NEIGHBRNC', 'NeighbouringRnc', 'LU_RNCCN_NEIGHBRNC', 'N',
    'com.jalnorex.jloader.processor.vendor.lucent.umts.RncCnDNPrinter', 'rewrite_NeighbouringRnc');

MERGE INTO jloader_colmap_tv (version_name, record_type, table_name, column_name, counter_name, data_type, data_scale,
    array_index) KEY (version_name, record_type, table_name, column_name) VALUES
  ('LUC.UMTS.RNCCN', 'RncFunction', 'LU_RNCCN_RNC', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('LUC.UMTS.RNCCN', 'RncFunction', 'LU_RNCCN_RNC', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('LUC.UMTS.RNCCN', 'RncFunction', 'LU_RNCCN_RNC', 'RRC_ATT', 'RRC.AttConnEstab', 'NUMBER', 0, NULL),
  ('LUC.UMTS.RNCCN', 'RncFunction', 'LU_RNCCN_RNC', 'RRC_SUCC', 'RRC.SuccConnEstab', 'NUMBER', 0, NULL),
  ('LUC.UMTS.RNCCN', 'UtranCell', 'LU_RNCCN_UTRANCELL', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('LUC.UMTS.RNCCN', 'UtranCell', 'LU_RNCCN_UTRANCELL', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('LUC.UMTS.RNCCN', 'UtranCell', 'LU_RNCCN_UTRANCELL', 'RAB_ATT', 'RAB.AttEstab', 'NUMBER', 0, NULL),
  ('LUC.UMTS.RNCCN', 'UtranCell', 'LU_RNCCN_UTRANCELL', 'RAB_SUCC', 'RAB.SuccEstab', 'NUMBER', 0, NULL),
  ('LUC.UMTS.RNCCN', 'Aal2IfBP', 'LU_RNCCN_AAL2IFBP', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('LUC.UMTS.RNCCN', 'Aal2IfBP', 'LU_RNCCN_AAL2IFBP', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('LUC.UMTS.RNCCN', 'Aal2IfBP', 'LU_RNCCN_AAL2IFBP', 'CONN_ATT', 'AAL2.AttConnEstab', 'NUMBER', 0, NULL),
  ('LUC.UMTS.RNCCN', 'NeighbouringRnc', 'LU_RNCCN_NEIGHBRNC', 'FDN', ':fdn', 'VARCHAR2', 0, NULL),
  ('LUC.UMTS.RNCCN', 'NeighbouringRnc', 'LU_RNCCN_NEIGHBRNC', 'TSTAMP', ':tstamp', 'DATE', 0, NULL),
  ('LUC.UMTS.RNCCN', 'NeighbouringRnc', 'LU_RNCCN_NEIGHBRNC', 'RL_ATT', 'IUR.AttRLSetup', 'NUMBER', 0, NULL);

MERGE INTO LU_UTRAN_WMSCM_MAP (rnc_id, onebts_id, utrancell_id) KEY (rnc_id, utrancell_id) VALUES
  ('RNC-01', 'BTS-7', 'C-1'),
  ('RNC-01', 'bts-8', 'c-2'),
  ('RNC-02', 'BTS-9', 'C-3');
