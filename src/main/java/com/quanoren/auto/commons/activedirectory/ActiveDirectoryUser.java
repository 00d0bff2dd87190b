package com.quanoren.auto.commons.activedirectory;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;

/**
 * Represents a cn=Users object in Microsoft Active Directory
 *
 */
public class ActiveDirectoryUser extends ActiveDirectoryCommonNameObject {
	private String password;
	private String domain;
	private String email;
	private static Attribute objectClass;

	/**
	 * The password and domain are kept exactly as passed in; only the e-mail address is read from
	 * the directory attributes.
	 */
	public ActiveDirectoryUser(Attributes attrs, String password, String domain) throws ActiveDirectoryException {
		super(attrs);
		this.password = password;
		this.domain = domain;
		email = getEmailFromAttributes(attrs);
	}

	/**
	 * Reads the 'mail' attribute.
	 * 
	 * @param attrs attributes of the user object
	 * @return the e-mail address, or null for a user without one
	 * @throws ActiveDirectoryException if the attribute cannot be read
	 */
	private String getEmailFromAttributes(final Attributes attrs) throws ActiveDirectoryException {
		try {
			Attribute mail = attrs.get("mail");
			return mail == null ? null : (String) mail.get();
		} catch (final NamingException exc) {
			throw new ActiveDirectoryException(exc.getMessage());
		}
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Returns the shared objectClass attribute, creating it on first use.
	 * 
	 * @return Attribute representing the objectClass.
	 */
	static Attribute getObjectClassAttribute() {
		// The check and the assignment are not synchronized, so two threads can each build an
		// instance; every caller shares the same mutable Attribute object.
		if (objectClass == null) {
			objectClass = new BasicAttribute(OBJECT_CLASS);

			objectClass.add(TOP);
			objectClass.add(PERSON);
			objectClass.add(ORGANIZATIONAL_PERSON);
			objectClass.add(USER);
		}
		return objectClass;
	}

	/**
	 * Checks for the existence of 'user' in the given set of attributes
	 *
	 * @param attrs attributes to check for the class
	 *
	 * @return true if the attributes contain the 'user' object class and not the 'computer' one
	 */
	public static boolean isUser(Attributes attrs) throws NamingException {
		// Throws NullPointerException when the entry has no objectClass attribute.
		Attribute objectClass = attrs.get(OBJECT_CLASS);

		NamingEnumeration<?> fields = objectClass.getAll();
		boolean foundUser = false;
		boolean foundComputer = false;

		while (fields.hasMore()) {
			String field = (String) fields.next();
			
			// There is a 'computer' attribute as well as a 'user' attribute
			// in a computer object on Active Directory, so make sure we don't
			// have a computer instead.
			if (USER.equals(field)) {
				foundUser = true;
			}
			
			if (COMPUTER.equals(field)) {
				foundComputer = true;
			}
			
		}
		
		// A computer object lists 'user' as well as 'computer', so 'user' alone is not enough to
		// identify a user.
		return foundUser && !foundComputer;

	}
}
