package com.quanoren.auto.commons.installer.hcp;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;
import org.ini4j.Profile;

/**
 * Bean intended to wrap arc.deploy.cfg. Set specific config values and store to path containing
 * settings file 
 * 
 *
 */
public class ArcDeployConfig {

    private Path path;
    private Ini config;
    
    /**
     * Specific settings values which can be set in cfg
     *
     */
    public static enum ConfigSetting {
        
        CLUSTER_NAME("clname"),
        DNS_SERVERS("dns_servers"),
        GATEWAY("gateway"),
        MULTICAST("mcast"),
        TIME_SERVER("timeserver"),
        STORAGE_TYPE("storage_type");
        
        private String keyName;
        ConfigSetting(String key) {
            keyName = key;
        }
        
        public String getKey() {
            return keyName;
        }
        
    }
    
    public ArcDeployConfig(Path filePath)
            throws InvalidFileFormatException, FileNotFoundException, IOException
    {
        // The reader is closed whether parsing succeeds or not. The path is recorded last, so a
        // failed load leaves no usable instance.
        FileReader reader = new FileReader (filePath.toFile());
        try {
            this.config = new Ini(reader);
        } finally {
            reader.close();
        }
        this.path = filePath;
    }    
    
    
    /**
     * Writes into the "settings" section, which must already exist in the loaded file. An existing
     * key is overwritten, and nothing is saved until store() is called.
     */
    public void setSetting(ConfigSetting key, String value) {
        this.config.get("settings").put(key.getKey(), value);
    }
    
    
    /**
     * Add the proper nodes to be installed as HCP nodes, does not check for uniqueness, if 
     * using this for the first time, include the install node. 
     * @param backendNodelist
     */
    public void setStorageNoes(List<String> backendNodelist) {
        // The "arc_nodes" section must already exist in the file. Keys already present with the
        // same names are overwritten; higher-numbered keys from an earlier, longer list stay.
        Profile.Section arcNodes = this.config.get("arc_nodes");
        
        int i = 0;
        for (String node : backendNodelist) {
            // Keys count up from zero in list order, so three nodes give node0, node1 and node2.
            arcNodes.put(String.format("node%s", i++), node);
        }
    }
    
    public void store() throws IOException {
        // Overwrites the file the config was loaded from.
        FileWriter writer = new FileWriter (this.path.toFile());
        try {
            this.config.store(writer);
        } finally {
            writer.close();
        }
    }
}
