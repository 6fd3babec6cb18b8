/*
 * Base of the MI commands. The command table sets the token, the command line without its token
 * and the words after the command name, then calls parseArgs and, unless the target runs and the
 * command may not run then, execute. A command built with new and run directly has no token and
 * no arguments.
 */
package com.fennolio.debugger.micommands;

public abstract class AbstractMICommand {
	protected boolean canExecWhileTargetRunning=false;
	protected String[] args=new String[0];
	protected String fullCmd="";
	protected String token="";

	public String getToken(){
		return token;
	}

	public void showPrompt(){
		System.out.println("(gdb)");
	}

	public abstract void execute();

	protected abstract void parseArgs();
}
