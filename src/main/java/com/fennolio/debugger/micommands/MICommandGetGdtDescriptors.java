/*
 * Reads the global descriptor table from target memory and sends it to the UI, or, when an
 * argument is given, passes a view-support flag to the Kernel instead. parseArgs keeps the first
 * argument, and an empty string selects the read. The read uses the table base and limit registers
 * and is tried up to twice. The bytes go out as response 52 with the processor mode in front. The
 * body is synchronized on the instance, so two executions never share the buffers at once.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.kernel.RegisterSetX86;
import com.fennolio.debugger.uicomm.UICommunicator;

public class MICommandGetGdtDescriptors extends AbstractMICommand{

	byte [] tempData = null;
	byte [] m_pData = null;
	short blkSize = 0;
	String gdtViewSupport="";
	public MICommandGetGdtDescriptors()
	{
		canExecWhileTargetRunning=true;
	}

	@Override
	public void execute()
	{

		synchronized(this){
				if(gdtViewSupport.equalsIgnoreCase(""))
				{
					final RegisterSetX86 registerSet = RegisterSetX86.getInstance();
					if(!registerSet.isRegisterDataAvailable())
					{
						// Base and limit can't be read without register data, so nothing is sent.
						return;
					}
					boolean status = true;
					byte m_MaxAttempt = 2;
					// register indices of GDT base and GDT limit
					long base = registerSet.getVal(25);
					// The limit register holds the last valid offset, so adding one gives the size
					// in bytes, e.g. a limit of 1023 reads 1024 bytes.
					long limit = registerSet.getVal(24)+1;
					if(limit==0)
					{
						System.out.println("~GDT descriptor list not available");
						return;
					}
					if(limit/8 >8192)
					{
						limit = 8192;
					}
					DbgCmdReadMemory rdmem = new DbgCmdReadMemory(base,(int)limit);
					int attempt = 0;
					// retry the read up to m_MaxAttempt times
					for(attempt=0;attempt<m_MaxAttempt;attempt++)
					{
						status = rdmem.execTarget();
						if(status){break;}
					}
					tempData =rdmem.getOutput();
					if(tempData!=null)
					{
						m_pData = new byte[tempData.length+1];
						// Byte 0 carries the processor mode, and the descriptor bytes start at
						// index 1.
						m_pData[0]=(byte) Kernel.getInstance().getProcMode();
						System.arraycopy(tempData, 0, m_pData, 1, tempData.length);
						UICommunicator.getInstance().sendDescriptorTableResponse(52, m_pData, m_pData.length);
					}
				}
				else{
					// Any argument other than a case-insensitive "true" parses as false.
					Kernel.getInstance().gdtViewSupport(Boolean.parseBoolean(gdtViewSupport));
				}
		}

	}
	@Override
	protected void parseArgs() {
		if(args.length!=0)
		gdtViewSupport = args[0];
	}

}
