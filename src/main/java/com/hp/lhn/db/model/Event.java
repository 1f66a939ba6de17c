/*
 * Maps one event record to a JPA entity and keeps the table's DDL text in a constant next to the
 * fields it must match. Setters for eight text fields (verbose message, object type display
 * string, object, component, cluster, management group, hostname, source) also store a lower-cased
 * copy in a parallel column. newEvent builds an event whose text fields all hold one number, and
 * it writes fields directly, so it skips that lower-casing. The nested EventField enum names Java
 * fields, and getDbColumnNameForFieldName turns such a name into a column name by reading the
 * field's @Column annotation through reflection.
 */
package com.hp.lhn.db.model;

import java.lang.reflect.Field;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * -----------------------------------------------------------
 * - IMPORTANT!!!  Update CREATE_EVENT_TBL for any table
 * changes!!! -
 * -----------------------------------------------------------
 */
@Entity
public class Event {
    public static final String CREATE_EVENT_TBL = "create table event ( id integer generated always as identity, eventID varchar(1024), eventSymbol varchar(1024), eventType varchar(1024), component varchar(1024), objectType varchar(1024), objectTypeDisplayString varchar(1024), object varchar(1024), objectStatusAttribute varchar(1024), objectState varchar(1024), tag varchar(1024), panelMapping varchar(1024), source varchar(1024), localeLanguage varchar(1024), managementGroup varchar(1024), cluster varchar(1024), hostname varchar(1024), timestamp varchar(1024), timestampFormatted varchar(1024), date varchar(1024), time varchar(1024), severityLevel integer,\t messageType VARCHAR(1024), standardMessage varchar(8192), briefMessage varchar(8192), verboseMessage varchar(8192)," +
            "timemillis bigint, verbosemessageignorecase varchar(8192), objecttypedisplaystringignorecase varchar(1024), objectignorecase varchar(1024), componentignorecase varchar(1024), clusterignorecase varchar(1024),  managementgroupignorecase varchar(1024), hostnameignorecase varchar(1024), sourceignorecase varchar(1024) )";

    // Change event table fields and create event table string above!
    @Column(name = "id")
    private int id;
    /**
     * Stored as a bigint; newEvent leaves it at 0.
     */
    @Column(name = "timemillis")
    private long timeMillis;
    /**
     * Text fields start as empty strings rather than null, so a new Event has no null text until a
     * setter is passed null.
     */
    @Column(name = "eventid")
    private String eventID = "";
    @Column(name = "eventsymbol")
    private String eventSymbol = "";
    @Column(name = "eventtype")
    private String eventType = "";
    @Column(name = "component")
    private String component = "";
    @Column(name = "objecttype")
    private String objectType = "";
    @Column(name = "objecttypedisplaystring")
    private String objectTypeDisplayString = "";
    @Column(name = "object")
    private String object = "";
    @Column(name = "objectstatusattribute")
    private String objectStatusAttribute = "";
    @Column(name = "objectstate")
    private String objectState = "";
    @Column(name = "tag")
    private String tag = "";
    /**
     * Unlike the other names this one is mixed case, and getDbColumnNameForFieldName returns it
     * exactly as written here.
     */
    @Column(name = "panelMapping")
    private String panelMapping = "";
    @Column(name = "source")
    private String source = "";
    @Column(name = "localelanguage")
    private String localeLanguage = "";
    @Column(name = "managementgroup")
    private String managementGroup = "";
    @Column(name = "cluster")
    private String cluster = "";
    @Column(name = "hostname")
    private String hostname = "";
    @Column(name = "timestamp")
    private String timestamp = "";
    @Column(name = "timestampformatted")
    private String timestampFormatted = "";
    @Column(name = "date")
    private String date = "";
    @Column(name = "time")
    private String time = "";
    /**
     * Defaults to 0 and is never set by newEvent.
     */
    @Column(name = "severitylevel")
    private int severityLevel;
    /**
     * Defaults to "S"; newEvent appends "S" to its fill value for this field only.
     */
    @Column(name = "messagetype")
    private String messageType = "S";
    @Column(name = "standardmessage")
    private String standardMessage = "";
    @Column(name = "briefmessage")
    private String briefMessage = "";
    @Column(name = "verbosemessage")
    private String verboseMessage = "";
    // additional lower-cased fields to facilitate case insensitive search from database
    @Column(name = "verbosemessageignorecase")
    private String verboseMessageIgnoreCase = "";
    /**
     * Each lower-cased copy starts as "", which matches its source field's default of "", so the
     * pair agrees until a setter runs.
     */
    @Column(name = "objecttypedisplaystringignorecase")
    private String objectTypeDisplayStringIgnoreCase = "";
    @Column(name = "objectignorecase")
    private String objectIgnoreCase = "";
    @Column(name = "componentignorecase")
    private String componentIgnoreCase = "";
    @Column(name = "clusterignorecase")
    private String clusterIgnoreCase = "";
    @Column(name = "managementgroupignorecase")
    private String managementGroupIgnoreCase = "";
    @Column(name = "hostnameignorecase")
    private String hostnameIgnoreCase = "";
    @Column(name = "sourceignorecase")
    private String sourceIgnoreCase = "";

    /**
     * The no-argument constructor lets JPA create instances; every field keeps the default given
     * in its declaration.
     */
    public Event() {
    }


    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE)
    @Column(name = "id")
    public int getId() {
        return id;
    }

    /**
     * No check is made here; newEvent is the only shown code that keeps id from going negative.
     */
    public void setId(int i) {
        id = i;
    }

    @Column(name = "eventid")
    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    @Column(name = "eventsymbol")
    public String getEventSymbol() {
        return eventSymbol;
    }

    public void setEventSymbol(String eventSymbol) {
        this.eventSymbol = eventSymbol;
    }

    @Column(name = "eventtype")
    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    @Column(name = "component")
    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
        // Keeps the lower-cased copy in step with the value: null gives null, otherwise
        // String.toLowerCase() with the JVM default locale, so "DiskArray" stores "diskarray".
        // Setting componentIgnoreCase directly afterwards breaks that link until this setter runs
        // again.
        setComponentIgnoreCase(null == component ? null : component
                .toLowerCase());
    }

    @Column(name = "objecttype")
    public String getObjectType() {
        return objectType;
    }

    /**
     * No lower-cased copy exists for this field, so only the value as given is stored.
     */
    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    @Column(name = "objecttypedisplaystring")
    public String getObjectTypeDisplayString() {
        return objectTypeDisplayString;
    }

    public void setObjectTypeDisplayString(String objectTypeDisplayString) {
        this.objectTypeDisplayString = objectTypeDisplayString;
        // A display string of "Logical Drive" stores "logical drive" in the parallel field; null
        // stores null.
        setObjectTypeDisplayStringIgnoreCase(null == objectTypeDisplayString ? null
                : objectTypeDisplayString.toLowerCase());
    }

    @Column(name = "object")
    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
        // Passing object itself in the null branch gives null, the same result as the other
        // setters' literal null.
        setObjectIgnoreCase(null == object ? object : object.toLowerCase());
    }

    @Column(name = "objectstatusattribute")
    public String getObjectStatusAttribute() {
        return objectStatusAttribute;
    }

    public void setObjectStatusAttribute(String objectStatusAttribute) {
        this.objectStatusAttribute = objectStatusAttribute;
    }

    @Column(name = "objectstate")
    public String getObjectState() {
        return objectState;
    }

    public void setObjectState(String objectState) {
        this.objectState = objectState;
    }

    @Column(name = "tag")
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Column(name = "panelMapping")
    public String getPanelMapping() {
        return panelMapping;
    }

    public void setPanelMapping(String panelMapping) {
        this.panelMapping = panelMapping;
    }

    @Column(name = "source")
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
        // Same mirroring rule as setComponent: "NodeA" also stores "nodea".
        setSourceIgnoreCase(null == source ? null : source.toLowerCase());
    }

    @Column(name = "localelanguage")
    public String getLocaleLanguage() {
        return localeLanguage;
    }

    public void setLocaleLanguage(String localeLanguage) {
        this.localeLanguage = localeLanguage;
    }

    @Column(name = "managementgroup")
    public String getManagementGroup() {
        return managementGroup;
    }

    public void setManagementGroup(String managementGroup) {
        this.managementGroup = managementGroup;
        // The copy is made on each call, so a later call overwrites both fields together.
        setManagementGroupIgnoreCase(null == managementGroup ? null : managementGroup
                .toLowerCase());
    }

    @Column(name = "cluster")
    public String getCluster() {
        return cluster;
    }

    public void setCluster(String cluster) {
        this.cluster = cluster;
        // Mirrors the cluster name in lower case; null stays null.
        setClusterIgnoreCase(null == cluster ? null : cluster.toLowerCase());
    }

    @Column(name = "hostname")
    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
        // Mirrors the hostname in lower case; null stays null.
        setHostnameIgnoreCase(null == hostname ? null : hostname.toLowerCase());
    }

    @Column(name = "timestamp")
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as free text with no parsing; timeMillis is the numeric time and is set on its own.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Column(name = "timestampformatted")
    public String getTimestampFormatted() {
        return timestampFormatted;
    }

    public void setTimestampFormatted(String timestampFormatted) {
        this.timestampFormatted = timestampFormatted;
    }

    @Column(name = "date")
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @Column(name = "time")
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Column(name = "severitylevel")
    public int getSeverityLevel() {
        return severityLevel;
    }

    /**
     * Any int is accepted; no range is enforced here.
     */
    public void setSeverityLevel(int severityLevel) {
        this.severityLevel = severityLevel;
    }

    @Column(name = "messagetype")
    public String getMessageType() {
        return messageType;
    }

    /**
     * Replaces the "S" default; nothing here checks the value.
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    @Column(name = "standardmessage")
    public String getStandardMessage() {
        return standardMessage;
    }

    public void setStandardMessage(String standardMessage) {
        this.standardMessage = standardMessage;
    }

    @Column(name = "briefmessage")
    public String getBriefMessage() {
        return briefMessage;
    }

    public void setBriefMessage(String briefMessage) {
        this.briefMessage = briefMessage;
    }

    @Column(name = "verbosemessage")
    public String getVerboseMessage() {
        return verboseMessage;
    }

    /**
     * Returns the long held in the timemillis bigint column.
     */
    @Column(name = "timemillis")
    public long getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setVerboseMessage(String verboseMessage) {
        this.verboseMessage = verboseMessage;
        // Keeps verboseMessageIgnoreCase equal to the lower-cased message, so "Fan FAILED" also
        // stores "fan failed"; a null message stores null in both fields.
        setVerboseMessageIgnoreCase(null == verboseMessage ? null : verboseMessage
                .toLowerCase());
    }

    /**
     * Builds a filler event from one number: every text field gets the decimal text of oneUpNum,
     * so newEvent(42) gives "42" in each text field and "42S" as messageType. Fields are assigned
     * directly rather than through setters, so all eight lower-cased copies stay "", and
     * timeMillis and severityLevel stay 0.
     */
    public static Event newEvent(long oneUpNum) {
        Event event = new Event();
        // id must not be negative.
        event.id = Math.abs((int) oneUpNum);
        // fill uses the full long, so text fields can differ between two inputs that share an id.
        String fill = Long.toString(oneUpNum);
        event.eventID = fill + "";
        event.eventSymbol = fill + "";
        event.eventType = fill + "";
        event.component = fill + "";
        event.objectType = fill + "";
        event.objectTypeDisplayString = fill + "";
        event.object = fill + "";
        event.objectStatusAttribute = fill + "";
        event.objectState = fill + "";
        event.tag = fill + "";
        event.panelMapping = fill + "";
        event.source = fill + "";
        event.localeLanguage = fill + "";
        event.managementGroup = fill + "";
        event.cluster = fill + "";
        event.hostname = fill + "";
        event.timestamp = fill + "";
        event.timestampFormatted = fill + "";
        event.date = fill + "";
        event.time = fill + "";
        // Only this field adds a suffix, so messageType ends in "S" like its default.
        event.messageType = fill + "S";
        event.standardMessage = fill + "";
        event.briefMessage = fill + "";
        event.verboseMessage = fill + "";
        return event;
    }

    public static String getDbColumnNameForFieldName(EventField eventField) {
        if (eventField == null) {
            return null;
        }
        String fieldNameTarget = eventField.getName();
        // getDeclaredFields also returns the static CREATE_EVENT_TBL, but no EventField name
        // matches it; field names are unique, so the first match is the only one.
        for (Field field : Event.class.getDeclaredFields()) {
            String fieldName = field.getName();
            if (fieldName.equals(fieldNameTarget)) {
                Column annotation = field.getAnnotation(Column.class);
                // Reads the annotation on the field, not the one on the getter, so a column rename
                // must change the field annotation for this lookup to follow.
                return (annotation != null) ? annotation.name() : null;
            }
        }
        return null;
    }

    @Column(name = "verbosemessageignorecase")
    public String getVerboseMessageIgnoreCase() {
        return verboseMessageIgnoreCase;
    }

    /**
     * Public so that JPA can set the stored copy when loading a row; calling it directly can leave
     * the copy out of step with verboseMessage.
     */
    public void setVerboseMessageIgnoreCase(String verboseMessageIgnoreCase) {
        this.verboseMessageIgnoreCase = verboseMessageIgnoreCase;
    }


    @Column(name = "objecttypedisplaystringignorecase")
    public String getObjectTypeDisplayStringIgnoreCase() {
        return objectTypeDisplayStringIgnoreCase;
    }

    /**
     * Only setObjectTypeDisplayString keeps this copy in step automatically.
     */
    public void setObjectTypeDisplayStringIgnoreCase(
            String objectTypeDisplayStringIgnoreCase) {
        this.objectTypeDisplayStringIgnoreCase = objectTypeDisplayStringIgnoreCase;
    }


    @Column(name = "objectignorecase")
    public String getObjectIgnoreCase() {
        return objectIgnoreCase;
    }

    /**
     * Written by setObject with the lower-cased value, or null when the object is null.
     */
    public void setObjectIgnoreCase(String objectIgnoreCase) {
        this.objectIgnoreCase = objectIgnoreCase;
    }


    @Column(name = "componentignorecase")
    public String getComponentIgnoreCase() {
        return componentIgnoreCase;
    }

    /**
     * Written by setComponent; a direct call can make this differ from component.
     */
    public void setComponentIgnoreCase(String componentIgnoreCase) {
        this.componentIgnoreCase = componentIgnoreCase;
    }

    @Column(name = "clusterignorecase")
    public String getClusterIgnoreCase() {
        return clusterIgnoreCase;
    }

    /**
     * Written by setCluster; a direct call can make this differ from cluster.
     */
    public void setClusterIgnoreCase(String clusterIgnoreCase) {
        this.clusterIgnoreCase = clusterIgnoreCase;
    }


    @Column(name = "managementgroupignorecase")
    public String getManagementGroupIgnoreCase() {
        return managementGroupIgnoreCase;
    }

    /**
     * Written by setManagementGroup; a direct call can make this differ from managementGroup.
     */
    public void setManagementGroupIgnoreCase(String managementGroupIgnoreCase) {
        this.managementGroupIgnoreCase = managementGroupIgnoreCase;
    }


    @Column(name = "hostnameignorecase")
    public String getHostnameIgnoreCase() {
        return hostnameIgnoreCase;
    }

    /**
     * Written by setHostname; a direct call can make this differ from hostname.
     */
    public void setHostnameIgnoreCase(String hostnameIgnoreCase) {
        this.hostnameIgnoreCase = hostnameIgnoreCase;
    }

    @Column(name = "sourceignorecase")
    public String getSourceIgnoreCase() {
        return sourceIgnoreCase;
    }

    /**
     * Written by setSource; a direct call can make this differ from source.
     */
    public void setSourceIgnoreCase(String sourceIgnoreCase) {
        this.sourceIgnoreCase = sourceIgnoreCase;
    }

    /**
     * Names each persisted field of Event except id, one constant per field, each returning the
     * Java field name that getDbColumnNameForFieldName searches for. Each name must match its
     * field declaration character for character, since a rename on either side makes the lookup
     * return null.
     */
    public enum EventField {
        TIME_MILLIS {
            public String getName() {
                return "timeMillis";
            }
        },
        EVENT_ID {
            public String getName() {
                return "eventID";
            }
        },
        EVENT_SYMBOL {
            public String getName() {
                return "eventSymbol";
            }
        },
        EVENT_TYPE {
            public String getName() {
                return "eventType";
            }
        },
        COMPONENT {
            public String getName() {
                return "component";
            }
        },
        OBJECT_TYPE {
            public String getName() {
                return "objectType";
            }
        },
        OBJECT_TYPE_DISPLAY_STRING {
            public String getName() {
                return "objectTypeDisplayString";
            }
        },
        OBJECT {
            public String getName() {
                return "object";
            }
        },
        OBJECT_STATUS_ATTRIBUTE {
            public String getName() {
                return "objectStatusAttribute";
            }
        },
        OBJECT_STATE {
            public String getName() {
                return "objectState";
            }
        },
        TAG {
            public String getName() {
                return "tag";
            }
        },
        PANEL_MAPPING {
            public String getName() {
                return "panelMapping";
            }
        },
        SOURCE {
            public String getName() {
                return "source";
            }
        },
        LOCALE_LANGUAGE {
            public String getName() {
                return "localeLanguage";
            }
        },
        MANAGEMENT_GROUP {
            public String getName() {
                return "managementGroup";
            }
        },
        CLUSTER {
            public String getName() {
                return "cluster";
            }
        },
        HOSTNAME {
            public String getName() {
                return "hostname";
            }
        },
        TIMESTAMP {
            public String getName() {
                return "timestamp";
            }
        },
        TIMESTAMP_FORMATTED {
            public String getName() {
                return "timestampFormatted";
            }
        },
        DATE {
            public String getName() {
                return "date";
            }
        },
        TIME {
            public String getName() {
                return "time";
            }
        },
        SEVERITY_LEVEL {
            public String getName() {
                return "severityLevel";
            }
        },
        MESSAGE_TYPE {
            public String getName() {
                return "messageType";
            }
        },
        STANDARD_MESSAGE {
            public String getName() {
                return "standardMessage";
            }
        },
        BRIEF_MESSAGE {
            public String getName() {
                return "briefMessage";
            }
        },
        VERBOSE_MESSAGE {
            public String getName() {
                return "verboseMessage";
            }
        },
        /**
         * The constants from here to the end name the lower-cased copies, so callers can look up
         * those columns through the same method.
         */
        VERBOSE_MESSAGE_IGNORE_CASE {
            public String getName() {
                return "verboseMessageIgnoreCase";
            }
        },
        OBJECT_TYPE_DISPLAY_STRING_IGNORE_CASE {
            public String getName() {
                return "objectTypeDisplayStringIgnoreCase";
            }
        },
        OBJECT_IGNORE_CASE {
            public String getName() {
                return "objectIgnoreCase";
            }
        },
        COMPONENT_IGNORE_CASE {
            public String getName() {
                return "componentIgnoreCase";
            }
        },
        CLUSTER_IGNORE_CASE {
            public String getName() {
                return "clusterIgnoreCase";
            }
        },
        MANAGEMENT_GROUP_IGNORE_CASE {
            public String getName() {
                return "managementGroupIgnoreCase";
            }
        },
        HOSTNAME_IGNORE_CASE {
            public String getName() {
                return "hostnameIgnoreCase";
            }
        },
        SOURCE_IGNORE_CASE {
            public String getName() {
                return "sourceIgnoreCase";
            }
        };

        /**
         * Each constant supplies its own body, so adding a constant without one will not compile.
         */
        public abstract String getName();
    }

}
