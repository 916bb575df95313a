/*
 * Root adapter that the controller puts at the bottom of its stack when the stack is empty. It
 * hands "md" and "mfh" elements to new measurement-data and file-header adapters and answers every
 * other element with itself. It also holds the environment through which subclasses reach the data
 * handler and the model factory.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

import org.xml.sax.Attributes;

public class XMLBaseAdapter extends BaseAdapter {

   public static final String ADAPTER_NAME = "everything";

   protected IDataHandlerEnv _dataHandlerEnv;

   public XMLBaseAdapter(IDataHandlerEnv dataHandlerEnv) {
      _dataHandlerEnv = dataHandlerEnv;
   }

   public String getName() {
      return ADAPTER_NAME;
   }

   public Adapter create(String currentElementName, Attributes atts)
      throws Exception {

      Adapter currentAdapter = this;
      if (currentElementName.equals("md")) {
         currentAdapter = new MeasurementDataAdapter(_dataHandlerEnv);
      }
      else if (currentElementName.equals("mfh")) {
         currentAdapter = new MeasurementFileHeaderAdapter(_dataHandlerEnv);
      }
      return currentAdapter;
   }

   public void setAttributes(Attributes attributes) {}

   public IDataHandlerEnv getDataHandlerEnv() {
      return _dataHandlerEnv;
   }
}
