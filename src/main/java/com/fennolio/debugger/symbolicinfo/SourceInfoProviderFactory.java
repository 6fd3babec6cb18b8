/*
 * Hands out the provider of source and disassembly information for the stopped target.
 */
package com.fennolio.debugger.symbolicinfo;

public class SourceInfoProviderFactory {
	public static SourceInfoProviderMS getProvider(){
		return SourceInfoProviderMS.getInstance();
	}
}
