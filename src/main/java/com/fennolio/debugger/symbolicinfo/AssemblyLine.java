/*
 * One disassembled instruction in MASM syntax.
 */
package com.fennolio.debugger.symbolicinfo;

public class AssemblyLine {
	public String instruction;
}
