/*
 * Runs each bulk batch of counter-group data through a RemediationBulkProcessor, which is set up
 * from this handler's configuration. Each packet it returns is passed on to a single output
 * handler, which must accept bulk data. The handler environment is shared with the output handler
 * whichever of setOutputHandler and setDataHandlerEnv is called first.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.handler.remediation;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataPacket;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandler;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.BaseDataHandler;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RemediationDataHandler extends BaseDataHandler
{
  private static Logger _logger = Logger.getLogger(RemediationDataHandler.class);

  private IDataHandler _outputDataHandler;
  private RemediationBulkProcessor _processor = new RemediationBulkProcessor();

  public void complete() throws JLoaderException
  {
  }

  public void configure(DataHandlerConfiguration dataHandlerConfig) throws JLoaderException
  {
    _processor.configure(dataHandlerConfig);
  }

  public void setDebugWriter(Writer debugWriter)
  {
  }

  public void setOutputHandler(IDataHandler dataHandler) throws JLoaderException
  {
    _outputDataHandler = dataHandler;
    // Packets are forwarded only as whole maps and lists, so an output handler without bulk
    // support is refused.
    if (!dataHandler.requiresBulkData())
      throw new JLoaderConfigException("RemediationDataHandler must have an output data handler capable of bulk processing");

    _outputDataHandler.setDataHandlerEnv(getDataHandlerEnv());
  }

  /**
   * The list has exactly one entry, which is null until setOutputHandler is called.
   */
  public List getOutputDataHandlers()
  {
    List list = new ArrayList();
    list.add(_outputDataHandler);
    return list;
  }

  public boolean requiresBulkData()
  {
    return true;
  }

  public void bulkCounterGroupData(Map counterGroupDataMap, List counterGroupList) throws JLoaderException
  {
    List packetList = _processor.process(getDataHandlerEnv().getCounterGroupDictionary(), counterGroupDataMap, counterGroupList);
    Iterator packetItr = packetList.iterator();
    while (packetItr.hasNext())
    {
      ICounterDataPacket packet = (ICounterDataPacket)packetItr.next();
      _outputDataHandler.bulkCounterGroupData(packet.getCounterGroupDataMap(), packet.getCounterGroupList());
      // complete() is called once per packet, so the output handler finishes each packet on its
      // own rather than once per batch.
      _outputDataHandler.complete();
    }
  }

  public void setDataHandlerEnv(IDataHandlerEnv env)
  {
    super.setDataHandlerEnv(env);
    // Before setOutputHandler the field is null, and setOutputHandler passes on the environment
    // itself later.
    if (_outputDataHandler != null)
      _outputDataHandler.setDataHandlerEnv(env);
  }
}
