/*
 * JAXB maps a directory root element onto this class, with each entry child element becoming one
 * HCPEntryAnnotationAttributes in the list.
 */
package com.quanoren.auto.commons.installer.hcp.bean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "directory")
public class HCPEntriesAnnotation {

    /**
     * Starts as an empty list, so the getter returns a list rather than null.
     */
    List<HCPEntryAnnotationAttributes> entries = new ArrayList<HCPEntryAnnotationAttributes>();

    @XmlElement(name = "entry")
    public List<HCPEntryAnnotationAttributes> getEntryAttributes()
    {
        return entries;
    }
  
}
