package com.hp.lhn.core.model;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * An alarm of a management group, read from one record of the group's alert and event log: an
 * XML element whose eventID child holds the event ID.
 */
public class Alarm {

    private String eventID;

    public Alarm(String recordXml, String timezone, ManagementGroup group) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // a record has no DTD: refuse one, so that no entity of it is read
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            NodeList ids = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(recordXml))).getElementsByTagName("eventID");
            // Only the first eventID element anywhere in the record counts, and its text is
            // trimmed, so whitespace alone gives an empty ID.
            if (ids.getLength() > 0) {
                eventID = ids.item(0).getTextContent().trim();
            }
        } catch (Exception e) {
            // not a record: it has no event ID
        }
    }

    /**
     * False when the record failed to parse, had no eventID element, or its trimmed text was
     * empty.
     */
    public boolean isValidEventID() {
        return eventID != null && eventID.length() > 0;
    }

    public String getEventID() {
        return eventID;
    }
}
