package com.jalnorex.jloader.processor.core.keymap;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;

import java.sql.Connection;

import org.apache.log4j.Logger;

/**
 * The element manager that element-manager-class names: it keeps the element map of one cluster,
 * the one named after the processor, loaded from the database when the processor is configured.
 */
public class ElementManager implements IElementManager
{
    private static Logger _logger = Logger.getLogger(ElementManager.class);

    private Element _top;

    public void configure(ProcessorConfiguration configuration) throws JLoaderException
    {
        String cluster = configuration.getName();
        Connection connection = DBConnectionFactory.getInstance().getSharedConnection();
        try
        {
            _top = new ElementMapDAO().loadMapping(connection, cluster);
        }
        finally
        {
            DBConnectionFactory.getInstance().releaseShared(connection);
        }
        _logger.info("Element map of cluster " + cluster + ": "
                     + (_top == null ? "empty" : _top.getType() + "=" + _top.getName()));
    }
}
