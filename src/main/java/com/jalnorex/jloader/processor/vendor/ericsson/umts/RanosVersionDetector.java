/*
 * Decides which Ericsson RANOS format a counter group holds and adds the vendor attributes that
 * later steps read. getVersionName returns a version name that is already set, or works one out
 * from the GPEH flag, the element's distinguished name and the software version in the "nesw"
 * attribute. It also records RNC, NodeB or GPEH as the group's "file-type" attribute.
 * addVendorAttributes looks up the group's element_name in the element list and copies that
 * entry's release and system onto the group. All state lives in the counter group's attributes.
 */
package com.jalnorex.jloader.processor.vendor.ericsson.umts;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementList;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementListEntry;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class RanosVersionDetector implements IVersionNameDetector {

    private static Logger _logger = Logger.getLogger(RanosVersionDetector.class);

    /**
     * Holds the software version string that getVersionName tests against the patterns below and
     * that addVendorAttributes copies into the non-null attribute.
     */
    public static final String VERSION_ATTR_NAME = "nesw";

    /**
     * Set by addVendorAttributes to the nesw value, or to "default" when nesw is missing or empty,
     * so this attribute is never empty.
     */
    public static final String NON_NULL_VERSION_ATTR_NAME = "nesw_non-null";

    public static final String FILE_TYPE_ATTR_NAME = "file-type";

    public static final String GPEH_FLAG_ATTR_NAME = "gpeh_flag";

    public static final String ELEMENT_NAME_ATTR_NAME = "element_name";

    public static final String RELEASE_ATTR_NAME = "release";

    public static final String SYSTEM_ATTR_NAME = "system";

    public static final String SHORT_NODEB_NAME = "short_nodeb";

    public static final String JLOADER_CORE = "jloader.core";

    /**
     * Version names that getVersionName can return.
     */
    public static final String P5ED = "ERC.RANOS.P5ED";

    public static final String P5MD = "ERC.RANOS.P5MD";

    public static final String GPEH = "ERC.RANOS.GPEH";

    public static final String P6 = "ERC.RANOS.P6";

    public static final String P7 = "ERC.RANOS.P7";

    public static final String FILETYPE_RNC = "RNC";

    public static final String FILETYPE_NODEB = "NodeB";

    public static final String FILETYPE_GPEH = "GPEH";

// Software version patterns matched against the <nesw> value.
    private static final String p7RncRex = "^CXP9012995.*|^CXP9013831.*";

    /**
     * The NodeB patterns need a slash right after the product number, while the RNC patterns
     * accept any suffix; matches() makes each pattern cover the whole nesw value.
     */
    private static final String p7NodebRex = "^CXP9012959/.*";

    private static final String p6RncRex = "^CXP9012123.*|^CXP9012842.*";

    private static final String p6NodebRex = "^CXP9012073/.*";

    /**
     * Captures the digits after "_R", for example "4" from "CXP9011610/1_R4B"; test9rex does the
     * same for RNC values such as "CXP9012014_R10A".
     */
    private static final String test3rex = "CXP9011610/1_R(\\d+).*";

    private static final String test9rex = "CXP9012014_R(\\d+).*";

    /**
     * Checks in a fixed order and stops at the first hit: a version name already on the group, the
     * GPEH flag, the P7 pattern, the P6 pattern, and finally a release number that chooses P5MD or
     * stays at P5ED.
     */
    public String getVersionName(ICounterGroup counterGroup) throws JLoaderException {
        String versionName = counterGroup.getVersionName();
        if (versionName != null && versionName.length() > 0) {
            return versionName;
        }
        // defaults
        String version = P5ED;
        String fileType = FILETYPE_NODEB;

        // A GPEH flag overrides the DN and nesw; neither is read, and no debug line is logged.
        if (GPEH.equals(counterGroup.getAttribute(GPEH_FLAG_ATTR_NAME))) {
            version = GPEH;
            fileType = FILETYPE_GPEH;
        } else {
            // Need to know if we are isRNC or RBS
            IDistinguishedName distinguishedName = counterGroup.getElement().getDistinguishedName();
            // check the DN
            if (distinguishedName != null && distinguishedName.getParentDN() != null) {
                IDistinguishedName subN = distinguishedName.getParentDN();
                if (subN != null && distinguishedName.getType().equals("MeContext") && subN.getType().equals("SubNetwork") && distinguishedName.getName().equals(subN.getName())) {
                    fileType = FILETYPE_RNC;
                }
            }
            String nesw = counterGroup.getAttribute(VERSION_ATTR_NAME);
            if (nesw != null && nesw.length() > 0) {
                String rex = null;
                if (fileType.equals(FILETYPE_RNC)) {
                    rex = p7RncRex;
                } else {
                    rex = p7NodebRex;
                }
                // The pattern is compiled again on each call.
                if (Pattern.compile(rex).matcher(nesw).matches()) {
                    version = P7;
                } else {
                    if (fileType.equals(FILETYPE_RNC)) {
                        rex = p6RncRex;
                    } else {
                        rex = p6NodebRex;
                    }
                    if (Pattern.compile(rex).matcher(nesw).matches()) {
                        version = P6;
                    } else {
                        Pattern p;
                        Matcher m;
                        int requiredRelNum = -1;

                        // Each file type uses its own release pattern and its own minimum release
                        // for P5MD.
                        if (fileType.equals(FILETYPE_RNC)) {
                            // It's a nice black and white test for RNCs.
                            rex = test9rex;
                            requiredRelNum = 9;
                        } else {
                            // For RBSs the release is read with test3rex.
                            rex = test3rex;
                            requiredRelNum =3;
                        }
                        p = Pattern.compile(rex);
                        m = p.matcher(nesw);
                        // A non-empty nesw that matches none of the patterns for its file type
                        // fails the whole group, unlike an empty nesw, which falls back to P5ED.
                        if (!m.matches()) {
                            throw new JLoaderException("Value of <nesw> tag (" + nesw + ") does not correspond to any recognised Ericsson software version.");
                        } else {
                            if (m.groupCount() == 1) {
                                // get the one group
                                String versionString = m.group(1);
                                // For "CXP9012014_R10A" on an RNC the digits are "10", and 10 >= 9
                                // gives P5MD; "_R8" leaves P5ED. A digit run too long for an int
                                // makes parseInt throw NumberFormatException.
                                int versionNum = Integer.parseInt(versionString);
                                if (versionNum >= requiredRelNum) {
                                    version = P5MD;
                                }
                            }
                        }
                    }
                }
            }

            if (_logger.isDebugEnabled()) {
                _logger.debug("Decoded " + nesw + " as " + version + ", " + fileType);
            }
        }
        // An existing file-type value is kept. A group that already had a version name returned
        // earlier, so this attribute is not touched for it.
        if (counterGroup.getAttribute(FILE_TYPE_ATTR_NAME) == null)
            counterGroup.addAttribute(FILE_TYPE_ATTR_NAME, fileType);
        return version;
    }

    /**
     * Needs the element_name attribute and a configured element list, and throws JLoaderException
     * when either is missing or the lookup finds no entry.
     */
    public void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv dataHandler) throws JLoaderException {

        // The release attribute marks a group as already handled, so repeated calls for the same
        // group change nothing.
        if (counterGroup.getAttribute(RELEASE_ATTR_NAME) != null) {
            // Vendor attributes have already been added to this group.
            return;
        }

        String elementName = counterGroup.getAttribute(ELEMENT_NAME_ATTR_NAME);
        if (elementName == null || elementName.length() == 0) {
            throw new JLoaderException("element_name is not defined or is null");
        }
        IElementList elementList = dataHandler.getElementList();
        if (elementList == null) {
            throw new JLoaderException("No element-list configured! This is mandatory for Ericsson RANOS");
        }
        // elementName must be the RNC element name.
        IElementListEntry elementEntry = elementList.getElement(elementName, FILETYPE_RNC);
        if (elementEntry == null) {
            throw new JLoaderException("No element-list entry for RNC " + elementName);
        } else {
            counterGroup.addAttribute(RELEASE_ATTR_NAME, elementEntry.getRelease());
            counterGroup.addAttribute(SYSTEM_ATTR_NAME, elementEntry.getSystem());
        }

        // Add the non-null version attribute, falling back to "default".
        String nonNullVersion = counterGroup.getAttribute(VERSION_ATTR_NAME);
        // equalsIgnoreCase("") is the same as an empty-string check, so both null and "" become
        // "default".
        if (nonNullVersion == null || nonNullVersion.equalsIgnoreCase("")) {
            nonNullVersion = "default";
        }
        counterGroup.addAttribute(NON_NULL_VERSION_ATTR_NAME, nonNullVersion);
    }
}
