package com.quanoren.auto.commons.activedirectory;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A class for modifying and accessing Server AD as a given user.
 */
public class ActiveDirectoryClient {
	/**
	 * Setup a client to communicate with AD
	 */
	public static void setupClient(String krb5ConfPath) {
		// Set up the krb5.conf file
		Kerberos.setKrb5Conf(krb5ConfPath);
		
		// Create a configuration to be used when logging in to Kerberos for
		// authentication checks during LDAP calls
		LoginConfiguration.setLoginConfiguration();	
	}
	
	/**
	 * Get a Subject associated with the provided user credentials
	 * 
	 * @throws LoginException
	 */
	private static Subject getSubject(final String username, final String password) throws LoginException {
		// Need a login context to actually get a Subject
	    CallbackHandler callback = new CallbackHandler() {
	    	// Answers the name and password prompts of the login module; any other callback type
	    	// is left unanswered.
	    	public void handle(Callback[] callbacks) {
	    		for (Callback callback : callbacks) {
	    			if (callback instanceof NameCallback) {
	    				((NameCallback)callback).setName(username);
	    			} else if (callback instanceof PasswordCallback) {
	    				((PasswordCallback)callback).setPassword(password.toCharArray());
	    			}
	    		}
	    	}
	    };
	    
	    // The entry name must match an entry in the login configuration installed by setupClient,
	    // so setupClient has to run first.
	    LoginContext lc = new LoginContext(LoginConfiguration.USER, callback);
	    lc.login();
	    
	    // The Subject holds the Kerberos credentials obtained by login() and is what doAsUser runs
	    // the action under.
	    return lc.getSubject();
	}
	
	/**
	 * Perform an action as a user.
	 * @param username a user with rights to perform the action
	 * @param password the user's password
	 * @param action the action to perform
	 * @return the result of the performed action
	 * @throws ActiveDirectoryException if an error occurs performing the action
	 */
	public static <T> T doAsUser(String username, String password,
			PrivilegedExceptionAction<T> action) throws ActiveDirectoryException  {
		try {
			// A fresh login is done for every call; no Subject is cached between actions.
			return Subject.doAs(getSubject(username, password), action);     
		} catch (PrivilegedActionException e) {
			// Unwraps the action's own exception so callers see the real cause rather than the
			// privileged-action wrapper.
			throw new ActiveDirectoryException("An error occurred while trying to perform the action", e.getCause());
		} catch (LoginException e) {
			throw new ActiveDirectoryException("Login failure occurred", e);
		}
	}	   
}
