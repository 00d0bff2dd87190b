package com.quanoren.auto.commons.s3;

/**
 * Enum to represent the protocols used in s3 communication.
 * 
 * If for some reason you need to get an http or https result explicitly, call:
 * <li> {@link #HTTP}</li>
 * <li> {@link #HTTPS}</li>
 * <li> {@link #DEVHTTP}</li>
 * <li> {@link #DEVHTTPS}</li>
 * <br />
 * If you are getting one of these values for a test, try to get them by getting the following values:
 * <li> {@link #getDefault(boolean)}</li>
 * <li> {@link #getAppropriateHttpProperties()}</li>
 * <li> {@link #getAppropriateHttpsProperties()}</li>
 * <br />
 * These methods will already know if you should for sure be using the dev ports or not. 
 * 
 */
public enum S3Protocol {

	/**
	 * HTTPS, 443
	 */
	HTTPS("https", 443),
	
	/**
	 * HTTP, 80
	 */
	HTTP("http", 80),
	
	/**
	 * HTTPS, 8443
	 */
	DEVHTTPS("https", 8443),
	
	
	/**
	 * HTTP, 8080
	 */
	DEVHTTP("http", 8080);



	/**
	 * The name of the protocol to be used in http request.
	 */
	private final String protocol;

	/**
	 * The port to use for this value
	 */
	private final int port;

	/** 
	 * Store any overridden http port
	 */
	private static Integer overriddenHttpPort = null;
	
	/** 
	 * Store any overridden https port
	 */
	private static Integer overriddenHttpsPort = null;
	
	/** 
	 * Store any overridden dev http port
	 */
	private static Integer overriddenDevHttpPort = null;
	
	/** 
	 * Store any overridden dev Https port
	 */
	private static Integer overriddenDevHttpsPort = null;
	
	/**
	 * Flag to indicate we should use the Dev ports.
	 */
	private static boolean forDevNode = false;
	
	/**
	 * @param protocol the name of the protocol.
	 * @param port the port to use for this protocol.
	 */
	S3Protocol(String protocol, int port) {
		this.protocol = protocol;
		this.port = port;
	}

	/**
	 * Override the {@link #HTTP} port to the given port.
	 * 
	 * @param port sets all HTTP requests to use the given port.
	 */
	public void overrideHttpPort(Integer port)
	{
		// Although called on an instance, this sets a static field, so the override applies to
		// HTTP no matter which constant it is called on.
		overriddenHttpPort = port;
	}
	
	/**
	 * Override the {@link #HTTPS} port to the given port.
	 * 
	 * @param port sets all HTTPS request to use the given port.
	 */
	public void overrideHttpsPort(Integer port)
	{
		overriddenHttpsPort = port;
	}
	
	
	/**
	 * Override the {@link #DEVHTTP} port to the given port.
	 * 
	 * @param port sets all HTTP requests to use the given port.
	 */
	public void overrideDevHttpPort(Integer port)
	{
		// As with the others, a null port clears the override and brings back the default.
		overriddenDevHttpPort = port;
	}
	
	/**
	 * Override the {@link #DEVHTTPS} port to the given port.
	 * 
	 * @param port sets all HTTPS request to use the given port.
	 */
	public void overrideDevHttpsPort(Integer port)
	{
		overriddenDevHttpsPort = port;
	}
	
	/**
	 * Indicate the enum to use dev ports or not.
	 * @param useForDevNode set to true to use dev ports or not.
	 * 
	 */
	public static void setUseForDevNode(boolean useForDevNode)
	{
		// Static and unsynchronized. It affects every later call to getDefault, getAppropriate...
		// and getValues.
		S3Protocol.forDevNode = useForDevNode;
	}
	
	/**
	 * @return protocol name to use
	 */
	public String getProtocol() {
		return protocol;
	}

	/**
	 * @return port to use
	 */
	public int getPort() {
		// Each constant checks only its own override, so overriding HTTP does not change DEVHTTP.
		int retVal = port;
		if(this == HTTP)
		{
			if(overriddenHttpPort != null)
			{
				retVal = overriddenHttpPort;
			}
		}
		else if(this == HTTPS)
		{
			if(overriddenHttpsPort != null)
			{
				retVal = overriddenHttpsPort;
			}
		}
		else if(this == DEVHTTP)
		{
			if(overriddenDevHttpPort != null)
			{
				retVal = overriddenDevHttpPort;
			}
		}
		else if(this == DEVHTTPS)
		{
			if(overriddenDevHttpsPort != null)
			{
				retVal = overriddenDevHttpsPort;
			}
		}
		
		return retVal;
	}

	
	/**
	 * Convenience method to get a default protocol to use for the test.
	 * This method always uses the Https protocol.
	 * 
	 * @return {@link #getAppropriateHttpsProperties()}
	 */
	@Deprecated
	public static S3Protocol getDefault()
	{
		// Always returns an HTTPS variant, which becomes DEVHTTPS when dev ports are on.
		return getAppropriateHttpsProperties();
	}
	
	/**
	 * Convenience method to get the correct protocol info given a boolean, which indicates
	 * if the test uses https or not.
	 * 
	 * @param httpsEnabled Indicate if we want to use the HTTPS protocol or the HTTP protocol.
	 * @return the protocol to use based on the given boolean value
	 */
	public static S3Protocol getDefault(boolean httpsEnabled)
	{
		S3Protocol retVal = null;

		if (httpsEnabled)
		{
			retVal = getAppropriateHttpsProperties();
		}
		else
		{
			retVal = getAppropriateHttpProperties();
		}
		
		return retVal;
		
	}
	
	/**
	 * Convenience method to get an Https property class.
	 * @return {@link #HTTPS} usually, {@link #DEVHTTPS} if we are using the dev ports
	 */
	public static S3Protocol getAppropriateHttpsProperties()
	{
		S3Protocol retVal = HTTPS;
		if(forDevNode)
		{
			retVal = DEVHTTPS;
		}
		
		return retVal;
	}
	
	/**
	 * Convenience method to get an Http property class.
	 * @return {@link #HTTP} usually, {@link #DEVHTTP} if we are using the dev ports.
	 */
	public static S3Protocol getAppropriateHttpProperties()
	{
		S3Protocol retVal = HTTP;
		
		if(forDevNode)
		{
			retVal = DEVHTTP;
		}
		
		return retVal;
	}
	
	/**
	 * Return both Http and Https values. 
	 * Either {@link #HTTP} and {@link #HTTPS} or {@link #DEVHTTP} and {@link #DEVHTTPS} if we are
	 * using the dev ports.
	 * @return an array in the following order: Http property and Https property values.
	 */
	public static S3Protocol[] getValues()
	{
		// Index 0 is always the HTTP variant and index 1 the HTTPS variant.
		S3Protocol[] retVal = new S3Protocol[2];
		
		if(forDevNode)
		{
			retVal[0] = DEVHTTP;
			retVal[1] = DEVHTTPS;
		}
		else
		{
			retVal[0] = HTTP;
			retVal[1] = HTTPS;
		}
			
		return retVal;
	}
}
