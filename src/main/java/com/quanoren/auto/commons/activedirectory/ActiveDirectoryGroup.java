/*
 * Represents a directory group entry, keeping the name, distinguished name and SID read by its
 * superclasses. Static helpers build the objectClass value list for a group and check whether
 * given attributes describe one.
 */
package com.quanoren.auto.commons.activedirectory;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

public class ActiveDirectoryGroup extends ActiveDirectoryCommonNameObject {	
	private static Attribute objectClass;

	ActiveDirectoryGroup(Attributes attrs) throws ActiveDirectoryException {
		super(attrs);
	}

	/**
	 * Created once on the first call, holding top and group; later calls return that same
	 * instance.
	 */
	static Attribute getObjectClassAttribute() {
		if (objectClass == null) {
			objectClass = new BasicAttribute (OBJECT_CLASS);
			objectClass.add(TOP);
			objectClass.add(GROUP);
		}	
		
		return objectClass;
	}

	static boolean isGroup(Attributes attrs) throws NamingException {
		Attribute objectClass = attrs.get(OBJECT_CLASS);
		NamingEnumeration<?> fields = objectClass.getAll();
		while (fields.hasMore()) {
			String field = (String)fields.next();
			if (GROUP.equals(field)) {
				return true;
			}
		}

		return false;
	}
}
