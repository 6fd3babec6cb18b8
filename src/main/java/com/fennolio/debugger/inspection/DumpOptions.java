/*
 * An inspection dump attached to a breakpoint: SIZE bytes at ADDRESS, described as
 * "ID;ADDRESS;SIZE".
 */
package com.fennolio.debugger.inspection;

public class DumpOptions {
	private final int id;
	long address;
	int size;

	public DumpOptions(int id, long address, int size){
		this.id = id;
		this.address = address;
		this.size = size;
	}

	public int getId(){
		return id;
	}

	/**
	 * Takes the address and size of another description, keeping this one's id.
	 */
	public void update(DumpOptions other){
		address = other.address;
		size = other.size;
	}
}
