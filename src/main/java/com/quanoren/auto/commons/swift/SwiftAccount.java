/*
 * Holds the account handle a gateway works through. Each constructor fills one field, either the
 * JOSS Account or the untyped jclouds object, and leaves the other null.
 */
package com.quanoren.auto.commons.swift;

import org.javaswift.joss.model.Account;

public class SwiftAccount {

   Account jossAccount;

   Object jcloudsAccount;

   public SwiftAccount(Account jossAccount) {
      this.jossAccount = jossAccount;
   }

   public SwiftAccount(Object jcloudsAccount) {
      this.jcloudsAccount = jcloudsAccount;
   }

   public Account getJossAccount() {
      return this.jossAccount;
   }

   public Object getJcloudsAccount() {
      return null;
   }

}
