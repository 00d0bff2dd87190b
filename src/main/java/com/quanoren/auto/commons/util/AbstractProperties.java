package com.quanoren.auto.commons.util;

import com.quanoren.auto.commons.cmd.RunCommand;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Properties;

public abstract class AbstractProperties {

    private String nodeIP;
    private Properties properties;
    private String path;

    public AbstractProperties(String nodeIP, String path) throws IOException
    {
        this.nodeIP = nodeIP;
        this.path = path;
        properties = new Properties();
        // Loading in the constructor means a failing remote read aborts construction with
        // IOException.
        getContents();
    }

    /**
     * Executes a remote command to grab the contents of the file
     * and load it into the Property object. Will overwrite changes
     * if previously made locally.
     * 
     * @throws IOException if the contents cannot be loaded
     */
    public void getContents() throws IOException
    {
        // The whole file is fetched with a 30-second limit; Properties.load then adds or replaces
        // keys, so keys set locally but absent from the remote file stay in place.
        String output = RunCommand.runRemoteCmd(nodeIP, "cat "+ path, true, 30);
        StringReader strReader = new StringReader(output);
        properties.load(strReader);
    }

    /**
     * 
     * Returns the value of the input property
     * 
     * @param property Input property to get value
     * @return the value of the property, or null if it is not set
     */
    public String getProperty(String property)
    {
        return properties.getProperty(property, null);
    }

    /**
     * 
     * Sets a property with a value
     * 
     * @param property Property to set
     * @param value Value to set it to
     */
    public void setProperty(String property, String value)
    {
        properties.setProperty(property, value);
    }   
    
    /**
     * The path parameter shadows the remote path field; this writes to a local file, not back to
     * the node.
     */
    public void writePropertiesToFile(String path) throws IOException{
       Writer strWriter = new StringWriter();
       // Serialising to a string first means a store failure happens before the target file is
       // opened and truncated.
       properties.store(strWriter, null);
       
       try(BufferedWriter out = new BufferedWriter(new FileWriter(path))){
       out.write(strWriter.toString());
       }
    }    
}
