/*
 * Builds a dmidecode command that can ask for a single system string by keyword, then runs it on a
 * remote node and returns the raw output.
 */
package com.quanoren.auto.commons.os.commands;

import com.quanoren.auto.commons.cmd.AbstractCommands;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class DmiDecode extends AbstractCommands {
	
	private static final String CMD = "dmidecode";
	private static final String STR = " -s";
	private KeyWord keyword;
	
	public enum KeyWord{
		MANUFACTURER("system-manufacturer"),
		PRODUCTNAME("system-product-name");
		
		private String representation;

		private KeyWord(String rep){
			this.representation = rep;
		}
		
		public String getRepresentation() {
			return representation;
		}
		
	}
	
	public DmiDecode(DmiDecodeBuilder builder){
		this.keyword = builder.keyword;
	}
	
	public String constructCmd(){
		StringBuilder builder = new StringBuilder(CMD);
		
		// Without a keyword the bare command is returned; PRODUCTNAME gives "dmidecode -s
		// system-product-name".
		if (keyword != null){
			builder.append(STR).append(" ").append(keyword.getRepresentation());
		}
		
		return builder.toString();
	}

	/**
	 * Uses the two-argument remote call, so no error flag is passed, unlike in Grep and Ls.
	 */
	public String run(String node) throws InterruptedException, IOException, TimeoutException {
		return runRemoteCommand(node, constructCmd());
	}
	
	public static class DmiDecodeBuilder{
		
		private KeyWord keyword;
		
		public DmiDecodeBuilder keyword(KeyWord word){
			this.keyword = word;
			return this;
		}
		
		public DmiDecode build(){
			return new DmiDecode(this);
		}
		
	}
	

}
