package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterGroupKey;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Utility datahandler which rolls up GsmRelation/UtranRelation counters
 * into intermediate UtranCell counters, calculates the UtranCell and general
 * KPIs and then passes the data on to a single output data handler.
 * This rollup mechanism assumes that all rollup info is contained in the set
 * of CounterGroupData objects passed to bulkCounterGroupData.
 */
public class RollupDataHandler extends BaseDataHandler
{
    /**
     * Shared by all instances; bulkCounterGroupData logs its start at debug level and its total
     * rollup time at info level.
     */
    private static Logger _logger = Logger.getLogger(RollupDataHandler.class);

    /**
     * Counter group names compared against getCounterGroupName() and combined with a version name
     * to build CounterGroupKey lookups; buildUtranCellCounterGroupData compares against equal
     * string literals instead, so renaming a group means changing both places.
     */
    private final String UTRAN_CELL = "UtranCell";

    private final String UTRAN_RELATION = "UtranRelation";

    private final String GSM_RELATION = "GsmRelation";

    /**
     * Appended to a relation counter name to form both its column in the intermediate group and
     * the UtranCell column that receives the rolled total, e.g. PMNOOUTIRATHOATT becomes
     * PMNOOUTIRATHOATT_RUP in each.
     */
    private final String RUP_SUFFIX = "_RUP";

    /**
     * Set once by setOutputHandler, and a second call throws; bulkCounterGroupData, complete and
     * getOutputDataHandlers use it without a null check, so it must be wired before data arrives.
     */
    private IDataHandler _outputDataHandler;

    /**
     * Batch state replaced on every bulkCounterGroupData call; the rollup, mapping and KPI helpers
     * read the batch through these two fields rather than through parameters, so they only work
     * during or after a bulk call.
     */
    private List _counterGroupList;

    /**
     * Holds each group's ICounterGroupData, looked up both by an ICounterGroup's getKey() and by a
     * CounterGroupKey built from version and group name; changes made to its rows here are what
     * the output handler receives.
     */
    private Map _counterGroupDataMap;

    // source/target counter references used during call to doUtranCellKPIs
    RollupInfo PMNORABESTABLISHSUCCESSSPEECH =
                          new RollupInfo(false, "PMNORABESTABLISHSUCCESSSPEECH", UTRAN_CELL);
    
    /**
     * Named entries are kept as fields so the numerator/denominator table and the cell KPI code
     * can fetch their counter names; they also sit in _rollupInfo, where UtranCell entries only
     * produce lookup mappings and relation entries also get a _RUP column.
     */
    RollupInfo PMRLADDSUCCESSBESTCELLSPEECH =
                          new RollupInfo(false, "PMRLADDSUCCESSBESTCELLSPEECH", UTRAN_CELL);
    
    /**
     * Same counter name as the field above but sourced from UtranRelation, so
     * buildIntermediateCounterGroup gives it a PMRLADDSUCCESSBESTCELLSPEECH_RUP column;
     * doUtranCellKPIs reads the rolled total from that intermediate column when computing the
     * hold-time denominator.
     */
    RollupInfo RUP_PMRLADDSUCCESSBESTCELLSPEECH =
                          new RollupInfo(false, "PMRLADDSUCCESSBESTCELLSPEECH", UTRAN_RELATION);

    /**
     * The PMSAMPLES/PMSUM pairs below are inputs to _numDemCounters entries;
     * PMSAMPLESBESTCS12ESTABLISH and PMSUMBESTCS12ESTABLISH are also read directly for the
     * hold-time denominator and numerator.
     */
    RollupInfo PMSAMPLESBESTCS12ESTABLISH =
                          new RollupInfo(false, "PMSAMPLESBESTCS12ESTABLISH", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH1RLS1RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH1RLS1RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH1RLS2RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH1RLS2RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH1RLS3RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH1RLS3RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH2RLS2RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH2RLS2RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH2RLS3RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH2RLS3RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH2RLS4RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH2RLS4RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH3RLS3RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH3RLS3RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH3RLS4RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH3RLS4RLINACTSET", UTRAN_CELL);

    RollupInfo PMSAMPLESUESWITH4RLS4RLINACTSET =
                          new RollupInfo(false, "PMSAMPLESUESWITH4RLS4RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMBESTCS12ESTABLISH =
                          new RollupInfo(false, "PMSUMBESTCS12ESTABLISH", UTRAN_CELL);

    RollupInfo PMSUMUESWITH1RLS1RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH1RLS1RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH1RLS2RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH1RLS2RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH1RLS3RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH1RLS3RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH2RLS2RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH2RLS2RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH2RLS3RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH2RLS3RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH2RLS4RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH2RLS4RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH3RLS3RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH3RLS3RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH3RLS4RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH3RLS4RLINACTSET", UTRAN_CELL);

    RollupInfo PMSUMUESWITH4RLS4RLINACTSET =
                          new RollupInfo(false, "PMSUMUESWITH4RLS4RLINACTSET", UTRAN_CELL);

    /**
     * Both hold-time fields are outputs of doUtranCellKPIs: the denominator becomes
     * PMSAMPLESBESTCS12ESTABLISH times the sum of PMNORABESTABLISHSUCCESSSPEECH and the rolled
     * PMRLADDSUCCESSBESTCELLSPEECH_RUP, and the numerator becomes PMSUMBESTCS12ESTABLISH times
     * granularityPeriod.
     */
    RollupInfo ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_DENOMINATOR =
                          new RollupInfo(false, "ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_DENOMINATOR", UTRAN_CELL);

    RollupInfo ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_NUMERATOR =
                          new RollupInfo(false, "ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_NUMERATOR", UTRAN_CELL);

    RollupInfo ER_PERCENT_UES_1RL_NUMERATOR =
                          new RollupInfo(false, "ER_PERCENT_UES_1RL_NUMERATOR", UTRAN_CELL); // PMSUMUESWITH1RLS1RLINACTSET.Val/PMSAMPLESUESWITH1RLS1RLINACTSET.Val

    /**
     * Despite the DENOMINATOR name, this target is filled the same way as the NUMERATOR ones, by a
     * quotient entry in _numDemCounters that adds a sum-over-samples value into it.
     */
    RollupInfo ER_PERCENT_UES_2RL_DENOMINATOR =
                          new RollupInfo(false, "ER_PERCENT_UES_2RL_DENOMINATOR", UTRAN_CELL);

    RollupInfo ER_PERCENT_UES_2RL_NUMERATOR =
                          new RollupInfo(false, "ER_PERCENT_UES_2RL_NUMERATOR", UTRAN_CELL); // =PMSUMUESWITH1RLS2RLINACTSET.Val/PMSAMPLESUESWITH1RLS2RLINACTSET.Val

    RollupInfo ER_PERCENT_UES_3RL_DENOMINATOR =
                          new RollupInfo(false, "ER_PERCENT_UES_3RL_DENOMINATOR", UTRAN_CELL);

    RollupInfo ER_PERCENT_UES_3RL_NUMERATOR =
                          new RollupInfo(false, "ER_PERCENT_UES_3RL_NUMERATOR", UTRAN_CELL); // =PMSUMUESWITH1RLS3RLINACTSET.Val/PMSAMPLESUESWITH1RLS3RLINACTSET.Val

    RollupInfo ER_PERCENT_UES_3RL_NUMERATOR2 =
                          new RollupInfo(false, "ER_PERCENT_UES_3RL_NUMERATOR2", UTRAN_CELL); // =PMSUMUESWITH2RLS3RLINACTSET.Val/PMSAMPLESUESWITH2RLS3RLINACTSET.Val

    RollupInfo ER_PERCENT_UES_4RL_DENOMINATOR =
                          new RollupInfo(false, "ER_PERCENT_UES_4RL_DENOMINATOR", UTRAN_CELL);

    RollupInfo ER_PERCENT_UES_4RL_NUMERATOR1 =
                          new RollupInfo(false, "ER_PERCENT_UES_4RL_NUMERATOR1", UTRAN_CELL); // =PMSUMUESWITH2RLS4RLINACTSET.Val/PMSAMPLESUESWITH2RLS4RLINACTSET.Val

    RollupInfo ER_PERCENT_UES_4RL_NUMERATOR2 =
                          new RollupInfo(false, "ER_PERCENT_UES_4RL_NUMERATOR2", UTRAN_CELL); // =PMSUMUESWITH3RLS4RLINACTSET.Val/PMSAMPLESUESWITH3RLS4RLINACTSET.Val

    /**
     * calcFracCsUtranCell writes one and the same total, the sum of the six FRAC values present on
     * the row, into all three CS_SPEECH_USAGE columns.
     */
    RollupInfo CS_SPEECH_USAGE_AA =
                          new RollupInfo(false, "CS_SPEECH_USAGE_AA", UTRAN_CELL);

    RollupInfo CS_SPEECH_USAGE_AS =
                          new RollupInfo(false, "CS_SPEECH_USAGE_AS", UTRAN_CELL);

    RollupInfo CS_SPEECH_USAGE_SS =
                          new RollupInfo(false, "CS_SPEECH_USAGE_SS", UTRAN_CELL);

    /**
     * Each _PRELO field is the target of a _numDemCounters entry paired with the PMSUM and
     * PMSAMPLES throughput counters declared right after it.
     */
    RollupInfo ACTDLRLCTOTPACKTHP_PRELO =
                          new RollupInfo(false, "ACTDLRLCTOTPACKTHP_PRELO", UTRAN_CELL);

    RollupInfo PMSUMACTDLRLCTOTPACKETTHP =
                          new RollupInfo(false, "PMSUMACTDLRLCTOTPACKETTHP", UTRAN_CELL);

    RollupInfo PMSAMPLESACTDLRLCTOTPACKETTHP =
                          new RollupInfo(false, "PMSAMPLESACTDLRLCTOTPACKETTHP", UTRAN_CELL);

    RollupInfo ACTULRLCTOTPACKTHP_PRELO =
                          new RollupInfo(false, "ACTULRLCTOTPACKTHP_PRELO", UTRAN_CELL);

    RollupInfo PMSUMACTULRLCTOTPACKETTHP =
                          new RollupInfo(false, "PMSUMACTULRLCTOTPACKETTHP", UTRAN_CELL);

    RollupInfo PMSAMPLESACTULRLCTOTPACKETTHP =
                          new RollupInfo(false, "PMSAMPLESACTULRLCTOTPACKETTHP", UTRAN_CELL);

    RollupInfo ACTULRLCUSERPACKTHP_PRELO =
                          new RollupInfo(false, "ACTULRLCUSERPACKTHP_PRELO", UTRAN_CELL);

    RollupInfo PMSUMACTULRLCUSERPACKETTHP =
                          new RollupInfo(false, "PMSUMACTULRLCUSERPACKETTHP", UTRAN_CELL);

    RollupInfo PMSAMPLESACTULRLCUSERPACKETTHP =
                          new RollupInfo(false, "PMSAMPLESACTULRLCUSERPACKETTHP", UTRAN_CELL);

    RollupInfo ACTDLRLCUSERPACKTHP_PRELO =
                          new RollupInfo(false, "ACTDLRLCUSERPACKTHP_PRELO", UTRAN_CELL);

    RollupInfo PMSUMACTDLRLCUSERPACKETTHP =
                          new RollupInfo(false, "PMSUMACTDLRLCUSERPACKETTHP", UTRAN_CELL);

    RollupInfo PMSAMPLESACTDLRLCUSERPACKETTHP =
                          new RollupInfo(false, "PMSAMPLESACTDLRLCUSERPACKETTHP", UTRAN_CELL);
    
    /**
     * Filled through the _numDemCounters entry that pairs it with PMSUMCS12RABESTABLISH and
     * PMSAMPLESCS12RABESTABLISH.
     */
    RollupInfo PMSUMOVERSAMPLESCS12RABSTAB =
                          new RollupInfo(false, "PMSUMOVERSAMPLESCS12RABSTAB", UTRAN_CELL);
    
    RollupInfo PMSUMCS12RABESTABLISH =
                          new RollupInfo(false, "PMSUMCS12RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSAMPLESCS12RABESTABLISH =
                          new RollupInfo(false, "PMSAMPLESCS12RABESTABLISH", UTRAN_CELL);
    
    /**
     * Each EBS..._AVERAGE, EBSSUM... and EBSCOUNT... triple below forms one _numDemCounters entry;
     * when the count is zero or either input is empty, the average column keeps whatever value it
     * was loaded with.
     */
    RollupInfo EBSDLCHCODETREEUSAGE_AVERAGE =
                          new RollupInfo(false, "EBSDLCHCODETREEUSAGE_AVERAGE", UTRAN_CELL);
    
    RollupInfo EBSSUMDLCHCODETREEUSAGE =
                          new RollupInfo(false, "EBSSUMDLCHCODETREEUSAGE", UTRAN_CELL);
    
    RollupInfo EBSCOUNTDLCHCODETREEUSAGE =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE", UTRAN_CELL);
    
    RollupInfo EBSHSDSCHREQPOWER_AVERAGE =
                          new RollupInfo(false, "EBSHSDSCHREQPOWER_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMHSDSCHREQPOWER =
                          new RollupInfo(false, "EBSSUMHSDSCHREQPOWER", UTRAN_CELL);    

    RollupInfo EBSCOUNTHSDCHREQPOWER =
                          new RollupInfo(false, "EBSCOUNTHSDCHREQPOWER", UTRAN_CELL);

    /**
     * After its quotient is stored, EBSDLMAXPOWER_AVERAGE is scaled by 0.1 in place, e.g. a sum of
     * 8000 over a count of 20 gives 400, which is then stored as 40.0.
     */
    RollupInfo EBSDLMAXPOWER_AVERAGE =
                          new RollupInfo(false, "EBSDLMAXPOWER_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMDLMAXPOWER =
                          new RollupInfo(false, "EBSSUMDLMAXPOWER", UTRAN_CELL);    

    RollupInfo EBSCOUNTDLMAXPOWER =
                          new RollupInfo(false, "EBSCOUNTDLMAXPOWER", UTRAN_CELL);

    RollupInfo EBSNODLCOMMODEUSERS_AVERAGE =
                          new RollupInfo(false, "EBSNODLCOMMODEUSERS_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNODLCOMMODEUSERS =
                          new RollupInfo(false, "EBSSUMNODLCOMMODEUSERS", UTRAN_CELL);    

    RollupInfo EBSCOUNTNODLCOMMODEUSERS =
                          new RollupInfo(false, "EBSCOUNTNODLCOMMODEUSERS", UTRAN_CELL);

    RollupInfo EBSNODLCONSF16_AVERAGE =
                          new RollupInfo(false, "EBSNODLCONSF16_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNODLCONSF16 =
                          new RollupInfo(false, "EBSSUMNODLCONSF16", UTRAN_CELL);    

    RollupInfo EBSCOUNTNODLCONSF16 =
                          new RollupInfo(false, "EBSCOUNTNODLCONSF16", UTRAN_CELL);    

    RollupInfo EBSNODLCONSF32_AVERAGE =
                          new RollupInfo(false, "EBSNODLCONSF32_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNODLCONSF32 =
                          new RollupInfo(false, "EBSSUMNODLCONSF32", UTRAN_CELL);    

    RollupInfo EBSCOUNTNODLCONSF32 =
                          new RollupInfo(false, "EBSCOUNTNODLCONSF32", UTRAN_CELL);

    RollupInfo EBSNODLCONSF8_AVERAGE =
                          new RollupInfo(false, "EBSNODLCONSF8_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNODLCONSF8 =
                          new RollupInfo(false, "EBSSUMNODLCONSF8", UTRAN_CELL);    

    RollupInfo EBSCOUNTNODLCONSF8 =
                          new RollupInfo(false, "EBSCOUNTNODLCONSF8", UTRAN_CELL);

    RollupInfo EBSNOEDCHUSERSNONSERVCELL_AVERAGE =
                          new RollupInfo(false, "EBSNOEDCHUSERSNONSERVCELL_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNOEDCHUSERSNONSERVCELL =
                          new RollupInfo(false, "EBSSUMNOEDCHUSERSNONSERVCELL", UTRAN_CELL);    

    RollupInfo EBSCOUNTNOEDCHUSERSNONSERVCELL =
                          new RollupInfo(false, "EBSCOUNTNOEDCHUSERSNONSERVCELL", UTRAN_CELL);

    RollupInfo EBSNOEDCHUSERSSERVCELL_AVERAGE =
                          new RollupInfo(false, "EBSNOEDCHUSERSSERVCELL_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNOEDCHUSERSSERVCELL =
                          new RollupInfo(false, "EBSSUMNOEDCHUSERSSERVCELL", UTRAN_CELL);    

    RollupInfo EBSCOUNTNOEDCHUSERSSERVCELL =
                          new RollupInfo(false, "EBSCOUNTNOEDCHUSERSSERVCELL", UTRAN_CELL);

    RollupInfo EBSNORLUSINGSF16_AVERAGE =
                          new RollupInfo(false, "EBSNORLUSINGSF16_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNORLUSINGSF16 =
                          new RollupInfo(false, "EBSSUMNORLUSINGSF16", UTRAN_CELL);    

    RollupInfo EBSCOUNTNORLUSINGSF16 =
                          new RollupInfo(false, "EBSCOUNTNORLUSINGSF16", UTRAN_CELL);

    RollupInfo EBSNORLUSINGSF4_AVERAGE =
                          new RollupInfo(false, "EBSNORLUSINGSF4_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNORLUSINGSF4 =
                          new RollupInfo(false, "EBSSUMNORLUSINGSF4", UTRAN_CELL);    

    RollupInfo EBSCOUNTNORLUSINGSF4 =
                          new RollupInfo(false, "EBSCOUNTNORLUSINGSF4", UTRAN_CELL);

    RollupInfo EBSNORLUSINGSF8_AVERAGE =
                          new RollupInfo(false, "EBSNORLUSINGSF8_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNORLUSINGSF8 =
                          new RollupInfo(false, "EBSSUMNORLUSINGSF8", UTRAN_CELL);    

    RollupInfo EBSCOUNTNORLUSINGSF8 =
                          new RollupInfo(false, "EBSCOUNTNORLUSINGSF8", UTRAN_CELL);

    RollupInfo EBSNOUSERSASSIGNEDPHYHSDPACH_AVERAGE =
                          new RollupInfo(false, "EBSNOUSERSASSIGNEDPHYHSDPACH_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMNOUSERSASSIGNEDPHYHSDPACHANNELS =
                          new RollupInfo(false, "EBSSUMNOUSERSASSIGNEDPHYHSDPACHANNELS", UTRAN_CELL);    

    RollupInfo EBSCOUNTNOUSERSASSIGNEDPHYHSDPACHANNELS =
                          new RollupInfo(false, "EBSCOUNTNOUSERSASSIGNEDPHYHSDPACHANNELS", UTRAN_CELL);

    RollupInfo EBSDLTOTALASE_AVERAGE =
                          new RollupInfo(false, "EBSDLTOTALASE_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMDLTOTALASE =
                          new RollupInfo(false, "EBSSUMDLTOTALASE", UTRAN_CELL);    

    RollupInfo EBSCOUNTDLTOTALASE =
                          new RollupInfo(false, "EBSCOUNTDLTOTALASE", UTRAN_CELL);

    RollupInfo EBSULTOTALASE_AVERAGE =
                          new RollupInfo(false, "EBSULTOTALASE_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMULTOTALASE =
                          new RollupInfo(false, "EBSSUMULTOTALASE", UTRAN_CELL);    

    RollupInfo EBSCOUNTULTOTALASE =
                          new RollupInfo(false, "EBSCOUNTULTOTALASE", UTRAN_CELL);

    RollupInfo EBSTRANSCARRIERPOWERNONHS_AVERAGE =
                          new RollupInfo(false, "EBSTRANSCARRIERPOWERNONHS_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMTRANSCARRIERPOWERNONHS =
                          new RollupInfo(false, "EBSSUMTRANSCARRIERPOWERNONHS", UTRAN_CELL);

    RollupInfo EBSCOUNTTRANSCARRIERPOWERNONHS =
                          new RollupInfo(false, "EBSCOUNTTRANSCARRIERPOWERNONHS", UTRAN_CELL);

    RollupInfo EBSTRANSCARRIERPOWER_AVERAGE =
                          new RollupInfo(false, "EBSTRANSCARRIERPOWER_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMTRANSCARRIERPOWER =
                          new RollupInfo(false, "EBSSUMTRANSCARRIERPOWER", UTRAN_CELL);    

    RollupInfo EBSCOUNTTRANSCARRIERPOWER =
                          new RollupInfo(false, "EBSCOUNTTRANSCARRIERPOWER", UTRAN_CELL);

    /**
     * After its quotient is stored, EBSULINTERFERENCE_AVERAGE is multiplied by -0.1 in place, e.g.
     * 1050 becomes -105.0; the SUM and PEAK fields below instead receive -0.1 times
     * EBSSUMULINTERFERENCE and EBSPEAKULINTERFERENCE, leaving those two sources as loaded.
     */
    RollupInfo EBSULINTERFERENCE_AVERAGE =
                          new RollupInfo(false, "EBSULINTERFERENCE_AVERAGE", UTRAN_CELL);    

    RollupInfo EBSSUMULINTERFERENCE =
                          new RollupInfo(false, "EBSSUMULINTERFERENCE", UTRAN_CELL);    

    RollupInfo EBSCOUNTULINTERFERENCE =
                          new RollupInfo(false, "EBSCOUNTULINTERFERENCE", UTRAN_CELL);

    /**
     * Destination only, written from EBSSUMULINTERFERENCE whenever that source has a value, so any
     * UtranCell group carrying the source must also carry this column.
     */
    RollupInfo EBSULINTERFERENCE_SUM =
                          new RollupInfo(false, "EBSULINTERFERENCE_SUM", UTRAN_CELL);

    /**
     * Destination for -0.1 times EBSPEAKULINTERFERENCE, with the same requirement that the column
     * exist wherever the source does.
     */
    RollupInfo EBSULINTERFERENCE_PEAK =
                          new RollupInfo(false, "EBSULINTERFERENCE_PEAK", UTRAN_CELL);

    RollupInfo EBSPEAKULINTERFERENCE =
                          new RollupInfo(false, "EBSPEAKULINTERFERENCE", UTRAN_CELL);

    /**
     * Per-codec PMSUM/PMSAMPLES pairs; each pair's quotient lands in the matching FRAC field
     * declared further down.
     */
    RollupInfo PMSUMBESTAMRWBRABESTABLISH =
                          new RollupInfo(false, "PMSUMBESTAMRWBRABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSAMPLESBESTAMRWBRABESTABLISH =
                          new RollupInfo(false, "PMSAMPLESBESTAMRWBRABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSUMBESTAMR7950RABESTABLISH =
                          new RollupInfo(false, "PMSUMBESTAMR7950RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSAMPLESBESTAMR7950RABESTABLISH =
                          new RollupInfo(false, "PMSAMPLESBESTAMR7950RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSUMBESTAMR5900RABESTABLISH =
                          new RollupInfo(false, "PMSUMBESTAMR5900RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSAMPLESBESTAMR5900RABESTABLISH =
                          new RollupInfo(false, "PMSAMPLESBESTAMR5900RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSUMBESTAMR4750RABESTABLISH =
                          new RollupInfo(false, "PMSUMBESTAMR4750RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSAMPLESBESTAMR4750RABESTABLISH =
                          new RollupInfo(false, "PMSAMPLESBESTAMR4750RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSUMBESTAMR12200RABESTABLISH =
                          new RollupInfo(false, "PMSUMBESTAMR12200RABESTABLISH", UTRAN_CELL);
    
    RollupInfo PMSAMPLESBESTAMR12200RABESTABLISH =
                          new RollupInfo(false, "PMSAMPLESBESTAMR12200RABESTABLISH", UTRAN_CELL);

    /**
     * The six FRAC fields are quotient targets in _numDemCounters and are then summed by
     * calcFracCsUtranCell, which therefore has to run after the quotient loop; e.g. FRACCS12 of
     * 0.5 and FRACAMR12200 of 0.25 with the rest empty give a total of 0.75.
     */
    RollupInfo fracCs12 =
                new RollupInfo(false, "FRACCS12", UTRAN_CELL);

    RollupInfo fracAmrWb =
                new RollupInfo(false, "FRACAMRWB", UTRAN_CELL);

    RollupInfo fracAmr7950 =
                new RollupInfo(false, "FRACAMR7950", UTRAN_CELL);

    RollupInfo fracAmr5900 =
                new RollupInfo(false, "FRACAMR5900", UTRAN_CELL);

    RollupInfo fracAmr4750 =
                new RollupInfo(false, "FRACAMR4750", UTRAN_CELL);

    RollupInfo fracAmr12200 =
                new RollupInfo(false, "FRACAMR12200", UTRAN_CELL);
    
    /**
     * Code tree usage buckets under their older names; copyRenamedGpehCounters overwrites these
     * columns from the newer-named buckets declared after them.
     */
    RollupInfo ebsCountDLChCodeTreeUsage0to25 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE0TO25", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage25to50 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE25TO50", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage50to60 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE50TO60", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage60to70 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE60TO70", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage70to75 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE70TO75", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage75to80 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE75TO80", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage80to85 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE80TO85", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage85to90 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE85TO90", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage90to95 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE90TO95", UTRAN_CELL);

    /**
     * Newer bucket names; only the presence of the 0TO24 column in a row's group switches on the
     * copy into the older columns.
     */
    RollupInfo ebsCountDLChCodeTreeUsage0to24 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE0TO24", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage25to49 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE25TO49", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage50to59 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE50TO59", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage60to69 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE60TO69", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage70to74 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE70TO74", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage75to79 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE75TO79", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage80to84 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE80TO84", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage85to89 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE85TO89", UTRAN_CELL);

    RollupInfo ebsCountDLChCodeTreeUsage90to94 =
                          new RollupInfo(false, "EBSCOUNTDLCHCODETREEUSAGE90TO94", UTRAN_CELL);

    /**
     * Parallel to _newGpehCounters by position: element i of that array is copied into element i
     * of this one, so both arrays must keep the same length and order, e.g. 25TO49 into 25TO50.
     */
    private RollupInfo[] _oldGpehCounters = new RollupInfo[]{
                                                               ebsCountDLChCodeTreeUsage0to25, ebsCountDLChCodeTreeUsage25to50,
                                                               ebsCountDLChCodeTreeUsage50to60, ebsCountDLChCodeTreeUsage60to70,
                                                               ebsCountDLChCodeTreeUsage70to75, ebsCountDLChCodeTreeUsage75to80,
                                                               ebsCountDLChCodeTreeUsage80to85, ebsCountDLChCodeTreeUsage85to90,
                                                               ebsCountDLChCodeTreeUsage90to95 };

    /**
     * Nine entries, matching the older array one to one; a shorter older array would make the copy
     * loop index past its end.
     */
    private RollupInfo[] _newGpehCounters = new RollupInfo[]{
                                                               ebsCountDLChCodeTreeUsage0to24, ebsCountDLChCodeTreeUsage25to49,
                                                               ebsCountDLChCodeTreeUsage50to59, ebsCountDLChCodeTreeUsage60to69,
                                                               ebsCountDLChCodeTreeUsage70to74, ebsCountDLChCodeTreeUsage75to79,
                                                               ebsCountDLChCodeTreeUsage80to84, ebsCountDLChCodeTreeUsage85to89,
                                                               ebsCountDLChCodeTreeUsage90to94 };

    /**
     * Master rollup table: each non-UtranCell entry yields a _RUP column in the intermediate group
     * and a relation-to-intermediate mapping, entries whose isSetValue() is true also get an
     * intermediate-to-UtranCell mapping, and UtranCell entries yield only index lookups. Changing
     * an entry's group or flag moves it between these lists on the next bulk call.
     */
    private RollupInfo[] _rollupInfo = new RollupInfo[]{

                                                          new RollupInfo(true, "PMSUCCNONBLINDINTERFREQHOCSCONVERSATIONAL", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMSUCCNONBLINDINTERFREQHOCSSPEECH12", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMSUCCNONBLINDINTERFREQHOPSINTERACTIVEGREATER64", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMSUCCNONBLINDINTERFREQHOPSINTERACTIVELESS64", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMSUCCNONBLINDINTERFREQHOSTREAMINGOTHER", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMATTNONBLINDINTERFREQHOCSCONVERSATIONAL", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMATTNONBLINDINTERFREQHOCSSPEECH12", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMATTNONBLINDINTERFREQHOPSINTERACTIVEGREATER64", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMATTNONBLINDINTERFREQHOPSINTERACTIVELESS64", UTRAN_RELATION),
                                                          new RollupInfo(true, "PMATTNONBLINDINTERFREQHOSTREAMINGOTHER", UTRAN_RELATION),

                                                          new RollupInfo(true, "PMNOOUTIRATCCATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATCCRETURNOLDCH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOATTOUTIRATHOCS57", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOATTOUTIRATHOMULTI", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOATTOUTIRATHOSPEECH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOATTOUTIRATHOSTANDALONE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOSUCCESSOUTIRATHOCS57", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOSUCCESSOUTIRATHOMULTI", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOSUCCESSOUTIRATHOSPEECH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOSUCCESSOUTIRATHOSTANDALONE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOATTOUTSBHOSPEECH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOCS57GSMFAILURE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOCS57RETURNOLDCHNOTPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOCS57RETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOCS57UEREJECTION", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOMULTIGSMFAILURE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOMULTIRETURNOLDCHNOTPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOMULTIRETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOMULTIUEREJECTION", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSPEECHGSMFAILURE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSPEECHRETURNOLDCHNOTPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSPEECHRETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSPEECHUEREJECTION", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSTANDALONEGSMFAILURE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSTANDALONERETURNOLDCHNOTPHYCHFAIL",
                                                                         GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSTANDALONERETURNOLDCHPHYCHFAIL",
                                                                         GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSTANDALONERETURNOLDNOTCHPHYCHFAIL",
                                                                         GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTIRATHOSTANDALONEUEREJECTION", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTSBHOSPEECHGSMFAILURE", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTSBHOSPEECHRETURNOLDCHNOTPHYCHFAIL",
                                                                         GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTSBHOSPEECHRETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOFAILOUTSBHOSPEECHUEREJECTION", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOINCSIRATHOSUCCESS", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS12IRATHOATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS12IRATHORETURNOLDCHOTHER", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS12IRATHORETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS12IRATHOSUCCESS", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS64IRATHOATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS64IRATHORETURNOLDCHOTHER", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS64IRATHORETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTCS64IRATHOSUCCESS", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATCCSUCCESS", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATHOATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATHORESOURCEALLOCFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATHORETURNOLDCHOTHER", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATHORETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTIRATHOSUCCESS", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTPS384IRATCCATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTPS384IRATCCRETURNOLDCH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTPS64IRATCCATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTPS64IRATCCRETURNOLDCH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTRRCONLYIRATCCATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTRRCONLYIRATCCRETURNOLDCH", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTRRCONLYIRATHOATT", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTRRCONLYIRATHORETURNOLDCHOTHER", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTRRCONLYIRATHORETURNOLDCHPHYCHFAIL", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOOUTRRCONLYIRATHOSUCCESS", GSM_RELATION),
                                                          new RollupInfo(true, "PMNOSUCCESSOUTSBHOSPEECH", GSM_RELATION),

                                                          RUP_PMRLADDSUCCESSBESTCELLSPEECH, PMNORABESTABLISHSUCCESSSPEECH,
                                                          PMRLADDSUCCESSBESTCELLSPEECH, PMSAMPLESBESTCS12ESTABLISH,
                                                          PMSAMPLESUESWITH1RLS1RLINACTSET, PMSAMPLESUESWITH1RLS2RLINACTSET,
                                                          PMSAMPLESUESWITH1RLS3RLINACTSET, PMSAMPLESUESWITH2RLS2RLINACTSET,
                                                          PMSAMPLESUESWITH2RLS3RLINACTSET, PMSAMPLESUESWITH2RLS4RLINACTSET,
                                                          PMSAMPLESUESWITH3RLS3RLINACTSET, PMSAMPLESUESWITH3RLS4RLINACTSET,
                                                          PMSAMPLESUESWITH4RLS4RLINACTSET, PMSUMBESTCS12ESTABLISH,
                                                          PMSUMUESWITH1RLS1RLINACTSET, PMSUMUESWITH1RLS2RLINACTSET,
                                                          PMSUMUESWITH1RLS3RLINACTSET, PMSUMUESWITH2RLS2RLINACTSET,
                                                          PMSUMUESWITH2RLS3RLINACTSET, PMSUMUESWITH2RLS4RLINACTSET,
                                                          PMSUMUESWITH3RLS3RLINACTSET, PMSUMUESWITH3RLS4RLINACTSET,
                                                          PMSUMUESWITH4RLS4RLINACTSET, ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_DENOMINATOR,
                                                          ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_NUMERATOR, ER_PERCENT_UES_1RL_NUMERATOR,
                                                          ER_PERCENT_UES_2RL_DENOMINATOR, ER_PERCENT_UES_2RL_NUMERATOR,
                                                          ER_PERCENT_UES_3RL_DENOMINATOR, ER_PERCENT_UES_3RL_NUMERATOR,
                                                          ER_PERCENT_UES_3RL_NUMERATOR2, ER_PERCENT_UES_4RL_DENOMINATOR,
                                                          ER_PERCENT_UES_4RL_NUMERATOR1, ER_PERCENT_UES_4RL_NUMERATOR2, CS_SPEECH_USAGE_AA,
                                                          CS_SPEECH_USAGE_AS, CS_SPEECH_USAGE_SS, ACTDLRLCTOTPACKTHP_PRELO,
                                                          PMSUMACTDLRLCTOTPACKETTHP, PMSAMPLESACTDLRLCTOTPACKETTHP, ACTULRLCTOTPACKTHP_PRELO,
                                                          PMSUMACTULRLCTOTPACKETTHP, PMSAMPLESACTULRLCTOTPACKETTHP, ACTULRLCUSERPACKTHP_PRELO,
                                                          PMSUMACTULRLCUSERPACKETTHP, PMSAMPLESACTULRLCUSERPACKETTHP, ACTDLRLCUSERPACKTHP_PRELO,
                                                          PMSUMACTDLRLCUSERPACKETTHP, PMSAMPLESACTDLRLCUSERPACKETTHP, PMSUMOVERSAMPLESCS12RABSTAB, 
                                                          PMSUMCS12RABESTABLISH, PMSAMPLESCS12RABESTABLISH,
                                                          
                                                          EBSDLCHCODETREEUSAGE_AVERAGE, EBSSUMDLCHCODETREEUSAGE, EBSCOUNTDLCHCODETREEUSAGE,
                                                          EBSHSDSCHREQPOWER_AVERAGE, EBSSUMHSDSCHREQPOWER, EBSCOUNTHSDCHREQPOWER,
                                                          EBSDLMAXPOWER_AVERAGE, EBSSUMDLMAXPOWER, EBSCOUNTDLMAXPOWER,
                                                          EBSNODLCOMMODEUSERS_AVERAGE, EBSSUMNODLCOMMODEUSERS, EBSCOUNTNODLCOMMODEUSERS,
                                                          EBSNODLCONSF16_AVERAGE, EBSSUMNODLCONSF16, EBSCOUNTNODLCONSF16,
                                                          EBSNODLCONSF32_AVERAGE, EBSSUMNODLCONSF32, EBSCOUNTNODLCONSF32,
                                                          EBSNODLCONSF8_AVERAGE, EBSSUMNODLCONSF8, EBSCOUNTNODLCONSF8,
                                                          EBSNOEDCHUSERSNONSERVCELL_AVERAGE, EBSSUMNOEDCHUSERSNONSERVCELL, EBSCOUNTNOEDCHUSERSNONSERVCELL,
                                                          EBSNOEDCHUSERSSERVCELL_AVERAGE, EBSSUMNOEDCHUSERSSERVCELL, EBSCOUNTNOEDCHUSERSSERVCELL,
                                                          EBSNORLUSINGSF16_AVERAGE, EBSSUMNORLUSINGSF16, EBSCOUNTNORLUSINGSF16,
                                                          EBSNORLUSINGSF4_AVERAGE, EBSSUMNORLUSINGSF4, EBSCOUNTNORLUSINGSF4,
                                                          EBSNORLUSINGSF8_AVERAGE, EBSSUMNORLUSINGSF8, EBSCOUNTNORLUSINGSF8,
                                                          EBSNOUSERSASSIGNEDPHYHSDPACH_AVERAGE, EBSSUMNOUSERSASSIGNEDPHYHSDPACHANNELS, EBSCOUNTNOUSERSASSIGNEDPHYHSDPACHANNELS,
                                                          EBSDLTOTALASE_AVERAGE, EBSSUMDLTOTALASE, EBSCOUNTDLTOTALASE,
                                                          EBSULTOTALASE_AVERAGE, EBSSUMULTOTALASE, EBSCOUNTULTOTALASE,                                                          
                                                          EBSTRANSCARRIERPOWERNONHS_AVERAGE, EBSSUMTRANSCARRIERPOWERNONHS, EBSCOUNTTRANSCARRIERPOWERNONHS,
                                                          EBSTRANSCARRIERPOWER_AVERAGE, EBSSUMTRANSCARRIERPOWER, EBSCOUNTTRANSCARRIERPOWER,
                                                          EBSULINTERFERENCE_AVERAGE, EBSSUMULINTERFERENCE, EBSCOUNTULINTERFERENCE, EBSULINTERFERENCE_SUM, EBSULINTERFERENCE_PEAK,
                                                          EBSPEAKULINTERFERENCE,
                                                          
                                                          PMSUMBESTAMRWBRABESTABLISH, PMSAMPLESBESTAMRWBRABESTABLISH,
                                                          PMSUMBESTAMR7950RABESTABLISH, PMSAMPLESBESTAMR7950RABESTABLISH,
                                                          PMSUMBESTAMR5900RABESTABLISH, PMSAMPLESBESTAMR5900RABESTABLISH,
                                                          PMSUMBESTAMR4750RABESTABLISH, PMSAMPLESBESTAMR4750RABESTABLISH,
                                                          PMSUMBESTAMR12200RABESTABLISH, PMSAMPLESBESTAMR12200RABESTABLISH,
                                                          
                                                          fracCs12, fracAmrWb, fracAmr7950, fracAmr5900, fracAmr4750, fracAmr12200

    };

    //
    // the ER_PERCENT_UES_XXX are not simple addition rollups. We represent their operation
    // with an object of type RollupInfoNumDem: a numerator value is divided 
    // by a denominator value to obtain a value which is added to a target value.
    // The _numDemCounters array uses these objects to represent the various ER_PERCENT metrics
    //
    RollupInfoNumDem _numDemCounters[] =
    {
            new RollupInfoNumDem( ER_PERCENT_UES_1RL_NUMERATOR,
                                  PMSUMUESWITH1RLS1RLINACTSET,
                                  PMSAMPLESUESWITH1RLS1RLINACTSET ),

            new RollupInfoNumDem( ER_PERCENT_UES_2RL_DENOMINATOR,
                                  PMSUMUESWITH2RLS2RLINACTSET,
                                  PMSAMPLESUESWITH2RLS2RLINACTSET ),
                                  
            new RollupInfoNumDem( ER_PERCENT_UES_2RL_NUMERATOR,
                                  PMSUMUESWITH1RLS2RLINACTSET,
                                  PMSAMPLESUESWITH1RLS2RLINACTSET ),                                  
                                  
            new RollupInfoNumDem( ER_PERCENT_UES_3RL_DENOMINATOR,
                                  PMSUMUESWITH3RLS3RLINACTSET,
                                  PMSAMPLESUESWITH3RLS3RLINACTSET ),
                                  
            new RollupInfoNumDem( ER_PERCENT_UES_3RL_NUMERATOR,
                                  PMSUMUESWITH1RLS3RLINACTSET,
                                  PMSAMPLESUESWITH1RLS3RLINACTSET ),
                                  
            new RollupInfoNumDem( ER_PERCENT_UES_3RL_NUMERATOR2,
                                  PMSUMUESWITH2RLS3RLINACTSET,
                                  PMSAMPLESUESWITH2RLS3RLINACTSET ),

            new RollupInfoNumDem( ER_PERCENT_UES_4RL_DENOMINATOR,
                                  PMSUMUESWITH4RLS4RLINACTSET,
                                  PMSAMPLESUESWITH4RLS4RLINACTSET ),

            new RollupInfoNumDem( ER_PERCENT_UES_4RL_NUMERATOR1,
                                  PMSUMUESWITH2RLS4RLINACTSET,
                                  PMSAMPLESUESWITH2RLS4RLINACTSET ),

            new RollupInfoNumDem( ER_PERCENT_UES_4RL_NUMERATOR2,
                                  PMSUMUESWITH3RLS4RLINACTSET,
                                  PMSAMPLESUESWITH3RLS4RLINACTSET ),
                                  
            new RollupInfoNumDem( ACTDLRLCTOTPACKTHP_PRELO,
                                  PMSUMACTDLRLCTOTPACKETTHP,
                                  PMSAMPLESACTDLRLCTOTPACKETTHP ),
                                  
            new RollupInfoNumDem( ACTULRLCTOTPACKTHP_PRELO,
                                  PMSUMACTULRLCTOTPACKETTHP,
                                  PMSAMPLESACTULRLCTOTPACKETTHP ),
                                  
            new RollupInfoNumDem( ACTULRLCUSERPACKTHP_PRELO,
                                  PMSUMACTULRLCUSERPACKETTHP,
                                  PMSAMPLESACTULRLCUSERPACKETTHP ),
                                  
            new RollupInfoNumDem( ACTDLRLCUSERPACKTHP_PRELO,
                                  PMSUMACTDLRLCUSERPACKETTHP,
                                  PMSAMPLESACTDLRLCUSERPACKETTHP ),
                                  
            new RollupInfoNumDem( PMSUMOVERSAMPLESCS12RABSTAB,
                                  PMSUMCS12RABESTABLISH,
                                  PMSAMPLESCS12RABESTABLISH ),
                                  
            new RollupInfoNumDem( EBSDLCHCODETREEUSAGE_AVERAGE,
                                  EBSSUMDLCHCODETREEUSAGE,
                                  EBSCOUNTDLCHCODETREEUSAGE ),
            
            new RollupInfoNumDem( EBSHSDSCHREQPOWER_AVERAGE,
                                  EBSSUMHSDSCHREQPOWER,
                                  EBSCOUNTHSDCHREQPOWER ),
                                  
            new RollupInfoNumDem( EBSDLMAXPOWER_AVERAGE,
                                  EBSSUMDLMAXPOWER,
                                  EBSCOUNTDLMAXPOWER ),
                                  
            new RollupInfoNumDem( EBSNODLCOMMODEUSERS_AVERAGE,
                                  EBSSUMNODLCOMMODEUSERS,
                                  EBSCOUNTNODLCOMMODEUSERS ),
                                  
            new RollupInfoNumDem( EBSNODLCONSF16_AVERAGE,
                                  EBSSUMNODLCONSF16,
                                  EBSCOUNTNODLCONSF16 ),
                                  
            new RollupInfoNumDem( EBSNODLCONSF32_AVERAGE,
                                  EBSSUMNODLCONSF32,
                                  EBSCOUNTNODLCONSF32 ),
                                  
            new RollupInfoNumDem( EBSNODLCONSF8_AVERAGE,
                                  EBSSUMNODLCONSF8,
                                  EBSCOUNTNODLCONSF8 ),

            new RollupInfoNumDem( EBSNOEDCHUSERSNONSERVCELL_AVERAGE,
                                  EBSSUMNOEDCHUSERSNONSERVCELL,
                                  EBSCOUNTNOEDCHUSERSNONSERVCELL ),

            new RollupInfoNumDem( EBSNOEDCHUSERSSERVCELL_AVERAGE,
                                  EBSSUMNOEDCHUSERSSERVCELL,
                                  EBSCOUNTNOEDCHUSERSSERVCELL ),

            new RollupInfoNumDem( EBSNORLUSINGSF16_AVERAGE,
                                  EBSSUMNORLUSINGSF16,
                                  EBSCOUNTNORLUSINGSF16 ),

            new RollupInfoNumDem( EBSNORLUSINGSF4_AVERAGE,
                                  EBSSUMNORLUSINGSF4,
                                  EBSCOUNTNORLUSINGSF4 ),

            new RollupInfoNumDem( EBSNORLUSINGSF8_AVERAGE,
                                  EBSSUMNORLUSINGSF8,
                                  EBSCOUNTNORLUSINGSF8 ),

            new RollupInfoNumDem( EBSNOUSERSASSIGNEDPHYHSDPACH_AVERAGE,
                                  EBSSUMNOUSERSASSIGNEDPHYHSDPACHANNELS,
                                  EBSCOUNTNOUSERSASSIGNEDPHYHSDPACHANNELS ),

            new RollupInfoNumDem( EBSDLTOTALASE_AVERAGE,
                                  EBSSUMDLTOTALASE,
                                  EBSCOUNTDLTOTALASE ),

            new RollupInfoNumDem( EBSULTOTALASE_AVERAGE,
                                  EBSSUMULTOTALASE,
                                  EBSCOUNTULTOTALASE ),

            new RollupInfoNumDem( EBSTRANSCARRIERPOWERNONHS_AVERAGE,
                                  EBSSUMTRANSCARRIERPOWERNONHS,
                                  EBSCOUNTTRANSCARRIERPOWERNONHS ),

            new RollupInfoNumDem( EBSTRANSCARRIERPOWER_AVERAGE,
                                  EBSSUMTRANSCARRIERPOWER,
                                  EBSCOUNTTRANSCARRIERPOWER ),

            new RollupInfoNumDem( EBSULINTERFERENCE_AVERAGE,
                                  EBSSUMULINTERFERENCE,
                                  EBSCOUNTULINTERFERENCE ),

            new RollupInfoNumDem( fracCs12,
                                  PMSUMBESTCS12ESTABLISH,
                                  PMSAMPLESBESTCS12ESTABLISH ),    

            new RollupInfoNumDem( fracAmrWb,
                                  PMSUMBESTAMRWBRABESTABLISH,
                                  PMSAMPLESBESTAMRWBRABESTABLISH ),

            new RollupInfoNumDem( fracAmr7950,
                                  PMSUMBESTAMR7950RABESTABLISH,
                                  PMSAMPLESBESTAMR7950RABESTABLISH ),

            new RollupInfoNumDem( fracAmr5900,
                                  PMSUMBESTAMR5900RABESTABLISH,
                                  PMSAMPLESBESTAMR5900RABESTABLISH ),

            new RollupInfoNumDem( fracAmr4750,
                                  PMSUMBESTAMR4750RABESTABLISH,
                                  PMSAMPLESBESTAMR4750RABESTABLISH ),

            new RollupInfoNumDem( fracAmr12200,
                                  PMSUMBESTAMR12200RABESTABLISH,
                                  PMSAMPLESBESTAMR12200RABESTABLISH )

    };

    /**
     * Same six FRAC entries as in _rollupInfo; calcFracCsUtranCell walks only this array, so a
     * codec added to _numDemCounters counts toward CS_SPEECH_USAGE only if it is listed here as
     * well.
     */
    RollupInfo csIntermediateValues[] =
    {
       fracCs12, fracAmrWb, fracAmr7950, fracAmr5900, fracAmr4750, fracAmr12200
    };

    /**
     * Maps a version name to the RollupInfoValues holding that version's index mappings; it is
     * cleared and refilled in every bulk call because the indices come from the batch's own groups
     * and the fresh intermediate group. A lookup for a version with no UtranCell or relation group
     * returns null.
     */
    Map _rollInfoValuesMap = new HashMap();

    /**
     * Buffer like UtranCell data from different collections of
     * CounterGroupData objects.
     */
    ICounterGroupData _utranCellData;

    /**
     * All rollup info that will be accumulated for the UtranCell is
     * stored in this object.
     */
    ICounterGroupData _intermediateCellData;

    /**
     * Table name passed to TableTruncater.execute once each batch's rollups and KPIs are done.
     */
    private final String ATTRIBUTE_TABLE = "jloader_attribute_mapping";

    /**
     * Standard method used to wire in a data handler for post-processing
     * rollup info.
     */
    public void setOutputHandler( IDataHandler handler )
            throws JLoaderException
    {
        // Only one downstream handler is allowed; the check relies on the field staying null until
        // the first call.
        if ( _outputDataHandler != null )
        {
            throw new JLoaderConfigException
                ( "Config Error! RollupDataHandler supports only a single output data handler. "
                + "Check config.xml" );
        }

        //
        // init the DataHandlerEnv for output
        //
        _outputDataHandler = handler;
        // Pushes the current environment onto the new handler; setDataHandlerEnv forwards again
        // when it runs later, so either call order leaves both handlers with the same environment.
        _outputDataHandler.setDataHandlerEnv( getDataHandlerEnv() );
    }

    /**
     * overridden to set dataHandlerEnv on output data handler
     */
    public void setDataHandlerEnv( IDataHandlerEnv env )
    {
        // Stored through the base class first; forwarding is skipped while no output handler is
        // wired, in which case setOutputHandler copies the environment across when it runs.
        super.setDataHandlerEnv( env );

        //
        // set this DataHandlerEnv on output if exists (it should always exist)
        //
        if ( _outputDataHandler != null )
        {
            _outputDataHandler.setDataHandlerEnv( env );
        }
    }

    /**
     * Note that this method must be called as part of the Etl process
     * to enable rollups for Gsm/Utran Relations
     */
    public void bulkCounterGroupData(
        Map groupDataMap, List groupList ) throws JLoaderException
    {
        // Kept in fields because every step below reads the batch through them; a later call
        // replaces them, so nothing from an earlier batch is revisited.
        _counterGroupDataMap = groupDataMap;
        _counterGroupList = groupList;

        // Start of the timing reported at info level; the table truncation and the forward to the
        // output handler fall outside the measured span.
        long t1 = System.currentTimeMillis();

        if ( _logger.isDebugEnabled() )
            _logger.debug( "Starting rollups to UtranCell" );


        // Has to precede the next call: buildMappingsForVersion takes its target indices from this
        // new intermediate group, so building mappings first would index the previous batch's
        // group, or hit a null group on the very first call.
        buildIntermediateCounterGroup();

        // Buffers every UtranCell row of every version into _utranCellData and rebuilds the
        // per-version mappings from this batch's groups.
        buildUtranCellCounterGroupData();

        // buildUtranCellCounterGroupData has just assigned a new container, so this branch runs on
        // each call; with no UtranCell group in the batch the cell loop simply finds no rows.
        if ( _utranCellData != null )
        {
            // Relation rollups run before the cell KPIs because doUtranCellKPIs copies the summed
            // intermediate values into each UtranCell row and then evaluates its formulas over
            // them.
            doRollups();
            doUtranCellKPIs();
        }

        // Independent of the UtranCell steps; it touches only groups whose name matches one of the
        // KPI calculator keys.
        doGeneralKPIs();

        long t2 = System.currentTimeMillis();

        // Elapsed milliseconds between the start mark and the end of the KPI steps.
        _logger.info( "Completed rollups in " + (t2-t1) + "ms" );

        // 
        // truncate the attribute mappings table
        //
        try
        {
           // A SQLException here is printed and swallowed, so the batch is still forwarded; a
           // JLoaderException from the truncation propagates and the forward below does not
           // happen.
           truncateAttributeMappings();
        }
        catch ( SQLException exc )
        {
           exc.printStackTrace();
        }

        //
        // pass CounterGroupData map to next data handler
        //
        _outputDataHandler.bulkCounterGroupData( groupDataMap, groupList );
    }
    
    /**
     * Adds nothing to the base behaviour; the intermediate and UtranCell groups are instead built
     * per batch inside bulkCounterGroupData.
     */
    public void initCounterGroup() throws JLoaderException
    {        
        super.initCounterGroup();
    }

    /**
     * Dispatches each relation group in the batch to its rollup by name and ignores all other
     * groups; relation groups of different versions all add into the shared intermediate rows when
     * their rows share a parent cell and timestamp.
     */
    public void doRollups() throws JLoaderException
    {
        for ( Iterator it = _counterGroupList.iterator();
              it.hasNext(); )
        {
            ICounterGroup group = (ICounterGroup)it.next();

            if ( group.getCounterGroupName().equals( UTRAN_RELATION ))
            {
                doUtranRelationRollups( group );
            }
            else if ( group.getCounterGroupName().equals( GSM_RELATION ))
            {
                doGsmRelationRollups( group );
            }
        }
    }

    /**
     * Adds each UtranRelation row's counters into the intermediate row of its parent cell using
     * this version's mappings; e.g. two relations under one cell with
     * PMSUCCNONBLINDINTERFREQHOCSSPEECH12 of 3 and 5 leave 8 in its _RUP column.
     */
    private void doUtranRelationRollups( ICounterGroup group )
        throws JLoaderException
    {
        // Non-null here because doRollups only reaches this for UtranRelation groups, and
        // buildUtranCellCounterGroupData built mappings for every such group's version earlier in
        // the same call.
        RollupInfoValues rVal =
            (RollupInfoValues)_rollInfoValuesMap.get( group.getVersionName() );

        // Looked up by the group's own key; the loop below expects the map to hold data for each
        // listed relation group.
        ICounterGroupData groupData = (ICounterGroupData)
                                           _counterGroupDataMap.get( group.getKey() );

        for ( Iterator it = groupData.getCounterDataIterator();
              it.hasNext(); )
        {
            ICounterData counterData = (ICounterData)it.next();

            // The key is the relation's parent DN plus the row's timestamp, so rows from different
            // periods roll into separate intermediate rows even under the same cell.
            ICounterData sc =
                findOrCreateIntermediateCell( rollupCellKey(counterData.getKey()) );

            for ( Iterator rollIt = rVal.getUtranRelationCounters().iterator();
                  rollIt.hasNext(); )
            {
                RollupInfoMapping rollupInfo = (RollupInfoMapping)rollIt.next();

                int sourceIdx = rollupInfo.getSourceCounterIndex();
                int destIdx = rollupInfo.getTargetCounterIndex();

                // A missing source value counts as zero, and so does a missing running total, so
                // absent counters neither block nor reset the sum.
                int sourceVal = 0;

                if ( counterData.getValue( sourceIdx ) != null )
                    sourceVal = counterData.getIntValue( sourceIdx );

                int destVal = 0;

                if ( sc.getValue( destIdx ) != null )
                    destVal = sc.getIntValue( destIdx );

                // Values are read with getIntValue and the sum is stored as an int, so totals
                // beyond the int range wrap around.
                sc.setAttribute( destIdx, sourceVal + destVal );
            }
        }
    }


    /**
     * Same accumulation as the UtranRelation rollup but driven by this version's GsmRelation
     * mappings; GsmRelation and UtranRelation rows under one cell add into the same intermediate
     * row, in separate _RUP columns.
     */
    private void doGsmRelationRollups( ICounterGroup group )
        throws JLoaderException
    {
        // Present for the same reason as in the UtranRelation rollup: the mappings for this
        // group's version were built earlier in the call.
        RollupInfoValues rVal =
            (RollupInfoValues)_rollInfoValuesMap.get( group.getVersionName() );

        ICounterGroupData groupData = (ICounterGroupData)
                                           _counterGroupDataMap.get( group.getKey() );

        for ( Iterator it = groupData.getCounterDataIterator();
              it.hasNext(); )
        {
            ICounterData counterData = (ICounterData)it.next();

            //
            // look up the Utran Cell for roll up
            //
            ICounterData sc =
                findOrCreateIntermediateCell( rollupCellKey(counterData.getKey()) );

            //
            // for each of the source (GsmRelation)/dest (UtranCell) counters
            // accumulate the rollup value in UtranCell
            //
            for ( Iterator rollIt = rVal.getGsmRelationCounters().iterator();
                  rollIt.hasNext(); )
            {
                RollupInfoMapping rollupInfo = (RollupInfoMapping)rollIt.next();

                int sourceIdx = rollupInfo.getSourceCounterIndex();
                int destIdx = rollupInfo.getTargetCounterIndex();

                int sourceVal = 0;

                if ( counterData.getValue( sourceIdx ) != null )
                    sourceVal = counterData.getIntValue( sourceIdx );

                int destVal = 0;

                if ( sc.getValue( destIdx ) != null )
                    destVal = sc.getIntValue( destIdx );

                // Running total per cell and period, e.g. PMNOOUTIRATHOATT of 2, 4 and 1 on three
                // GsmRelation rows of one cell leaves 7 in PMNOOUTIRATHOATT_RUP.
                sc.setAttribute( destIdx, sourceVal + destVal );
            }
        }
    }

    /**
     * This method expects that the RollupInfo mapping table has already been
     * initialized
     */
    private void doUtranCellKPIs() throws JLoaderException
    {
        // Visits every buffered UtranCell row of every version; each row uses the mappings of its
        // own group's version, so cells of different versions in one batch are indexed
        // independently.
        for ( Iterator it = _utranCellData.getCounterDataIterator();
              it.hasNext(); )
        {
            ICounterData ecd = (ICounterData)it.next();
            doUtranCellKPIs( ecd, (RollupInfoValues)_rollInfoValuesMap.get( ecd.getCounterGroup().getVersionName() ) );
        }
    }


    /**
     * This method expects that the RollupInfo mapping table has already been
     * initialized
     */
    private void doUtranCellKPIs( ICounterData ecd, RollupInfoValues rollupInfoVal ) throws JLoaderException
    {
        //
        // first populate the Utran Cell column mappings using the values
        // accumulated in the UtranCell
        //
        ICounterData sc = findOrCreateIntermediateCell( ecd.getKey() );

        // findOrCreateIntermediateCell returns a row in every case, so a cell with no relations
        // still gets a zero-filled intermediate row and its flagged _RUP columns receive 0 rather
        // than staying empty.
        if ( sc != null )
        {
            // Only mappings built for set-value entries exist here; each copies an intermediate
            // sum into the UtranCell column of the same _RUP name, overwriting rather than adding
            // to any loaded value.
            for ( Iterator rollIt = rollupInfoVal.getUtranCellCounters().iterator();
                  rollIt.hasNext(); )
            {
                RollupInfoMapping rollupInfo = (RollupInfoMapping)rollIt.next();
    
                int sourceIdx = rollupInfo.getSourceCounterIndex();
    
                // A negative index means the intermediate or UtranCell group lacks that column, so
                // the mapping is skipped for this row.
                if ( sourceIdx >= 0 )
                {
                    int destIdx = rollupInfo.getTargetCounterIndex();
    
                    if ( destIdx >= 0 ) // todo: warn on missing dest index
                    {
                        if ( sc.getValue( sourceIdx ) != null )
                            ecd.setAttribute( destIdx, sc.getIntValue( sourceIdx ));
                    }
                }
            }
        }

        // Required on every UtranCell row; a row without it aborts the whole batch with a
        // JLoaderException before any later row is processed.
        String granVal = ecd.getAttribute( "granularityPeriod" );
        if ( granVal == null )
            throw new JLoaderException( "No granularityPeriod attribute!!!" );

        // A non-numeric value makes parseInt throw NumberFormatException, which is not caught
        // here; the result is used only as the multiplier of the hold-time numerator.
        int granularityPeriod = Integer.parseInt( granVal );

        //
        // handle specialized numerator/denominator rollups
        //
        for ( int nd=0; nd < _numDemCounters.length; nd++ )
        {
            // Indices are resolved per row from the row's own group, so a version lacking any of
            // the three columns skips that entry, as does a row whose numerator or denominator
            // value is empty.
            int numIdx = ecd.getCounterGroup().getCounterIndex(
                      _numDemCounters[ nd ]._num.getSourceCounterName());

            int demIdx = ecd.getCounterGroup().getCounterIndex(
                      _numDemCounters[ nd ]._den.getSourceCounterName());

            int targetIdx = ecd.getCounterGroup().getCounterIndex(
                      _numDemCounters[ nd ]._target.getSourceCounterName());

            if ( numIdx >= 0 && demIdx >= 0 && targetIdx >= 0 &&
                 ecd.getValue( numIdx ) != null && ecd.getValue( demIdx ) != null )
            {
                //
                // accumulate variables for our formula
                //
                double num = ecd.getDoubleValue( numIdx );
                double den = ecd.getDoubleValue( demIdx );
                // The quotient adds to whatever the target holds: e.g. a sum of 120 over 40
                // samples with an empty target stores 3.0, while a target already holding 1.0
                // becomes 4.0.
                double targetVal = 0;

                if ( ecd.getValue( targetIdx ) != null )
                    targetVal = ecd.getDoubleValue( targetIdx );

                // A zero denominator leaves the target unchanged instead of storing an infinity or
                // NaN.
                if ( den != 0 )
                {
                    ecd.setAttribute
                        ( targetIdx,
                            targetVal + (num / den) );
                }
            }
        }

        if ( sc == null  ) // cannot set the cell based counters below - exit now
        {
            // todo: warn of this situation
            return;
        }

        /*****
            Retrieve the indexes of the cell based counters
        *****/
        int noRabIdx = ecd.getCounterGroup().getCounterIndex(
            PMNORABESTABLISHSUCCESSSPEECH.getSourceCounterName() );
        
        // Looked up in the intermediate group, so the hold-time formula uses the relation total
        // summed in this batch for this cell and period.
        int rupIdx = sc.getCounterGroup().getCounterIndex( 
            RUP_PMRLADDSUCCESSBESTCELLSPEECH.getSourceCounterName() + RUP_SUFFIX );
        
        // index values of new RollupInfo objects
        int samplesBestCs12Idx = ecd.getCounterGroup().getCounterIndex(
            PMSAMPLESBESTCS12ESTABLISH.getSourceCounterName());
        
        int sumBestCs12Idx = ecd.getCounterGroup().getCounterIndex(
            PMSUMBESTCS12ESTABLISH.getSourceCounterName());
        
        int holdTimeDenIdx = ecd.getCounterGroup().getCounterIndex(
            ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_DENOMINATOR.getSourceCounterName());
        
        int holdTimeNumIdx = ecd.getCounterGroup().getCounterIndex(
            ER_CS_SPEECH_AVG_ICABH_HOLD_TIME_NUMERATOR.getSourceCounterName());

        // All four indices and three input values must be present; the denominator column itself
        // may start empty because it is overwritten, not added to.
        if ( noRabIdx >= 0 && samplesBestCs12Idx >= 0 && holdTimeDenIdx >= 0 &&
             rupIdx >= 0 &&
             ecd.getValue(noRabIdx) != null && ecd.getValue(samplesBestCs12Idx) != null &&
             sc.getValue(rupIdx) != null )
        {
            // e.g. 10 RAB establishments plus a rolled total of 5, with 4 best-cell samples,
            // stores 4 * 15 = 60; the product is computed in int, so values past the int range
            // wrap.
            int den = (ecd.getIntValue(noRabIdx) + sc.getIntValue(rupIdx));

            ecd.setAttribute(holdTimeDenIdx, ecd.getIntValue(samplesBestCs12Idx) * den);
        }

        // Checked independently of the denominator, so the numerator can be written on a row whose
        // denominator inputs are missing; e.g. 50 with a granularityPeriod of 900 stores 45000.
        if ( sumBestCs12Idx >= 0 && holdTimeNumIdx >= 0 && ecd.getValue(sumBestCs12Idx) != null)
        {
            ecd.setAttribute(holdTimeNumIdx, ecd.getIntValue(sumBestCs12Idx) * granularityPeriod);
        }
        
        
        // 
        // specialized rollups where we do not fixup csv file
        //
        int idxA = ecd.getCounterGroup().getCounterIndex(
                           EBSDLMAXPOWER_AVERAGE.getSourceCounterName() );

        // Runs after the quotient loop, so the 0.1 factor applies to the stored average including
        // the quotient just added; e.g. 400 becomes 40.0.
        if ( idxA >= 0 && ecd.getValue( idxA ) != null )
        {
            double value = ecd.getFloatValue( idxA );
            ecd.setAttribute( idxA, .1 * value );         // todo: hard-coded
        }

        idxA = ecd.getCounterGroup().getCounterIndex(
                           EBSULINTERFERENCE_AVERAGE.getSourceCounterName() );

        // Same in-place pattern with a negative factor: 1050 becomes -105.0.
        if ( idxA >= 0 && ecd.getValue( idxA ) != null )
        {
            double value = ecd.getFloatValue( idxA );
            ecd.setAttribute( idxA, -.1 * value );         // todo: hard-coded
        }

        idxA = ecd.getCounterGroup().getCounterIndex(
                           EBSSUMULINTERFERENCE.getSourceCounterName() );

        // Unlike the two cases above, the source stays as loaded and the scaled value goes into a
        // separate column, so the target column must exist in any group that has this source.
        if ( idxA >= 0 && ecd.getValue( idxA ) != null )
        {
            double value = ecd.getFloatValue( idxA );

            int destIdx = ecd.getCounterGroup().getCounterIndex(
                           EBSULINTERFERENCE_SUM.getSourceCounterName() );

            ecd.setAttribute( destIdx, -.1 * value );         // todo: hard-coded
        }

        idxA = ecd.getCounterGroup().getCounterIndex(
                           EBSPEAKULINTERFERENCE.getSourceCounterName() );

        // e.g. a peak of 980 writes -98.0 into EBSULINTERFERENCE_PEAK, leaving
        // EBSPEAKULINTERFERENCE unchanged.
        if ( idxA >= 0 && ecd.getValue( idxA ) != null )
        {
            double value = ecd.getFloatValue( idxA );

            int destIdx = ecd.getCounterGroup().getCounterIndex(
                           EBSULINTERFERENCE_PEAK.getSourceCounterName() );

            ecd.setAttribute( destIdx, -.1 * value );
        }
        
        
        
        // The FRAC sum must follow the quotient loop, which is what fills the FRAC columns it adds
        // up.
        calcFracCsUtranCell(ecd);
        copyRenamedGpehCounters(ecd);
    }

    /**
     * Adds up the FRAC columns that exist and hold a value, skipping the rest, and stores the same
     * total in all three CS_SPEECH_USAGE columns; with no FRAC values the stored total is 0. Those
     * three columns must exist in every UtranCell group handled here, since their indices go
     * straight to setAttribute.
     */
    private void calcFracCsUtranCell( ICounterData ecd )
    {
        double total = 0;

        for ( int i = 0; i < csIntermediateValues.length; i++ )
        {
            int idx = ecd.getCounterGroup().getCounterIndex(
               csIntermediateValues[i].getSourceCounterName() );

            if ( idx >= 0 && ecd.getValue( idx ) != null )
            {
                total += ecd.getDoubleValue( idx );
            }
        }

        ecd.setAttribute(
            ecd.getCounterGroup().getCounterIndex( CS_SPEECH_USAGE_AA.getSourceCounterName() ),
            total );

        ecd.setAttribute(
            ecd.getCounterGroup().getCounterIndex( CS_SPEECH_USAGE_AS.getSourceCounterName() ),
            total );

        ecd.setAttribute(
            ecd.getCounterGroup().getCounterIndex( CS_SPEECH_USAGE_SS.getSourceCounterName() ),
            total );
    }
            

    /**
     * The GPEH channel code tree usage counters exist under new names. We copy
     * the new values into the old columns for backwards compatibility.
     */
    private void copyRenamedGpehCounters(ICounterData ecd)
    {
       // Only the 0TO24 column is tested up front; the remaining newer columns are checked one by
       // one inside the loop.
       if ( ecd.getCounterGroup().getCounterIndex( ebsCountDLChCodeTreeUsage0to24.getSourceCounterName() ) < 0 )
       {
          return;
       }
       
        for ( int i = 0; i < _newGpehCounters.length; i++ )
        {
            int idx = ecd.getCounterGroup().getCounterIndex( _newGpehCounters[i].getSourceCounterName() );

            // Only newer buckets holding a value are copied, e.g. a 50TO59 value of 7 sets the
            // 50TO60 column to 7.0; an empty newer bucket leaves the older column as loaded.
            if ( idx >= 0 && ecd.getValue( idx ) != null )
            {
                //
                // set the old counter value with the new
                //
                ecd.setAttribute(
                    ecd.getCounterGroup().getCounterIndex(
                        _oldGpehCounters[ i ].getSourceCounterName() ),
                    ecd.getDoubleValue( idx ));
            }
        }
    }

    
    /**
     * Derives the cell key for a relation row from its distinguished name's parent and its
     * timestamp, so every relation under one cell in one period maps to the same key; the result
     * is null when the DN has no parent.
     */
    private ICounterDataKey rollupCellKey( ICounterDataKey relationDataKey )
    {
        CounterDataKey rollupCellKey = null;
        IDistinguishedName dn = relationDataKey.getDistinguishedName().getParentDN(); 
        
        if ( dn != null )
        {
            rollupCellKey = 
                new CounterDataKey( dn, relationDataKey.getTstamp() );
        }

        return rollupCellKey;
    }


    /**
     * Attempt to find the intermediate Utran cell counter data for a specified
     * gsm relation counter data
     */
    private ICounterData findIntermediateCellData( ICounterData gsmData )
    {
        // Uses the given row's own key, not its parent cell key, so it matches only a row that is
        // itself keyed by a cell DN and timestamp.
        return _intermediateCellData.getCounterData
            ( gsmData.getKey() );
    }

    /**
     * locate the intermediate cell counter data of an existing cell counter data
     * or create a new instance and insert it into _intermediateCellData
     */
    private ICounterData findOrCreateIntermediateCell( ICounterDataKey cellKey )
    {
        ICounterData ret = _intermediateCellData.getCounterData( cellKey );

        // A new row is zero-filled across every column of the intermediate group, so later reads
        // see 0 rather than null and each sum starts from zero.
        if ( ret == null )
        {
            ret = new CounterData( _intermediateCellData.getCounterGroup() );
            ret.setKey( cellKey );
            // Stored before returning, so later relation rows with the same key add into this row
            // instead of creating another.
            _intermediateCellData.putCounterData( cellKey, ret );

            //
            // init the attribute data
            //
            for ( int i=0; i < ret.getSize(); i++ )
                ret.setAttribute( i, 0 );
        }

        return ret;
    }


    /**
     * UtranCell and intermediate rollup CounterGroup objects must be
     * constructed in order to identify the columns representing the
     * mapped source/destination counter relationships.
     */
    private void buildUtranCellCounterGroupData()
    {
        // Group-less container merging the UtranCell rows of every version; doUtranCellKPIs reads
        // each row's own counter group, not this one, for its indices.
        CounterGroup ucg = new CounterGroup( null );
        _utranCellData = new CounterGroupData( ucg );

        // The mappings are built from each batch's own groups: a version whose earlier batch
        // lacked a relation or UtranCell group gets them once a batch has that group.
        _rollInfoValuesMap.clear();

        // Mappings are built while walking the list, once for each version that has a UtranCell or
        // relation group; a version with only other groups gets no entry.
        for ( Iterator cgit = _counterGroupList.iterator(); cgit.hasNext(); )
        {
            ICounterGroup cg = (ICounterGroup)cgit.next();
            if ( cg.getCounterGroupName().equals( "UtranCell" ))
            {
                //
                // copy over the utran cell data
                //
                ICounterGroupData ecd = (ICounterGroupData)
                            _counterGroupDataMap.get( cg.getKey() );

                // A listed UtranCell group with no data in the map contributes no rows.
                if ( ecd != null )
                    _utranCellData.addAll( ecd );
            }

            if ( cg.getCounterGroupName().equals( "UtranCell" ) ||
                 cg.getCounterGroupName().equals( "GsmRelation" ) ||
                 cg.getCounterGroupName().equals( "UtranRelation" ))
            {
                buildMappingsForVersion( cg.getVersionName() );
            }
        }

        initializeRollupTargetValues();
    }


    /**
     * This ICounterGroup will contain a rollup (_RUP) counter for every
     * counter that is not sourced from the UtranCell.
     */
    private void buildIntermediateCounterGroup()
    {
       // Columns are added in _rollupInfo order, which fixes the intermediate indices that the
       // mappings and findOrCreateIntermediateCell's zero-fill use.
       ICounterGroup sg = new CounterGroup( null );

       for ( int i=0; i < _rollupInfo.length ; i++ )
       {
            RollupInfo ri = _rollupInfo[i];
            String counterGroupName = ri.getSourceCounterGroupName();

            if ( ! counterGroupName.equals( UTRAN_CELL ))
            {
                sg.addCounterInfo( ri.getSourceCounterName() + RUP_SUFFIX, -1 );
            }
       }

       // Created new on every bulk call, so totals from an earlier batch never carry into this
       // one. The mappings in _rollInfoValuesMap are rebuilt against it in each bulk call.
       _intermediateCellData = new CounterGroupData( sg );
    }


    /**
     * Builds, once per version in each bulk call, the RollupInfo mappings from the
     * <b>Gsm/Utran Relation</b> counters to the intermediate cell counters,
     * from the intermediate cell counters to the <b>UtranCell</b> counters,
     * and the UtranCell counter lookups.
     */
    private void buildMappingsForVersion( String version )
    {
        // Mappings are built once per version name in each bulk call. The indices come from this
        // batch's groups of that version.
        if ( !_rollInfoValuesMap.containsKey( version ))
        {
            // Registered before its lists are filled; the setters at the end complete this same
            // object, and the containsKey check skips later groups of the same version.
            RollupInfoValues rVal = new RollupInfoValues();
            _rollInfoValuesMap.put( version, rVal );

            // for each CounterGroup type fetch the CounterGroupData
            ICounterGroupData gsmRelLookup = (ICounterGroupData)
                _counterGroupDataMap.get(
                       new CounterGroupKey( version, GSM_RELATION ));

            // Each lookup is null when this batch has no group of that name for the version; the
            // matching mapping list then stays empty, so that rollup does nothing for the version.
            ICounterGroupData utranRelLookup = (ICounterGroupData)
                _counterGroupDataMap.get(
                       new CounterGroupKey( version, UTRAN_RELATION ));

            ICounterGroupData utranCellLookup = (ICounterGroupData)
                _counterGroupDataMap.get(
                       new CounterGroupKey( version, UTRAN_CELL ));


            // Target indices for relation mappings and source indices for cell mappings both come
            // from the intermediate group built earlier in this call.
            ICounterGroup sg = _intermediateCellData.getCounterGroup();

            List gsmRelations = new ArrayList();
            List utranRelations = new ArrayList();
            List cellCounters = new ArrayList();
            List utranLookupCounters = new ArrayList();


            for ( int i=0; i < _rollupInfo.length ; i++ )
            {
                RollupInfo ri = _rollupInfo[i];
                String counterGroupName = ri.getSourceCounterGroupName();

                String sourceCounterName = ri.getSourceCounterName() + RUP_SUFFIX;

                if ( counterGroupName.equals( GSM_RELATION ))
                {
                   if ( gsmRelLookup != null )
                   {
                       // Source index comes from this version's GsmRelation group by the plain
                       // counter name, while the target index comes from the _RUP column of the
                       // same counter.
                       int sourceIndex =
                           gsmRelLookup.getCounterGroup().getCounterIndex(ri.getSourceCounterName());

                       int targetIndex = sg.getCounterIndex(sourceCounterName);

                       gsmRelations.add(
                           new RollupInfoMapping(
                               ri, sourceCounterName, sourceIndex, targetIndex ));
                   }
                }
                else if ( counterGroupName.equals( UTRAN_RELATION ))
                {
                   if ( utranRelLookup != null )
                   {
                       int sourceIndex =
                           utranRelLookup.getCounterGroup().getCounterIndex(ri.getSourceCounterName());

                       int targetIndex = sg.getCounterIndex(sourceCounterName);

                       utranRelations.add(
                           new RollupInfoMapping(
                               ri, sourceCounterName, sourceIndex, targetIndex ));
                   }
                }
                else if ( counterGroupName.equals( UTRAN_CELL ))
                {
                   if ( utranCellLookup != null )
                   {
                       // UtranCell entries record only a source index, with -1 as the target and
                       // no _RUP name.
                       int sourceIndex =
                           utranCellLookup.getCounterGroup().getCounterIndex(ri.getSourceCounterName());

                       utranLookupCounters.add(
                           new RollupInfoMapping( ri, null, sourceIndex, -1 ));
                   }
                }

                // 
                // any rolled value to be mapped into a UtranCell (all rollups except Cell rollups)
                // 
                if ( !counterGroupName.equals( UTRAN_CELL ))
                {
                    //
                    // add entries transferring the source counter back into the Utran Cell
                    // for rollup infos flagged to set their value
                    //
                    if ( utranCellLookup != null && ri.isSetValue() )
                    {
                        // Copies from the intermediate _RUP column into a UtranCell column of the
                        // same _RUP name, e.g. PMNOOUTIRATHOATT_RUP to PMNOOUTIRATHOATT_RUP; the
                        // target index is -1 when the cell group lacks that column.
                        int sourceIndex = sg.getCounterIndex(sourceCounterName);

                        int targetIndex = utranCellLookup.getCounterGroup().getCounterIndex(sourceCounterName);

                        cellCounters.add(
                           new RollupInfoMapping(
                              ri, sourceCounterName, sourceIndex, targetIndex ));
                    }
                }
            }

            rVal.setGsmRelationCounters( gsmRelations );
            rVal.setUtranRelationCounters( utranRelations );
            rVal.setUtranCellCounters( cellCounters );
            rVal.setUtranCellLookups( utranLookupCounters );
        }
    }

    /**
     * Method forwarded to the next data handler in chain of command.
     */
    public void complete() throws JLoaderException
    {
        // Forwards only; no state of this handler is reset here.
        _outputDataHandler.complete();
    }


    public List getOutputDataHandlers()
    {
        // Single-element list; it holds null if no output handler was ever set.
        List ret = new ArrayList();
        ret.add( _outputDataHandler );
        return ret;
    }


    public boolean requiresBulkData()
    {
        return true;
    }

    private void doGeneralKPIs() throws JLoaderException
    {
       // Calculators are keyed by counter group name through each class's static getKey(); a new
       // map and new calculator instances are created on every bulk call.
       Map calcMap = new HashMap();
       calcMap.put( FastEthernetRNC.getKey(),       new FastEthernetRNC());
       calcMap.put( FastEthernetNodeB.getKey(),          new FastEthernetNodeB());
       calcMap.put( GigaBitEthernetRNC.getKey(),     new GigaBitEthernetRNC());
       calcMap.put( GigaBitEthernetNodeB.getKey(),        new GigaBitEthernetNodeB());
       calcMap.put( PlugInUnitRNC.getKey(),          new PlugInUnitRNC());
       calcMap.put( PlugInUnitNodeB.getKey(),        new PlugInUnitNodeB());

       for ( Iterator cgit = _counterGroupList.iterator(); cgit.hasNext();)
       {
           ICounterGroup cg = (ICounterGroup)cgit.next();
           // Groups whose name has no calculator are skipped.
           KPICalculator calculator = (KPICalculator)calcMap.get( cg.getCounterGroupName() );

           if ( calculator != null )
           {
               ICounterGroupData cgd = (ICounterGroupData)_counterGroupDataMap.get( cg.getKey() );

               Iterator cdi;
               // A NullPointerException here means the map has no data for the group, which is
               // then skipped; calculate() is called on each row of every group that has data.
               try
               {
                   cdi = cgd.getCounterDataIterator();
               }
               catch ( NullPointerException npe )
               {
                  // no data for this counter group
                  continue;
               }

               while ( cdi.hasNext() )
               {
                   ICounterData ucd = (ICounterData)cdi.next();
                   calculator.calculate( ucd );
               }
           }
       }
    }


    private void initializeRollupTargetValues()
    {
    }


    private void truncateAttributeMappings() throws SQLException, JLoaderException
    {
        // The table name is fixed; a SQLException propagates to bulkCounterGroupData, which prints
        // and ignores it.
        TableTruncater.execute( ATTRIBUTE_TABLE );
    }
}
