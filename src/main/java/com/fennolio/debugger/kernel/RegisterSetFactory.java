/*
 * Hands out the register set of the target's architecture, x86.
 */
package com.fennolio.debugger.kernel;

public class RegisterSetFactory {
	public static IRegisterSet getRegisterSet(){
		return RegisterSetX86.getInstance();
	}
}
