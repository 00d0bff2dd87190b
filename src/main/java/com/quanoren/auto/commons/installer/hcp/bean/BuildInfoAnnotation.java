/*
 * JAXB maps a buildInfo XML element onto this class, copying its project, branch, version and os
 * child elements into public string fields.
 */
package com.quanoren.auto.commons.installer.hcp.bean;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "buildInfo")
public class BuildInfoAnnotation {
    
    
    @XmlElement
    public String project;
    
    @XmlElement
    public String branch;
    
    @XmlElement
    public String version;
    
    @XmlElement
    public String os;

}
