/*
 * Handles the measurement data element of a parsed file. Building the adapter creates a root
 * element and starts it on the data handler, and close ends it. Text of nedn becomes the element's
 * distinguished name, while nesw and neun are stored as attributes. On each mi child, parsing
 * passes to a new MeasurementInfoAdapter; if no nedn has set a name by then, the file header's sn
 * name is used first. extractDN is shared with the file header adapter for parsing comma separated
 * name=value lists.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.DistinguishedName;

import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class MeasurementDataAdapter extends XMLBaseAdapter
{
    public final static String ADAPTER_NAME = "md";
    public final static String SEP = ",";
    IElement _element;

    public MeasurementDataAdapter(IDataHandlerEnv env) throws JLoaderException
    {
        super(env);
        _element = env.getModelFactory().createRootElement();
        env.getDataHandler().startRootElement(_element);
    }

    public String getName()
    {
        return ADAPTER_NAME;
    }

    public Adapter create(String qName, Attributes attrs) throws Exception
    {
        Adapter a = this;
        if (qName.equals(MeasurementInfoAdapter.ADAPTER_NAME))
        {
            if (_element != null && _element.getDistinguishedName() == null)
            {
                // MeasurementFileHeaderAdapter.close stores this name in the env, so an mi seen
                // before any nedn takes the file header's name.
                _element.setDistinguishedName(_dataHandlerEnv.getFileHeaderSN());
            }
            a = new MeasurementInfoAdapter(_dataHandlerEnv);
        }
        return a;
    }

    public void text(String qName, String str) throws Exception
    {
        if (qName.equals("nedn"))
        {
            IDistinguishedName dn = extractDN(str, null);
            if (dn != null)
            {
                _element.setDistinguishedName(dn);
            }
        }
        else if (qName.equals("nesw"))
        {
            _element.addAttribute("nesw", str);
        }
        else if (qName.equals("neun"))
        {
            _element.addAttribute("neun", str);
        }
    }

    /**
     * Extract the DN information in a name=value format and put into the DN.
     * Entries without a value are skipped.
     *
     * For example:
     *   MEM1,MCSAIE=1,PP2,AIE=1
     *
     * @param str comma separated name=value pairs
     * @param dn optional dn to merge DN with.
     * @return the extended dn, or 'dn' itself if nothing was extracted
     */
    public static IDistinguishedName extractDN(String str, IDistinguishedName dn)
    {
        IDistinguishedName theDN = dn;
        // Delimiters are returned as tokens so that a comma can reset the pending name. For
        // "MEM1,MCSAIE=1,PP2,AIE=1", MEM1 and PP2 are names followed directly by a comma, so they
        // are dropped, and the pairs MCSAIE=1 and then AIE=1 are added.
        StringTokenizer tok = new StringTokenizer(str, ",=", true);
        String lastToken = null;

        while (tok.hasMoreElements())
        {
            String token = tok.nextToken();
            if (token.equals(","))
            {
                lastToken = null;
                continue;
            }
            else if (token.equals("="))
            {
                continue;
            }

            if (lastToken == null)
            {
                lastToken = token;
                continue;
            }

            if (lastToken != null && lastToken.length() > 0 &&
                token != null && token.length() > 0)
            {
                // Each pair is created with the DN gathered so far passed in. In the example, the
                // AIE=1 entry is created with the MCSAIE=1 entry, which in turn was created with
                // the caller's dn.
                theDN = new DistinguishedName(lastToken, token, theDN);
            }
            // Clearing the name here means a third token, such as c in "a=b=c", starts a new name
            // that gets no value and is ignored.
            lastToken = null;
        }
        return theDN;
    }

    public void close() throws Exception
    {
        _dataHandlerEnv.getDataHandler().endRootElement();
    }
}
