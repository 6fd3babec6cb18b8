/*
 * Decides, at the module-halt special break, whether the reported module is one to halt in: the
 * halt.modules setting lists their names, and a listed module halts once.
 */
package com.fennolio.debugger.kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HaltModuleManager {
	public static final long HALT_TAG = 0x48414C54L;
	private static HaltModuleManager instance=null;

	public static synchronized HaltModuleManager getInstance(){
		if(instance == null){
			instance = new HaltModuleManager();
		}
		return instance;
	}

	/**
	 * True once the DXE core module has loaded.
	 */
	public boolean GetDxeSwitch(){
		return ModuleManager.getInstance().isDxeCoreLoaded();
	}

	public boolean isHaltDriverSpecialBP(){
		return RegisterSetX86.getInstance().isSpecialBreak(HALT_TAG);
	}

	private List<String> haltModules(){
		List<String> names = new ArrayList<String>(Arrays.asList(System.getProperty("halt.modules", "").split("\\s*,\\s*")));
		names.remove("");
		return names;
	}

	public boolean shouldHalt(){
		Module m = ModuleManager.getInstance().lastModule;
		return m != null && haltModules().contains(m.getNick());
	}

	/**
	 * Drops the last module from the halt list, so it halts only once.
	 */
	public void updateSettings(){
		Module m = ModuleManager.getInstance().lastModule;
		List<String> names = haltModules();
		if(m != null && names.remove(m.getNick()))
			System.setProperty("halt.modules", String.join(",", names));
	}
}
