/*
 * Reads target memory for an MI memory command and prints the bytes as one hex string in a done
 * record. parseArgs takes the address, size and optional offset from the trailing arguments, and
 * execute reports ^error if parsing failed or no data came back.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.variablemanager.VariableManager;

public class MICommandMemoryRead extends AbstractMICommand {
	private byte[] data;
	private String outputStr="";
	private long addr=0;
	private int size=0;
	private int flag=0;
	public MICommandMemoryRead() {
		super();
		canExecWhileTargetRunning = false;
	}
	
	
	@Override
	public void execute() {
		// flag is set to 1 by parseArgs when the arguments could not be parsed.
		if(flag==0){
			data = VariableManager.getInstance().readMemory(addr, size);
			if(data!=null)
				showResult();
			else 
				System.out.println(getToken()+"^error");
		}
		else
			System.out.println(getToken()+"^error");
	}
	
	public void showResult()
	{
		// outputStr is a field appended to with +=, so each call adds to any earlier text.
		outputStr+=getToken();
		outputStr+="^done,memory=[{begin=\"0x";
		outputStr+=Long.toHexString(getAddress());
		outputStr+="\",offset=\"0x00000000\",end=\"0x";
		outputStr+=Long.toHexString(getAddress()+getSize());
		outputStr+="\",contents=\"";
		
		String strData="";
		try
		{
			for (int i = 0; i < size; i+=4) {
				// Bytes are printed two lowercase hex digits each, stopping at data.length if
				// fewer than size came back. For example, address 4096, size 2 and data
				// {0x0A,0xFF} print begin="0x1000", end="0x1002" and contents="0aff".
				for(int j=0; j<4 && (i+j) < data.length; ++j)
    		    {
    		    	byte value=data[i+j];
					int oneByte=0xff&value;
					if(oneByte<16)
						strData+="0";
					strData+=Integer.toHexString(oneByte);
    		    }			
    	    }
			outputStr+=strData;
			outputStr+="\"}]";
			System.out.println(outputStr);
			showPrompt();
		}catch(Exception e)
		{
			System.out.println(getToken()+"^error");
		}
	}		
	public long getAddress() {
		return addr;
	}

	public int getSize() {
		return size;
	}
	
	@Override
	protected void parseArgs() {
		int nArgs = args.length;

		// The address is parsed as decimal, not hex; with the optional "-o" in the fourth-from-last
		// slot, when there is one, the third-from-last value is added to it.
		String str_addr = args[nArgs-2];
		String str_size = args[nArgs-1];
		try
		{
			addr = Long.parseLong(str_addr, 10);
			size = Integer.parseInt(str_size);
			if(nArgs >= 4 && args[nArgs-4].equals("-o"))
			{
				String str_offset = args[nArgs-3];
				long offset=Long.parseLong(str_offset);
				addr+=offset;
			}
		}catch(Exception e)
		{
			// Any exception here sets the flag, such as a number format error.
			flag=1;
			System.out.println("Expression value exceeds maximum address 0xffffffffffffffff");
			FileLogger.getInstance().logerror("Expression value exceeds maximum address 0xffffffffffffffff");
		}
	}
}
