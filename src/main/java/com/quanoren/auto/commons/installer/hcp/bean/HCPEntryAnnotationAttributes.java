/*
 * JAXB maps one entry element onto this class, reading each XML attribute into the public string
 * field of the same name.
 */
package com.quanoren.auto.commons.installer.hcp.bean;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entry")
public class HCPEntryAnnotationAttributes {
    
    /**
     * Every attribute is kept as raw text, including numeric-looking ones such as size or
     * ingestTime, so callers must parse the values themselves.
     */
    @XmlAttribute
    public String urlName;
    
    @XmlAttribute
    public String utf8Name;
    
    @XmlAttribute
    public String type;
    
    @XmlAttribute
    public String size;
    
    @XmlAttribute
    public String hashScheme;
    
    @XmlAttribute
    public String hash;
    
    /**
     * retention and retentionString are read as separate attributes, as are ingestTime and
     * ingestTimeString, and nothing here keeps each pair consistent.
     */
    @XmlAttribute
    public String retention;
    
    @XmlAttribute
    public String retentionString;
    
    @XmlAttribute
    public String retentionClass;
    
    @XmlAttribute
    public String ingestTime;
    
    @XmlAttribute
    public String ingestTimeString;
    
    @XmlAttribute
    public String hold;
    
    @XmlAttribute
    public String shred;
    
    @XmlAttribute
    public String dpl;
    
    @XmlAttribute
    public String index;
    
    @XmlAttribute
    public String customMetadata;
    
    @XmlAttribute
    public String customMetadataAnnotations;
    
    @XmlAttribute
    public String version;
    
    @XmlAttribute
    public String replicated;
    
    /**
     * An attribute missing from the element leaves its field null.
     */
    @XmlAttribute
    public String changeTimeMilliseconds;
    
    @XmlAttribute
    public String changeTimeString;
    
    @XmlAttribute
    public String owner;
    
    @XmlAttribute
    public String domain;
    
    @XmlAttribute
    public String hasAcl;
    
    @XmlAttribute
    public String state;
}
