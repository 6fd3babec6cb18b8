/*
 * Tells the MI client the target is running, then asks the symbolic source-info provider to
 * refresh its view, and takes no arguments.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.symbolicinfo.SourceInfoProviderMS;

public class MICommandForceRefreshUI extends AbstractMICommand
{

	public MICommandForceRefreshUI() {
		canExecWhileTargetRunning=false;
	}


	@Override
	public void execute() {
		System.out.println("*running,thread-id=\"all\"\n");

		SourceInfoProviderMS.getInstance().refreshView();
	}

	@Override
	protected void parseArgs() {

	}
}
