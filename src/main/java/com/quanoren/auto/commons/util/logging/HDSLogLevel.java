package com.quanoren.auto.commons.util.logging;

import java.util.logging.Level;

/**
 * 
 * @see java.util.logging.Level
 * 
 *
 */

public class HDSLogLevel extends Level 
{
    private static final long serialVersionUID = 1L;

	 /**
	   * Constant for test messages.
	   *
	   * @see	Level
	   */
	  public static final Level TEST = 
			  new HDSLogLevel("TEST", Level.SEVERE.intValue() + 100);

    
    /**
     * <p>Constructs a Level with the given name and level value.</p>
     * 
     * @param	name The level name.  Cannot be <code>null</code>
     * 
     * @param	value The level value.
     */
    protected HDSLogLevel(String name, int value) {
        super(name, value);
    }

}
