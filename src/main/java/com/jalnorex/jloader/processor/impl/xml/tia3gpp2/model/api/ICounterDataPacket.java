package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.List;
import java.util.Map;

/**
 * A batch of counter group data as a bulk processor returns it: group key to ICounterGroupData,
 * and the groups in order.
 */
public interface ICounterDataPacket
{
    Map getCounterGroupDataMap();

    List getCounterGroupList();
}
