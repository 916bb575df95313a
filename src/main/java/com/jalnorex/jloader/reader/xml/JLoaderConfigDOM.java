/*
 * Parses a loader configuration XML file into two lists: ReaderConfig objects from the reader-list
 * element and ProcessorConfiguration objects from the processor-list element. All the work happens
 * in the constructor, which parses the file, takes the first element with each list tag and walks
 * its element children. Each processor entry is built by dispatching on child tag names to helpers
 * for patterns, properties and nested data handlers, and the data-handler helper recurses to any
 * depth. Any failure while parsing or walking is logged and rethrown as a JLoaderException, so a
 * caller gets either a built object or an exception.
 */
package com.jalnorex.jloader.reader.xml;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.PropertyResolverUtil;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.core.model.ProcessorPattern;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class JLoaderConfigDOM
    extends XMLEnum
{
    private static final Logger _logger = Logger.getLogger(JLoaderConfigDOM.class);

    /**
     * Filled during construction in document order; the getters return this same list rather than
     * a copy.
     */
    private ArrayList _readerList = new ArrayList();
    private ArrayList _processorList = new ArrayList();

    /**
     * aFile is passed to DOMParser.parse(String) as the system identifier of the document to read.
     */
    public JLoaderConfigDOM(String aFile)
        throws JLoaderException
    {
        DOMParser aParser = new DOMParser();

        try
            {
                // do not resolve external entities or DTDs
                aParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // With external DTD loading off, default attribute values declared in an external
                // DTD are not applied to the parsed elements.
                aParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                aParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                aParser.parse(aFile);

                Document aDoc = aParser.getDocument();

                // process readers list
                Node aReaderListNode = aDoc.getElementsByTagName(READER_LIST_TAG)
                                           .item(0);

                // Only the first element with the reader-list tag is used; if there is none,
                // item(0) is null and the NullPointerException from processReaderList is caught
                // below and wrapped.
                processReaderList(aReaderListNode);

                // process processors list
                Node aProcessorListNode = aDoc.getElementsByTagName(PROCESSOR_LIST_TAG)
                                              .item(0);

                // Runs after the readers, so a failure here still ends construction with an
                // exception even though the reader list is already filled.
                processProcessorList(aProcessorListNode);
            }
        catch (Exception aException)
            {
                // The broad catch covers parse and I/O errors as well as runtime errors such as a
                // missing list element; a null exception message shows up as the text null.
                String anExceptionMessage = new StringBuffer().append("JLoaderConfigDOM exception config file: ")
                                                              .append(aFile)
                                                              .append(" exception: ")
                                                              .append(aException.getMessage())
                                                              .toString();

                _logger.error(anExceptionMessage, aException);
                // The exception is logged with its stack trace, then rethrown with the original
                // kept as the cause.
                throw new JLoaderException(anExceptionMessage, aException);
            }
    }

    /**
     * Returns the live list built in the constructor, so changes a caller makes are seen by later
     * callers.
     */
    public List getReaderList()
    {
        return _readerList;
    }

    /**
     * Holds ProcessorConfiguration entries in document order and is the same live list on each
     * call.
     */
    public List getProcessorList()
    {
        return _processorList;
    }

    /**
     * Each element child of the processor list becomes one configuration whatever its tag name,
     * because the tag itself is never checked here.
     */
    private void processProcessorList(Node aProcessorListNode)
    {
        NodeList aProcessorList = aProcessorListNode.getChildNodes();

        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("Processing list ")
                                            .append(aProcessorList.getLength())
                                            .toString());
        }

        for (int i = 0; i < aProcessorList.getLength(); i++)
        {
            Node aProcessorNode = aProcessorList.item(i);

            // Whitespace and comments between elements arrive as other node types and are skipped
            // by this check.
            if (aProcessorNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (_logger.isDebugEnabled())
                {
                    _logger.debug(new StringBuffer().append("processProcessorList() processing node: ")
                                                    .append(aProcessorNode.getLocalName())
                                                    .toString());
                }

                ProcessorConfiguration aProcessorConfiguration = processProcessorNode(aProcessorNode);

                _processorList.add(aProcessorConfiguration);
            }
        }
    }

    /**
     * Builds one processor from its element children by tag name and ignores unknown tags; a
     * repeated name, class or configuration-file tag calls the setter again, so processing is in
     * document order.
     */
    private ProcessorConfiguration processProcessorNode(Node aProcessorNode)
    {
        NodeList aList = aProcessorNode.getChildNodes();

        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processProcessorNode() size: ")
                                            .append(aList.getLength())
                                            .toString());
        }

        ProcessorConfiguration aConfig = new ProcessorConfiguration();

        for (int i = 0; i < aList.getLength(); i++)
        {
            Node aNode = aList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String aNodeName = aNode.getNodeName();

                if (_logger.isDebugEnabled())
                {
                    _logger.debug(new StringBuffer().append("processProcessorNode() ")
                                                    .append(aNodeName)
                                                    .toString());
                }

                if (aNodeName.equals(NAME_TAG))
                {
                    aConfig.setName(getNodeText(aNode));
                }
                else if (aNodeName.equals(PATTERN_LIST_TAG))
                {
                    // The pattern-list element's own children are handed over, not the element
                    // itself.
                    processPatternList(aNode.getChildNodes(), aConfig);
                }
                else if (aNodeName.equals(CLASS_TAG))
                {
                    aConfig.setClassName(getNodeText(aNode));
                }
                else if (aNodeName.equals(CONFIGURATION_FILE_TAG))
                {
                    aConfig.setConfigFile(getNodeText(aNode));
                }
                else if (aNodeName.equals(PROPERTY_LIST_TAG))
                {
                    processPropertyList(aNode.getChildNodes(), aConfig);
                }
                else if (aNodeName.equals(DATA_HANDLER_TAG))
                {
                    // The top-level handler has no parent, hence the null; the back-link to the
                    // processor is set only after the whole handler tree below it is built.
                    DataHandlerConfiguration aDataHandlerConfig = processDataHandlerConfiguration(aNode, null);
                    aDataHandlerConfig.setProcessorConfig(aConfig);
                    aConfig.setDataHandlerConfig(aDataHandlerConfig);
                }
            }
        }

        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processProcessorNode() config ")
                                            .append(aConfig)
                                            .toString());
        }

        return aConfig;
    }

    /**
     * Builds a data-handler tree recursively: each nested data-handler element becomes a child
     * created with this config as its parent. For example, a handler inside a handler inside the
     * top one gives a parent chain three deep. Recursion depth follows the XML nesting depth.
     */
    private DataHandlerConfiguration processDataHandlerConfiguration(Node aDataHandlerRoot,
                                                                     DataHandlerConfiguration aParent)
    {
        DataHandlerConfiguration aDataHandlerConfig = new DataHandlerConfiguration(aParent);

        NodeList aList = aDataHandlerRoot.getChildNodes();

        for (int i = 0; i < aList.getLength(); i++)
        {
            Node aNode = aList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String aNodeName = aNode.getNodeName();

                if (_logger.isDebugEnabled())
                {
                    _logger.debug(new StringBuffer().append("processProcessorNode() ")
                                                    .append(aNodeName)
                                                    .toString());
                }

                if (aNodeName.equals(DATA_HANDLER_TAG))
                {
                    // The child is built completely, including its own children, before
                    // addChildConfig is called on this node.
                    aDataHandlerConfig.addChildConfig(processDataHandlerConfiguration(aNode, aDataHandlerConfig));
                }
                else if (aNodeName.equals(CLASS_TAG))
                {
                    aDataHandlerConfig.setClassName(getNodeText(aNode));
                }
                else if (aNodeName.equals(PROPERTY_LIST_TAG))
                {
                    processPropertyList(aNode.getChildNodes(), aDataHandlerConfig);
                }
            }
        }

        return aDataHandlerConfig;
    }

    /**
     * Every element child of the pattern list is treated as a pattern, whatever its tag name.
     */
    private void processPatternList(NodeList aNodeList,
                                    ProcessorConfiguration aConfig)
    {
        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processPatternList node length ")
                                            .append(aNodeList.getLength())
                                            .toString());
        }

        for (int i = 0; i < aNodeList.getLength(); i++)
        {
            Node aRootNode = aNodeList.item(i);

            if (aRootNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (_logger.isDebugEnabled())
                {
                    _logger.debug(new StringBuffer().append("process node: ")
                                                    .append(aRootNode.getNodeName())
                                                    .toString());
                }

                ProcessorPattern aPattern = processPatternNode(aRootNode);

                aConfig.addProcessorPattern(aPattern);
            }
        }
    }

    /**
     * Takes the match text and the attribute list from the children; a missing tag means the
     * matching setter is never called on the new pattern.
     */
    private ProcessorPattern processPatternNode(Node aPatternNode)
    {
        ProcessorPattern aPattern = new ProcessorPattern();

        NodeList aList = aPatternNode.getChildNodes();

        for (int i = 0; i < aList.getLength(); i++)
        {
            Node aNode = aList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String aNodeName = aNode.getNodeName();

                if (aNodeName.equals(MATCH_TAG))
                {
                    aPattern.setPattern(getNodeText(aNode));
                }
                else if (aNodeName.equals(ATTRIBUTE_LIST_TAG))
                {
                    aPattern.setAttributeList(processAttributeListNode(aNode));
                }
            }
        }

        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processPatternNode parsed pattern: ")
                                            .append(aPattern)
                                            .toString());
        }

        return aPattern;
    }

    /**
     * Processor-level overload; it differs from the data-handler version only in calling
     * addProperty instead of setProperty.
     */
    private void processPropertyList(NodeList aNodeList,
                                     ProcessorConfiguration aConfig)
    {
        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processPropertyList node length ")
                                            .append(aNodeList.getLength())
                                            .toString());
        }

        for (int i = 0; i < aNodeList.getLength(); i++)
        {
            Node aRootNode = aNodeList.item(i);

            if (aRootNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (_logger.isDebugEnabled())
                {
                    _logger.debug(new StringBuffer().append("process node: ")
                                                    .append(aRootNode.getNodeName())
                                                    .toString());
                }

                Property aProperty = processPropertyNode(aRootNode);

                // A property element without a name or value child passes null for the part that
                // is missing.
                aConfig.addProperty(aProperty.key, aProperty.value);
            }
        }
    }

    /**
     * Data-handler overload, chosen by the static type of aConfig at the call site.
     */
    private void processPropertyList(NodeList aNodeList,
                                     DataHandlerConfiguration aConfig)
    {
        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processPropertyList node length ")
                                            .append(aNodeList.getLength())
                                            .toString());
        }

        for (int i = 0; i < aNodeList.getLength(); i++)
        {
            Node aRootNode = aNodeList.item(i);

            if (aRootNode.getNodeType() == Node.ELEMENT_NODE)
            {
                if (_logger.isDebugEnabled())
                {
                    _logger.debug(new StringBuffer().append("process node: ")
                                                    .append(aRootNode.getNodeName())
                                                    .toString());
                }

                Property aProperty = processPropertyNode(aRootNode);

                aConfig.setProperty(aProperty.key, aProperty.value);
            }
        }
    }

    /**
     * Reads a name child as the key and a value child as the value. Only the value goes through
     * PropertyResolverUtil.resolve; the key is used as written. A repeated name or value tag
     * replaces the earlier one, and a missing tag leaves that field null.
     */
    private Property processPropertyNode(Node aPropertyNode)
    {
        Property aProperty = new Property();

        NodeList aList = aPropertyNode.getChildNodes();

        for (int i = 0; i < aList.getLength(); i++)
        {
            Node aNode = aList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String aNodeName = aNode.getNodeName();

                if (aNodeName.equals(NAME_TAG))
                {
                    aProperty.key = getNodeText(aNode);
                }
                else if (aNodeName.equals(VALUE_TAG))
                {
                    String aTempValue = getNodeText(aNode);

                    // resolve the property

                    String aResolvedValue = PropertyResolverUtil.resolve(aTempValue);

                    if (_logger.isDebugEnabled())
                    {
                        _logger.debug(new StringBuffer().append("Resolved property value ")
                                                        .append(aTempValue)
                                                        .append(" to ")
                                                        .append(aResolvedValue)
                                                        .toString());
                    }

                    aProperty.value = aResolvedValue;
                }
            }
        }

        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processPropertyNode parsed property: ")
                                            .append(aProperty)
                                            .toString());
        }

        return aProperty;
    }

    /**
     * Collects the trimmed text of each attribute-tag child in document order, keeping duplicates
     * and skipping other elements. An attribute list with no such children yields an empty list,
     * not null.
     */
    private List processAttributeListNode(Node aRootNode)
    {
        List aList = new ArrayList();

        NodeList aNodeList = aRootNode.getChildNodes();

        for (int i = 0; i < aNodeList.getLength(); i++)
        {
            Node aNode = aNodeList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String aNodeName = aNode.getNodeName();

                if (aNodeName.equals(ATTRIBUTE_TAG))
                {
                    aList.add(getNodeText(aNode));
                }
            }
        }

        return aList;
    }

    /**
     * Method that process the Reader list
     */
    private void processReaderList(Node aReaderListNode)
    {
        // As with processors, every element child becomes a ReaderConfig without its tag being
        // checked.
        NodeList aList = aReaderListNode.getChildNodes();

        for (int i = 0; i < aList.getLength(); i++)
        {
            Node aNode = aList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                ReaderConfig aConfig = processReaderNode(aNode);

                _readerList.add(aConfig);
            }
        }
    }

    /**
     * Fills a ReaderConfig from name, suffix, append-suffix and class children; a field with no
     * matching child stays null, and a repeated tag overwrites the earlier text.
     */
    private ReaderConfig processReaderNode(Node aReaderNode)
    {
        // Get the children

        NodeList aList = aReaderNode.getChildNodes();

        ReaderConfig aConfig = new ReaderConfig();

        for (int i = 0; i < aList.getLength(); i++)
        {
            Node aNode = aList.item(i);

            if (aNode.getNodeType() == Node.ELEMENT_NODE)
            {
                String aNodeName = aNode.getNodeName();
                // Text is read for every element child before its tag is checked, unrecognised
                // tags included.
                String aText = getNodeText(aNode);

                if (aNodeName.equals(NAME_TAG))
                {
                    aConfig.setName(aText);
                }
                else if (aNodeName.equals(SUFFIX_TAG))
                {
                    aConfig.setSuffix(aText);
                }
                else if (aNodeName.equals(APPEND_SUFFIX_TAG))
                {
                    aConfig.setAppendSuffix(aText);
                }
                else if (aNodeName.equals(CLASS_TAG))
                {
                    aConfig.setClassName(aText);
                }
            }
        }

        if (_logger.isDebugEnabled())
        {
            _logger.debug(new StringBuffer().append("processReaderNode() ReaderConfig ")
                                            .append(aConfig)
                                            .toString());
        }

        return aConfig;
    }

    /**
     * Returns the element's text, CDATA sections included, trimmed. For "<name> a<!--x-->b </name>"
     * the result is "ab", for an empty element "".
     */
    private String getNodeText(Node aNode)
    {
        // On an element, getTextContent joins the text of all descendant text and CDATA nodes, so
        // text inside nested child elements is included too; it is not null for an element, so the
        // trim below always has a string.
        String aValue = aNode.getTextContent();

        aValue = aValue.trim();

        return aValue;
    }

    /**
     * Non-static inner holder for one parsed key/value pair; the outer code reads and writes its
     * fields directly.
     */
    private class Property
    {
        protected String value = null;
        protected String key = null;

        /**
         * Used in debug logging, where a missing key or value prints as null.
         */
        public String toString()
        {
            return new StringBuffer().append(key)
                                     .append(" => ")
                                     .append(value)
                                     .toString();
        }
    }
}
