/*
 * Names the commands that a caller waits on. A waiter adds a name to the list and waits on this
 * object; the command that completes removes the name with commandCompleteNotify and wakes it.
 */
package com.fennolio.debugger;

import java.util.ArrayList;
import java.util.List;

public class CommandSynchronizer {
	private static CommandSynchronizer instance=null;
	private final List<String> list = new ArrayList<String>();

	public static synchronized CommandSynchronizer getInstance(){
		if(instance == null){
			instance = new CommandSynchronizer();
		}
		return instance;
	}

	public synchronized List<String> getList(){
		return list;
	}

	public synchronized void commandCompleteNotify(String name){
		list.remove(name);
	}
}
