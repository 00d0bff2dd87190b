/*
 * Adds an objectSid to the base directory object: once the base constructor has read the
 * distinguished name and name, the raw objectSid bytes become a SID returned by getSID.
 */
package com.quanoren.auto.commons.activedirectory;

import javax.naming.directory.Attributes;

public abstract class ActiveDirectoryCommonNameObject extends ActiveDirectoryObject {
	private final SID objectSID;
	
	protected ActiveDirectoryCommonNameObject(Attributes attrs) throws ActiveDirectoryException {
		super(attrs);
		this.objectSID = getObjectSID(attrs);
	}
	
	/**
	 * Any failure, such as a missing attribute or a value that is not a byte array, is rethrown as
	 * ActiveDirectoryException naming the attributes.
	 */
	private SID getObjectSID (Attributes attrs) throws ActiveDirectoryException {
		try {
			return new SID((byte[])attrs.get(OBJECT_SID).get());
		} catch (Exception e) {
			throw new ActiveDirectoryException(String.format("Couldn't retrieve the objectSid from the given attributes %s", attrs), e);
		}
	}
	
	public SID getSID() {
		return objectSID;
	}
}
