/*
 * Reads the interrupt descriptor table from target memory and sends it to the UI, or, when an
 * argument is given, passes a view-support flag to the Kernel. The first argument chooses the
 * path, and an empty one selects the read. The read uses the IDT base and limit registers, is
 * tried up to twice, and is sent as response 53 behind a leading processor-mode byte. Execution is
 * synchronized on the instance.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.kernel.RegisterSetX86;
import com.fennolio.debugger.uicomm.UICommunicator;

public class MICommandGetIdtDescriptors extends AbstractMICommand{
	byte [] tempData = null;
	byte [] m_pData = null;
	short blkSize = 0;
	String idtViewSupport="";
	public MICommandGetIdtDescriptors()
	{
		canExecWhileTargetRunning=true;
	}

	@Override
	public void execute()
	{
		synchronized(this){
				if(idtViewSupport.equalsIgnoreCase(""))
				{
					final RegisterSetX86 registerSet = RegisterSetX86.getInstance();
					if(!registerSet.isRegisterDataAvailable())
					{
						return;
					}
					boolean status = true;
					byte m_MaxAttempt = 2;
					// register indices of IDT base and IDT limit
					long base = registerSet.getVal(27);
					// Adding one turns the last valid offset into a byte count, e.g. 2047 becomes
					// 2048.
					long limit = registerSet.getVal(26)+1;
					if(limit==0)
					{
						System.out.println("~IDT descriptor list not available");
						return;
					}
					// The size is divided by 8 times the processor mode. With mode 2, 4096 bytes
					// give 256, which is kept, while 8192 give 512, so the read size becomes 256
					// bytes.
					if(limit/(8*Kernel.getInstance().getProcMode()) >256)
					{
						limit = 256;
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
						m_pData[0]=(byte) Kernel.getInstance().getProcMode();
						System.arraycopy(tempData, 0, m_pData, 1, tempData.length);
						UICommunicator.getInstance().sendDescriptorTableResponse(53, m_pData, m_pData.length);
					}
				}else{
					Kernel.getInstance().idtViewSupport(Boolean.parseBoolean(idtViewSupport));
				}
		}
	}

	@Override
	protected void parseArgs() {
		if(args.length!=0)
		idtViewSupport = args[0];
	}
}
