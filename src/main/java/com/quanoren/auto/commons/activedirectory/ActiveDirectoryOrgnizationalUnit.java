/*
 * Represents an organizational unit entry. Unlike computers and groups, it extends the base object
 * directly, so only the distinguished name and name are read, with no SID.
 */
package com.quanoren.auto.commons.activedirectory;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

public class ActiveDirectoryOrgnizationalUnit extends ActiveDirectoryObject {
	private static Attribute objectClass;
	
	protected ActiveDirectoryOrgnizationalUnit(Attributes attrs) throws ActiveDirectoryException {
		super(attrs);
	}
	
	/**
	 * Created on the first call, holding top and organizationalUnit, and then reused.
	 */
	public static Attribute getObjectClassAttribute() {
		if (objectClass == null) {
			objectClass = new BasicAttribute (OBJECT_CLASS);
			objectClass.add(TOP);
			objectClass.add(ORGANIZATIONAL_UNIT);
		}
		return objectClass;
	}

	/**
	 * Scans the objectClass values and returns true on the first one equal to organizationalUnit,
	 * otherwise false.
	 */
	public static boolean isOU(Attributes attrs) throws NamingException {
		Attribute objectClass = attrs.get(OBJECT_CLASS);
		NamingEnumeration<?> fields = objectClass.getAll();
		while (fields.hasMore()) {
			String field = (String)fields.next();
			if (ORGANIZATIONAL_UNIT.equals(field)) {
				return true;
			}
		}

		return false;
	}
}
