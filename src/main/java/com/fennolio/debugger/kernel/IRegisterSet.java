/*
 * The register set of the stopped target, by the indices of RegisterSetX86.
 */
package com.fennolio.debugger.kernel;

public interface IRegisterSet {
	long getVal(int index);

	long getCurrentAddress();

	boolean checkLoadFvSpecialBreakpoint();

	void incrementCurrentAddress();

	void displayRegistersSet();
}
