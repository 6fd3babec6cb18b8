/*
 * A firmware module the target reported at the module-halt special break.
 */
package com.fennolio.debugger.kernel;

public class Module {
	private final String nick;
	final long imageBase;
	final long entryPoint;

	public Module(String nick, long imageBase, long entryPoint){
		this.nick = nick;
		this.imageBase = imageBase;
		this.entryPoint = entryPoint;
	}

	public String getNick(){
		return nick;
	}
}
