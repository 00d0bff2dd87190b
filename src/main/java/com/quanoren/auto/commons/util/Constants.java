package com.quanoren.auto.commons.util;

/**
 * Shared constants
 */
public class Constants {

	/* Prevents anyone from creating an instance of this class because there are only static constants */
    private Constants(){}

    /**
     * Units of data 
     */
    public enum DataUnit{
        KB(1024),
        /**
         * Each constant builds on the previous one, so declaration order matters: MB is 1024 *
         * 1024 = 1048576.
         */
        MB(1024 * KB.inBytes()),
        GB(1024 * MB.inBytes()),
        TB(1024 * GB.inBytes()),
        PB(1024 * TB.inBytes());

        private final long bytes;

        private DataUnit(long bytes){
            this.bytes = bytes;
        }

        public long inBytes(){
            return bytes;
        }

        @Override
        public String toString(){
            // Uses the binary 1024 step: MB gives exp 2, so 1048576 / 1024^2 prints as "1.00 MB".
            int unit = 1024;
            if (bytes < unit) return bytes + " B";
            // Math.log rounding can put an exact power of 1024 just below the integer, so exp is
            // computed from doubles and cast down.
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            char pre = ("KMGTPE").charAt(exp-1);
            return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
        }

        /**
         * Gets the data unit in bytes
         * 
         * @param dataUnit the unit to convert in bytes. You should pass in KB, MB, GB, TB, or PB.
         * @return the value in bytes 
         */
        public static long getBytes(String dataUnit){
            // Throws IllegalArgumentException for any name not declared here; matching is case
            // sensitive.
            return DataUnit.valueOf(dataUnit).inBytes();
        }

    }
    
    /**
     * Options for setting the Network Mode of the system
     *
     */
    public enum IpModes {
    	IPV4 ("ipv4"),
    	IPV6 ("ipv6"),
    	DUAL ("dual");
    	
    	private String ipMode;
    	
    	IpModes(String ipMode) {
    		this.ipMode = ipMode;
    	}
    	
    	public String getIpMode() {
    		return this.ipMode;
    	}
    }
    
    /**
     * String names of the Networks
     *
     */
    public enum NetworkNames {
    	FRONTEND ("front-end"),
    	BACKEND ("back-end"),
    	MANAGEMENT ("management");
    	
    	private String networkName;
    	
    	NetworkNames(String networkName) {
    		this.networkName = networkName;
    	}
    	
    	public String getNetworkName() {
    		return this.networkName;
    	}
    }
    
    /**
     * The MAPI REST API versions supported by the server, or used by the client.
     * 
     * Add to this list as required (order is important: newer versions near the end of the list).
     */
	public enum MapiRestApiVersion {
		/**
		 * getLatest relies on declaration order, so new versions must be added after VERSION_100.
		 */
		INVALIDVERSION("99.99.99"),
		UNSET("0.0.0"),
		VERSION_100("1.0.0");

		private String version;

		private MapiRestApiVersion(String value) {
			this.version = value;
		}

		public String getVersionString() {
			return version;
		}

		/**
		 * @return most recent (final) MapiRestApiVersion in this enum
		 */
		public static MapiRestApiVersion getLatest() {
			// Returns the last declared constant, VERSION_100 with the current list.
			return MapiRestApiVersion.values()[values().length-1]; 
		}
		
		@Override
		public String toString() {
			return getVersionString();
		}
	}
	
	/**
	 * A comprehensive enumeration of process owners
	 */
	public enum ProcessOwners {

		ROOT("root"),
		TOMCAT("tomcat");

		/**
		 * The string value of a process owner
		 */
		private String owner;

		/**
		 * Constructs a new ProcessOwners object
		 * @param owner the string value of the process owner
		 */
		ProcessOwners(String owner) {
			this.owner = owner;
		}

		/**
		 * Gets the string value of the process owners object
		 * @return the process owner
		 */
		public String getOwner() {
			return this.owner;
		}
	}
}
