/*
 * Reads an mt element: its p attribute gives the counter index and its text gives the counter
 * name. The name is added to the counter group shared with the enclosing measurement info adapter.
 * The adapter is built without an env and relies on setAttributes being called before text, as
 * MeasurementInfoAdapter.create does.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

import org.xml.sax.Attributes;

public class MeasurementTypeAdapter extends XMLBaseAdapter
{
    public final static String ADAPTER_NAME = "mt";
    /**
     * Stays -1 when no non-empty p attribute is seen.
     */
    private int _measurementIndex = -1;
    private ICounterGroup _counterGroup;

    public MeasurementTypeAdapter(ICounterGroup counterGroup)
    {
        super(null);
        _counterGroup = counterGroup;
    }

    public String getName()
    {
        return ADAPTER_NAME;
    }

    public Adapter create(String qName, Attributes atts) throws Exception
    {
        return this;
    }

    public void text(String qName, String str) throws Exception
    {
        if (qName.equals("mt"))
        {
            addMeasurementType(str);
        }
    }

    /**
     * Adds the measurement type to the counter group at the index
     * taken from the "p" attribute.
     *
     * @param name name to add
     */
    protected void addMeasurementType(String name)
    {
        _counterGroup.addCounterInfo(name, _measurementIndex);
    }

    public void setAttributes(Attributes atts)
    {
        String name;
        String value;
        for (int i=0; i < atts.getLength(); i++)
        {
            name = atts.getQName(i);
            value = atts.getValue(i);
            if (name.equals("p") && value != null && value.length() > 0)
            {
                // p="3" with text abc leads to addCounterInfo("abc", 3); a non-numeric p throws
                // NumberFormatException.
                _measurementIndex = Integer.parseInt(value);
            }
        }
    }
}
