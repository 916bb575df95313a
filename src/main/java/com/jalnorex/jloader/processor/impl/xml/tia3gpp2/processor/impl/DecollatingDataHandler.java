package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchive;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IArchiveEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//"DecollatingDataHandler". It wraps another 'OutputDataHandler' to allow front-end config-file setup
//for specific cases where collation db inserts need to occur in a different order than found
// in the XML event stream, while leaving the counter data structures unchanged from how they are received..
public class DecollatingDataHandler extends BaseDataHandler
{
    /**
     * The single downstream handler. Every event is forwarded to it, so it must be set before the
     * first startArchive.
     */
    private IDataHandler _outputDataHandler = null;
    /**
     * When true, bulkCounterGroupData drops rows whose clobber flag is set. Only the
     * honor-clobber-flag property can turn it off.
     */
    private boolean _honorClobberFlag = true;

    public DecollatingDataHandler() { super(); }

    @Override
    public void setOutputHandler(IDataHandler outputHandler) throws JLoaderException { 
        _outputDataHandler = outputHandler;
        // Hands this handler's current environment down so both share it. setDataHandlerEnv keeps
        // them in step after this.
        _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
    }

    @Override
    public void setDataHandlerEnv(IDataHandlerEnv env) {
        super.setDataHandlerEnv(env);
        // The environment can arrive before the output handler does. In that case setOutputHandler
        // copies it across later.
        if (_outputDataHandler != null)
            _outputDataHandler.setDataHandlerEnv(env);
    }

    @Override
    public void setDebugWriter(Writer w) { }

    @Override
    public void configure(DataHandlerConfiguration configuration) throws JLoaderException {
        super.configure(configuration);
        String val = configuration.getProperty("honor-clobber-flag");
        // Only the first character counts. "no" or "N" turns honoring off, while "yes" or "x"
        // leave it on. A missing or empty property keeps the default.
        if (val != null && val.length() > 0) {
            // default is 'Y', could supply 'y' or 'Y' here to ensure honoring the flag -- or 'N' to not.
            _honorClobberFlag = (!"n".equalsIgnoreCase(val.substring(0, 1)));
        }
    }

    @Override
    public void complete() throws JLoaderException {
        _outputDataHandler.complete();
    }

    @Override
    public List getOutputDataHandlers() {
        ArrayList oList = new ArrayList();
        oList.add(_outputDataHandler);
        return oList;
    }

    @Override
    public void endArchive() throws JLoaderException {
        _outputDataHandler.endArchive();
    }

    @Override
    public void endCounterData() throws JLoaderException {
        _outputDataHandler.endCounterData();
    }

    @Override
    public void endCounterGroup() throws JLoaderException {
        _outputDataHandler.endCounterGroup();
    }

    @Override
    public void endEntry() throws JLoaderException {
        _outputDataHandler.endEntry();
    }

    @Override
    public void endRootElement() throws JLoaderException {
        _outputDataHandler.endRootElement();
    }

    @Override
    public void initCounterGroup() throws JLoaderException {
        _outputDataHandler.initCounterGroup();
    }

    @Override
    public void startArchive(IArchive archive) throws JLoaderException {
        if (_outputDataHandler == null)
            throw new IllegalStateException("No output DataHandler defined for this UniqueDataHandler");
        _outputDataHandler.startArchive(archive);
    }

    @Override
    public void startCounterData(ICounterData counterData) throws JLoaderException {
        _outputDataHandler.startCounterData(counterData);
    }

    @Override
    public void startCounterDataArray(ICounterDataArray counterDataArray) throws JLoaderException {
        _outputDataHandler.startCounterDataArray(counterDataArray);
    }

    @Override
    public void startCounterGroup(ICounterGroup counterGroup) throws JLoaderException {
        _outputDataHandler.startCounterGroup(counterGroup);
    }

    @Override
    public void startEntry(IArchiveEntry entry) throws JLoaderException {
        _outputDataHandler.startEntry(entry);
    }

    @Override
    public void startRootElement(IElement element) throws JLoaderException  {
        _outputDataHandler.startRootElement(element);
    }

    @Override
   	public boolean requiresBulkData() { return true; }

    /**
     * The calling code has de-collated the collated XML data and passes it here ready for uncollated db insertion (collating
     * the data means separating it in the XML by a property of the data instead of the order in which it occurs..)
     * So ->> here the objects are iterated in the order supplied in 'groups' as opposed to the
     * order in which they occurred in the XML event stream...
     * Now -> iterate over the objects, in *this* order, and publish them via the output data handler.
     * This will write them to the database in the specified order.
     * Note: "collating and uncollating" processing only works within a single Counter Group in the XML (a single CounterGroup element).
     */
    @Override
    public void bulkCounterGroupData(Map groupDataMap, List groups) throws JLoaderException {
        // Start events go out once, taken from the first group in the list. Its archive, entry and
        // root element are used for the whole call.
        boolean issueStart = true;
        Iterator i = groups.iterator();
        while (i.hasNext()) {
            ICounterGroup group = (ICounterGroup) i.next();
            if (issueStart) {
                issueStart = false;
                // Opened in nesting order (archive, then entry, then root element) so the output
                // handler sees the same structure as a streamed file.
                _outputDataHandler.startArchive(group.getElement().getArchiveEntry().getArchive());
                _outputDataHandler.startEntry(group.getElement().getArchiveEntry());
                _outputDataHandler.startRootElement(group.getElement());
            }

            // A group with no data in the map is skipped entirely, so no counter group start or
            // end is sent for it.
            ICounterGroupData groupData = (ICounterGroupData) groupDataMap.get(group.getKey());
            if (groupData != null) {
                _outputDataHandler.startCounterGroup(group);
                _outputDataHandler.initCounterGroup();
    
                Iterator ii = groupData.getCounterDataIterator();
                while (ii.hasNext()) {
	                ICounterData counterData = (ICounterData) ii.next();
                    // A row passes when honoring is off or when its clobber flag is false. With
                    // honoring on, clobbered rows are dropped without any notice.
                    boolean acceptRow = ((_honorClobberFlag == false) || (counterData.getClobberFlag() == false));
                    if (acceptRow) {
	                    // Each accepted row is sent as a bare start/end pair, with no counter data
	                    // array event in between.
	                    _outputDataHandler.startCounterData(counterData);
	                    _outputDataHandler.endCounterData();
                    }
                }
                _outputDataHandler.endCounterGroup();
            }
        }
        // Closes the entry and archive opened for the first group once every group has been
        // published.
        _outputDataHandler.endEntry();
        _outputDataHandler.endArchive();
    }

}
