/*
 * Wraps a directory entry of the computer class. Construction reads the common fields through the
 * superclasses, then takes the cn value as the computer name. Static helpers supply the
 * objectClass values for a new computer entry and test an entry's objectClass.
 */
package com.quanoren.auto.commons.activedirectory;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

public class ActiveDirectoryComputer extends ActiveDirectoryCommonNameObject {
	private static Attribute objectClass;
	private String computerName;
	
	public ActiveDirectoryComputer (Attributes attrs) throws ActiveDirectoryException {
		super(attrs);
		this.computerName = getComputerNameFromAttributes(attrs);
	}
	
	private String getComputerNameFromAttributes(Attributes attrs) throws ActiveDirectoryException{
		try {
			return (String)attrs.get("cn").get();
		} catch (NamingException exc) {
			throw new ActiveDirectoryException(exc.getMessage());
		}
	}
	
	public String getComputerName() {
		return this.computerName;
	}

	/**
	 * Built on the first call, then returned as the same shared instance, listing top, person,
	 * organizationalPerson, user and computer.
	 */
	static Attribute getObjectClassAttribute() {
		if (objectClass == null) {
			objectClass = new BasicAttribute (OBJECT_CLASS);
			objectClass.add(TOP);
			objectClass.add(PERSON);
			objectClass.add(ORGANIZATIONAL_PERSON);
			objectClass.add(USER);
			objectClass.add(COMPUTER);
		}
		
		return objectClass;
	}
	
	/**
	 * Returns true as soon as any objectClass value exactly equals computer, so case matters.
	 */
	public static boolean isComputer(Attributes attrs) throws NamingException {
		Attribute objectClass = attrs.get(OBJECT_CLASS);
		NamingEnumeration<?> fields = objectClass.getAll();
		while (fields.hasMore()) {
			String field = (String)fields.next();
			if (COMPUTER.equals(field)) {
				return true;
			}
		}

		return false;
	}
}
