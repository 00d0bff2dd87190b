/*
 * Checks each node's back-end IP against the expected IP held in a map keyed by node.
 */
package com.quanoren.auto.commons.installer;

import com.quanoren.auto.commons.os.AosNetworkConfig;

import java.io.IOException;
import java.util.Map;

public class InstallUtils {

    public static boolean backEndIpsMatch(Map<String,String> nodeMap) throws IOException {
        for (Map.Entry<String, String> entry : nodeMap.entrySet()) {
            String node = entry.getKey();
            AosNetworkConfig aos = new AosNetworkConfig(node);

            // The first mismatch returns false without querying later nodes; an empty map returns
            // true.
            if ( ! aos.getBackEndIP().equals(entry.getValue()) )
                return false;
        }
        return true;
    }

}
