/*
 * Reads the local descriptor table in two stages and sends it to the UI, or, when an argument is
 * given, passes a view-support flag to the Kernel. The first stage reads the 8-byte GDT entry at
 * the LDT selector's offset and decodes a base and a limit from it. The second reads that range,
 * capped twice, and sends it as response 54 with a leading processor-mode byte. Each stage is
 * tried up to twice, and execution is synchronized on the instance.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.kernel.RegisterSetX86;
import com.fennolio.debugger.uicomm.UICommunicator;

public class MICommandGetLdtDescriptors extends AbstractMICommand {

	byte [] ldtData = null;
	byte [] m_pData = null;
	short blkSize = 0;
	String ldtViewSupport="";

	public MICommandGetLdtDescriptors()
	{
		canExecWhileTargetRunning=true;
	}

	@Override
	public void execute()
	{
			synchronized(this)
			{
					if(ldtViewSupport.equalsIgnoreCase(""))
					{
							RegisterSetX86 registerSet = RegisterSetX86.getInstance();
							if(!registerSet.isRegisterDataAvailable())
							{
								return;
							}
							boolean status = true;
							byte m_MaxAttempt = 2;
							// register indices of GDT base and LDT selector
							long GdtBase = registerSet.getVal(25);
							// The selector value is added to the GDT base directly as a byte
							// offset.
							long LDTSEL = registerSet.getVal(28);
							long Base = 0;
							long Limit = 0;
							//read 8 bytes from the(basevalue+ldt_sel loaded values)
							DbgCmdReadMemory rdmem = new DbgCmdReadMemory(GdtBase+LDTSEL,8);
							// A zero selector ends the command with a console message, and no
							// memory read runs.
							if(LDTSEL==0){
								System.out.println("~LDT SEL is zero, LDT descriptors not available");
								return;
							}
							int attempt = 0;
							// retry the read up to m_MaxAttempt times
							for(attempt=0;attempt<m_MaxAttempt;attempt++)
							{
									status = rdmem.execTarget();
									if(status){break;}
							}
							ldtData =rdmem.getOutput();
							if(ldtData==null){
								return;
							}
							// Masking with 0xFF or 0x0F stops Java's signed bytes from
							// sign-extending. Limit takes bits 16-19 from the low nibble of byte 6
							// and bits 0-15 from bytes 1 and 0, so bytes 0x7F, 0x00 and a byte 6
							// of 0x00 give 127, which is 128 after the increment.
							Limit = (((long) ldtData[6] & 0x0F) << 16 ) | (((long) ldtData[1] & 0xFF) << 8) | (long) ldtData[0] & 0xFF ;
							// Base is built from bytes 7, 4, 3 and 2, from high to low. For
							// example, byte 3 = 0x10 with the others zero gives 0x1000.
							Base = ((long)(ldtData[7] & 0xFF) << 24) | ((long)(ldtData[4] & 0xFF) << 16) | ((long)(ldtData[3] & 0XFF) << 8) | ((long)(ldtData[2] & 0XFF));
							Limit += 1;
							if(Limit/8 >8192){
								Limit = 8192;
							}
							// Both caps apply in turn. With mode 2 and a size of 8192, 8192/16 =
							// 512 exceeds 256, so 256 bytes are read.
							if(Limit/(8*Kernel.getInstance().getProcMode()) >256){
								Limit = 256;
							}
							for(attempt=0;attempt<m_MaxAttempt;attempt++)
							{
									// A new read command is built on every attempt, so each retry
									// starts fresh.
									rdmem = new DbgCmdReadMemory(Base,(int)Limit);
									status = rdmem.execTarget();
									if(status){break;}
							}
							ldtData =rdmem.getOutput();
							if(ldtData!=null)
							{
									m_pData = new byte[ldtData.length+1];
									m_pData[0]=(byte) Kernel.getInstance().getProcMode();
									System.arraycopy(ldtData, 0, m_pData, 1, ldtData.length);
									UICommunicator.getInstance().sendDescriptorTableResponse(54, m_pData, m_pData.length);
							}
					}
					else{
							Kernel.getInstance().ldtViewSupport(Boolean.parseBoolean(ldtViewSupport));
					}
			}

	}

	@Override
	protected void parseArgs() {
		if(args.length!=0)
		ldtViewSupport = args[0];
	}

}
