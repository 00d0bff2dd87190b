package com.quanoren.auto.commons.util.assertion;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.List;

/**
 * This class consist all general validation utilities. More specific
 * validations can be created and used from this class
 * 
 * 
 */
public class AssertUtils {

	/**
	 * Checks the input string to see if it is empty or is null
	 * 
	 * @param value
	 *            String value that needs to be checked
	 * @param paramName
	 *            name denoting the value
	 * @throws IllegalArgumentException
	 *             if the value is null or empty string
	 */
	public static void assertParamNotNullOrEmpty(final String value,
			final String paramName) throws IllegalArgumentException {
		// A null value is treated like an empty string, so both fail the same check below.
		String valueToCheck = Strings.nullToEmpty(value);
		// Trimming means a value of only whitespace is also rejected.
		Preconditions.checkArgument(!valueToCheck.trim().isEmpty(), "Invalid "
				+ paramName + ": " + value);
	}

	/**
	 * Checks the input object is not null
	 * 
	 * @param value
	 *            Object that needs to be checked
	 * @param paramName
	 *            name denoting the value
	 * @throws IllegalArgumentException
	 *             if the object is null
	 */
	public static void assertParamNotNull(final Object value,
			final String paramName) throws IllegalArgumentException {
		Preconditions.checkArgument(value != null, "Invalid " + paramName + ": "
				+ value);
	}

	/**
	 * Checks the input list of string arguments to see if those contain any
	 * null or empty string values
	 * 
	 * @param list
	 *            list of strings that needs to be checked
	 * @param paramName
	 *            name denoting the list of values
	 * @throws IllegalArgumentException
	 *             if any of the members of the list is null or empty
	 */
	public static void assertParamNotNullOrEmpty(final List<String> list,
			final String paramName) throws IllegalArgumentException {
		// The list itself must be non-null before its members are iterated.
		Preconditions.checkArgument(list != null, "Invalid " + paramName + ": "
				+ list);
		// An empty paramName is rejected even when the list contents are fine.
		Preconditions.checkArgument(!paramName.isEmpty(), "Invalid " + paramName
				+ ": " + list);
		for (String value : list) {
			// indexOf reports the first matching position, so with duplicate values the message
			// names the earliest occurrence.
			assertParamNotNullOrEmpty(value,
					"List member " + list.indexOf(value));
		}
	}

}
