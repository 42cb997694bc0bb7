// Stand-in for the transfer server's rule loader: records the id of each rule of the *.rules.xml
// files of a directory in Configuration.loadedRules.
package org.alvilio.openr66.configuration;

import java.io.File;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.alvilio.common.database.exception.AlvilioDatabaseException;
import org.alvilio.openr66.protocol.configuration.Configuration;
import org.alvilio.openr66.protocol.exception.OpenR66ProtocolSystemException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RuleFileBasedConfiguration {
    public static void importRules(File dir) throws OpenR66ProtocolSystemException, AlvilioDatabaseException {
        for (File file : dir.listFiles((d, name) -> name.endsWith(".rules.xml"))) {
            try {
                readIds(file, "rule", "idrule", Configuration.configuration.loadedRules);
            } catch (Exception e) {
                throw new OpenR66ProtocolSystemException("Cannot read rules from " + file, e);
            }
        }
    }

    /** Adds to ids the text of the first idTag inside each element tag of the XML file. */
    static void readIds(File file, String tag, String idTag, List<String> ids) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            NodeList id = ((Element) nodes.item(i)).getElementsByTagName(idTag);
            if (id.getLength() > 0) {
                ids.add(id.item(0).getTextContent().trim());
            }
        }
    }
}
