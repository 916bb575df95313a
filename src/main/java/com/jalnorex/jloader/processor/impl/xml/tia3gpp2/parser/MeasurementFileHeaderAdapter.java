/*
 * Parses the measurement file header: the sn text becomes a distinguished name and the cbt text a
 * timestamp. Close turns these into a root element event sequence on the data handler. That
 * sequence holds one global counter group carrying TSTAMP and a dummy counter. It also holds one
 * counter data record keyed by name and timestamp, unless the handler already has one for that
 * key. The first header to close while the env has no file DN also fills the env's file header
 * name, file DN, type and timestamp, which MeasurementDataAdapter later reads.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNameRewriter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IModelFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterDataKey;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.Attributes;

public class MeasurementFileHeaderAdapter extends XMLBaseAdapter
{
    public final static String ADAPTER_NAME = "mfh";
    public final static String GLOBAL_CG_NAME = "jloader.core.Global";

    private final static SimpleDateFormat _from = new SimpleDateFormat("yyyyMMddHHmmss");
    Date _tstamp;
    IDistinguishedName _dn;
    IDistinguishedName _fileHeaderSN;
    IDistinguishedName _snRegion;

    public MeasurementFileHeaderAdapter(IDataHandlerEnv env) throws JLoaderException
    {
        super(env);
    }

    public void text(String qName, String str) throws Exception
    {
        if (qName.equals("sn"))
        {
            processSN(str);
        }
        else if (qName.equals("cbt"))
        {
            processCBT(str);
        }
    }

    /**
     * process the sn info to capture the distinguished name.
     */
    private void processSN(String str)
    {
        _dn = MeasurementDataAdapter.extractDN(str, null);
        // This result is taken from the name as parsed, before any rewriter runs in close, and it
        // is what the env receives as the file header name.
        _fileHeaderSN = _dn != null ? _dn.cloneDN() : null;
        if (_dn != null)
        {
            // The subset at index 0 supplies the snRegion attribute added in close.
            _snRegion = _dn.subset(new int[] { 0 });
        }
    }

    /**
     * process the cbt time.
     */
    private void processCBT(String str) throws Exception
    {
        if (_dataHandlerEnv.getTimeZoneOffset() != null)
        {
            // cbt is read as 14 digits, year through seconds, and then moved by the configured
            // time zone offset if one exists.
            Date d = _from.parse(str);
            _tstamp = _dataHandlerEnv.getTimeZoneOffset().shiftDate(d);
        }
        else
        {
            _tstamp = _from.parse(str);
        }
    }

    public Adapter create(String qName, Attributes attrs) throws Exception
    {
        return this;
    }

    public void close() throws JLoaderException
    {
        // Both checks run before any handler call, so a header missing cbt or sn produces no
        // events at all.
        if (_tstamp == null)
        {
           throw new JLoaderException("No cbt tstamp in MeasurementFileHeader!");
        }
        if (_dn == null)
        {
            throw new JLoaderException("No <sn> value in MeasurementFileHeader!");
        }

        // send a dummy root element and counter group for the file header.
        IDataHandlerEnv env = getDataHandlerEnv();
        IDataHandler handler = env.getDataHandler();
        IModelFactory factory = env.getModelFactory();

        IElement e = factory.createRootElement();
        e.setDistinguishedName(_dn);
        handler.startRootElement(e);

        // global counter group marker carrying the cbt timestamp.
        ICounterGroup cg = factory.createCounterGroup();
        cg.setCounterGroupName(GLOBAL_CG_NAME);
        cg.setVersionName("");
        cg.addAttribute("TSTAMP", _tstamp);
        cg.addCounterInfo("dummy", -1);
        handler.startCounterGroup(cg);

        // lookup the counter group
        _dataHandlerEnv.getCounterGroupDictionary().findCounterGroupMapping(cg);

        // rewrite the DN
        IDistinguishedName dn;
        IDistinguishedNameRewriter rewriter = _dataHandlerEnv.getDNRewriter();
        if (rewriter != null)
        {
            dn = rewriter.rewrite(cg, _dn);
        }
        else
        {
            dn = _dn;
        }

        if (dn == null)
        {
            // null means this was a skipped item.
            return;
        }

        // keep handler in good mode
        handler.initCounterGroup();

        CounterDataKey key = new CounterDataKey(dn, _tstamp);
        // This check stops a second header with the same name and timestamp from adding a
        // duplicate record; in that case snRegion is not added either.
        if (handler.getCounterDataForKey(key) == null)
        {
            if (_snRegion != null)
            {
                cg.addAttribute("snRegion", _snRegion.getName());
            }
            ICounterData data = factory.createCounterData();
            data.setDistinguishedName(dn);
            data.setKey(key);
            handler.startCounterData(data);
            handler.endCounterData();
        }
        handler.endCounterGroup();
        handler.endRootElement();

        if (_dataHandlerEnv.getFileDN() == null)
        {
            // remember the first file header's names, type and timestamp.
            _dataHandlerEnv.setFileHeaderSN(_fileHeaderSN);
            _dataHandlerEnv.setFileDN(dn);
            // The type set here is the fixed string RNC.
            _dataHandlerEnv.setFileType("RNC");
            _dataHandlerEnv.setFileTstamp(_tstamp);
        }
    }
}
