/*
 * Builds a PDOConfiguration from an XML file: Xerces parses it, the first element named by the
 * inherited record-list tag is found, and each element child of that becomes a
 * PDORecordConfiguration, added in document order. Each record's element children are matched by
 * name against five inherited tag constants, and their text goes to the matching setter. Other
 * tags are ignored, and a repeated tag keeps its last value. Any failure while parsing or mapping
 * is logged and rethrown as a JLoaderException, so a constructed object always holds a fully read
 * configuration.
 */
package com.jalnorex.jloader.processor.impl.pdo.xml;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PDOProcessorConfigDOM extends XMLEnum{

private static Logger        logger = Logger.getLogger( PDOProcessorConfigDOM.class );

private        PDOConfiguration  pdoConfiguration;

public PDOProcessorConfigDOM( String aXMLFileName ) throws JLoaderException{

DOMParser      domParser = null;

  domParser = new DOMParser();
  try {
    // do not resolve external entities or load external DTDs
    domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    pdoConfiguration = new PDOConfiguration();
    domParser.parse(aXMLFileName);
    // When no list element exists, item(0) is null, and the resulting NullPointerException is
    // caught below and reported as a JLoaderException.
    processPDORecordTypeList( domParser.getDocument().getElementsByTagName(PDO_RECORD_LIST_TAG).item(0) );
  }
  catch (Exception exception) {
    String msg = "JLoaderConfigDOM exception config file: " + aXMLFileName + 
         " exception: " + exception.getMessage();
    logger.error( msg, exception );
    throw( new JLoaderException(msg, exception) );
  }
}

public PDOConfiguration getPDOConfiguration() {

  return( pdoConfiguration );
}

private void 
processPDORecordTypeList( Node aRecordListNode ) {

NodeList         recordTypeNodeList = null;
Node             recordTypeNode = null;
PDORecordConfiguration  pdoEntry = null;

  recordTypeNodeList = aRecordListNode.getChildNodes();
  logger.debug("Processing list " + recordTypeNodeList.getLength());
  for(int i = 0; i < recordTypeNodeList.getLength(); i++) {
    recordTypeNode = recordTypeNodeList.item(i);
    // Whitespace text and comments between records are skipped, so only element children become
    // entries.
    if(recordTypeNode.getNodeType() != Node.ELEMENT_NODE) {
       continue;
    }
    logger.debug("processProcessorList() processing node: " + recordTypeNode.getLocalName());
    pdoEntry = processRecordTypeNode(recordTypeNode);
    logger.debug("Adding config entry "+ pdoEntry);
    pdoConfiguration.addPDOEntry(pdoEntry);
  }
}

private PDORecordConfiguration
processRecordTypeNode(Node aRecordTypeNode) {

NodeList	nodeList = null;
Node		childNode = null;
String		tag = null;
String		value = null;
PDORecordConfiguration pdoConfig = null;
	
  nodeList = aRecordTypeNode.getChildNodes();
  logger.debug("processRecordTypeNode() size: " + nodeList.getLength());
    
  pdoConfig =  new PDORecordConfiguration();
  for(int i = 0; i < nodeList.getLength(); i++) {
    childNode = nodeList.item(i);
    if(childNode.getNodeType() != Node.ELEMENT_NODE) {
       continue;
    }
    tag = childNode.getNodeName();
    value = getNodeText(childNode);
    logger.debug("processRecordTypeNode() " + tag + ", value " + value);
    if( tag.equals( RECORD_TYPE_TAG )) {
      pdoConfig.setRecordType( value );
    } else if( tag.equals( TABLE_NAME_TAG )) {
      pdoConfig.setTableName( value );
    } else if(tag.equals( POST_LOAD_PROCEDURE_TAG )) { 
      pdoConfig.setPostLoadProcedure( value );
    } else if( tag.equals( DATE_FORMAT_TAG )) { 
      pdoConfig.setDateFormatString( value );
    } else if( tag.equals( MAX_BATCH_COUNT_TAG )) { 
      // An empty element or a non-text first child gives "", which cannot be parsed as an int, so
      // the whole load fails.
      pdoConfig.setMaxBatchCount( value );
    }
  }
  logger.debug("processRecordType() " + pdoConfig);

  return(pdoConfig);
}

private String getNodeText(Node aNode) {

Node             textNode = null;
String           value = null;

  // only a leading text child is used; anything else yields an empty string
  textNode = aNode.getFirstChild();
  if (textNode != null && textNode.getNodeType() == Node.TEXT_NODE)
	value = textNode.getNodeValue();
  else
  	value = "";
  // Only the first child is read, so "<a>x<!--c-->y</a>" gives "x", and trimming turns " T1 " into
  // "T1".
  return( value.trim() );
}
}
