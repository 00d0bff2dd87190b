/*
 * Base for directory entries built from LDAP Attributes. The constructor parses distinguishedName
 * into an LdapName and reads name, failing with ActiveDirectoryException if either is missing or
 * unusable, then keeps the attributes. Subclasses use the shared constants as attribute names and
 * objectClass values.
 */
package com.quanoren.auto.commons.activedirectory;

import javax.naming.Name;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;

public abstract class ActiveDirectoryObject {
	protected static final String OBJECT_CLASS = "objectClass";
	protected static final String TOP = "top";
	protected static final String ORGANIZATIONAL_UNIT = "organizationalUnit";
	protected static final String PERSON = "person";
	protected static final String ORGANIZATIONAL_PERSON = "organizationalPerson";
	protected static final String USER = "user";
	protected static final String COMPUTER = "computer";
	protected static final String GROUP = "group";
	protected static final String NAME = "name";
	protected static final String DISTINGUISHED_NAME = "distinguishedName";
	protected static final String OBJECT_SID = "objectSid";
	
	private final Name distinguishedName;
	private final String name;

	/**
	 * Not final: setAttributes can replace it, but the distinguished name and name read at
	 * construction stay unchanged.
	 */
	private Attributes attrs;

	protected ActiveDirectoryObject(Attributes attrs) throws ActiveDirectoryException {
		this.distinguishedName = getDistinguishedName(attrs);
		this.name = getObjectName(attrs);
		this.attrs = attrs;
	}

	private Name getDistinguishedName(Attributes attrs) throws ActiveDirectoryException {
		// Starts as null, so the error message shows null when the attribute is absent or not a
		// string; a malformed value reaches the LdapName parse and is reported by its text.
		String name = null;
		try {
			name = (String)attrs.get(DISTINGUISHED_NAME).get();
			return new LdapName(name);
		} catch (Exception e) {
			throw new ActiveDirectoryException(String.format(
						"Name %s is invalid", name), e);
		}
	}

	private String getObjectName(Attributes attrs) throws ActiveDirectoryException {
		try {
			return (String) attrs.get(NAME).get();
		} catch (Exception e) {
			throw new ActiveDirectoryException(String.format("Couldn't retrieve the name from the given attributes %s", attrs), e);
		}
	}
	
	public Name getDistinguishedName() {
		return this.distinguishedName;
	}

	public String getName() {
		return this.name;
	}

	public Attributes getAttributes() {
		return this.attrs;
	}

	public void setAttributes(Attributes attrs) {
		this.attrs = attrs;
	}
}
