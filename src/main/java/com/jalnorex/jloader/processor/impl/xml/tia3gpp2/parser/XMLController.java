package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.parser;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 *
 * This class will parse the incoming XML data stream one element at
 * a time. As it sees each element, it will update an element stack
 * and let adapters respond to the calls. Each adapter will receive the
 * characters of the element and will update a contextual stack.
 * Individual adapters are responsible for maintaining and clearing their
 * own contextual stacks. Child adapters will always be initialized before
 * the parent's characters() method is called. Characters will only be
 * sent to the active adapter - and never a parent adapter.
 *
 */
public class XMLController extends DefaultHandler implements Controller {

   private final Logger _logger = Logger.getLogger(getClass());

   private Stack _stack = new Stack();
   private List _errors = new ArrayList();
   private String _elementName;
   private IDataHandlerEnv _dataHandlerEnv;
   private String _characters;

   public XMLController(IDataHandlerEnv env) {
      _dataHandlerEnv = env;
   }

   public boolean getErrorFound() {
      return 0 < _errors.size();
   }

   public List getErrors() {
      return _errors;
   }

   /**
    * Parse the entire document with the Xerces SAX parser
    */
   public void parse(
         Reader reader)
   		throws SAXException, IOException {

      // Xerces is requested by class name; if it cannot be loaded, this throws a SAXException.
      XMLReader xmlReader = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
      //make sure we don't use an external dtd
      xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      //do not resolve external entities
      xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      xmlReader.setContentHandler(this);
      xmlReader.parse(new InputSource(reader));
   }

   public void parse(String data) throws SAXException, IOException  {
      parse(new StringReader(data));
   }

   public Logger getLogger() {
      return _logger;
   }

   /**
    * Start parsing a new document
    */
   public void startDocument() throws SAXException {
   }

   /**
    * End parsing the document
    */
   public void endDocument() throws SAXException {
   }

   public void startElement(String namespaceURI, String localName,
         String name, Attributes atts) throws SAXException {

      // Text seen before a child element starts is dropped, so only text directly inside a leaf
      // element reaches an adapter.
      _characters = null;
      try {
         _elementName = name;
         Adapter currentAdapter = peek();

         // On the first element, the base adapter is pushed and then asked for the adapter of that
         // same element, so the root takes two stack entries.
         if (currentAdapter == null) {

            //start a new base adapter if we have to
            currentAdapter = create(name, atts);
            push(currentAdapter);
         }
         // An adapter that returns itself is pushed again, keeping one stack entry per open
         // element.
         currentAdapter = currentAdapter.create(name, atts);
         push(currentAdapter);
      }
      catch (Exception e) {
         String msg =
            "Caught error for uri="+namespaceURI+", " +
            "localName="+localName+", qName="+name+
            ", reason="+e.getLocalizedMessage();
         throw new SAXException(msg, e);
      }
   }

   public void endElement(String namespaceURI, String localName,
            String name) throws SAXException {

      endCharacters();
      // Cleared so that a parent's text after this child is never delivered.
      _elementName = null;
      Adapter tempAdapter = pop();
      try {
         // An adapter is closed only when its last stack entry is popped, that is, when the
         // element that created it ends. The root is closed when the stack empties.
         if (_stack.size() == 0 || tempAdapter != peek()) {
            tempAdapter.close();
         }
      }
      catch (Exception e) {
         e.printStackTrace();
         String msg =
            "Caught error for uri="+namespaceURI+", " +
            "localName="+localName+", qName="+name+
            ", reason="+e.getLocalizedMessage();
         throw new SAXException(msg, e);
      }
   }

   public void characters(char[] ch, int start, int length)
            throws SAXException  {

      // SAX may split one text run across several calls; the pieces are concatenated. A first call
      // with length 0 still yields "".
      if (_characters == null) {
         if (length > 0) {
            _characters = new String(ch, start, length);
         }
         else {
            _characters = "";
         }
      }
      else if (length > 0) {
         _characters = _characters.concat(new String(ch, start, length));
      }
   }

   private void endCharacters() throws SAXException {
      Adapter currentAdapter = peek();
      // The length check comes before trim, so whitespace-only text is delivered as "".
      if (_characters != null &&
          _characters.length() > 0 &&
          _elementName != null &&
          _elementName.length() > 0) {

         _characters = _characters.trim();
         try {
            currentAdapter.text(_elementName, _characters);
         }
         catch (Exception e) {
            e.printStackTrace();
            throw new SAXException("Caught error for characters: "+_characters+
                               ", reason="+e.getLocalizedMessage(), e);
         }
         finally {
            _characters = null;
         }
      }
   }

   public void push(Adapter adapter) {
      _stack.push(adapter);
   }

   public Adapter pop() {
      return (Adapter)_stack.pop();
   }

   /**
    * Returns null on an empty stack instead of throwing.
    */
   public Adapter peek() {
      Adapter adapter = null;
      if (_stack.size() > 0) {
         adapter = (Adapter)_stack.peek();
      }
      return adapter;
   }

   public Adapter create(String name, Attributes atts) throws Exception {
      return new XMLBaseAdapter(_dataHandlerEnv);
   }
}
