/*
 * Handles the MI break-enable command and reports to the UI when hardware breakpoints have run
 * out. While the enable runs, the manager's user-breakpoint flag is set. If the remaining hardware
 * register count was already zero or below and the breakpoint has type 100, the user is warned and
 * the UI receives a disable notification with the breakpoint's location. The flag is cleared after
 * ^done and the prompt, and then any BREAK_ENABLE waiter is woken.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.CommandSynchronizer;
import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.uicomm.UICommunicator;

public class MICommandBreakEnable extends AbstractMICommand{
	private int id;
	/**
	 * These are the command code and the I/O type codes placed in the '%'-separated disable
	 * notification payload.
	 */
	int CMD_BKPT_DISABLE_NOTIFY=33,typeioAccess=6,typeioRd=2,typeioWr=3;
	public MICommandBreakEnable(){
		canExecWhileTargetRunning=false;
	}
	
	@Override
	public void execute() { 
		
		BreakpointManager.getInstance().setUserbp(true);
		// The count is read before enableBp, so the check sees the count from before this enable.
		int remain = BreakpointManager.getInstance().getRemainingHwRegistryCount();
		AbstractBreakpoint bp = BreakpointManager.getInstance().enableBp(id);
		// When enableBp returns null, the breakpoint is looked up directly, and the warning is
		// given only if getBpFoundStatus reports it as not found.
		if( bp == null )
		{
			bp = BreakpointManager.getInstance().getBreakpointById(id);
			boolean found = bp != null && BreakpointManager.getInstance().getBpFoundStatus(bp.id, bp.hwbptype, bp.address);
			
			if( (bp!=null)&(!found) )
			{
				if(remain <= 0)
				{
					// 100 is the hardware breakpoint type
					if(bp.getType() == 100)
					{
						notifyDisableBpToUI(bp);//Disable HW BP
					}
				}
			}
		}
		else
		{
			if(remain <= 0)
			{
				if(bp.getType() == 100)
				{
					notifyDisableBpToUI(bp);//Disable HW BP
				}
			}
		}
		
		System.out.println(getToken()+"^done");
		
		showPrompt();
		BreakpointManager.getInstance().setUserbp(false);
		if(CommandSynchronizer.getInstance().getList().contains("BREAK_ENABLE"))
		{
			CommandSynchronizer sync = CommandSynchronizer.getInstance();
			synchronized (sync) {
				sync.commandCompleteNotify("BREAK_ENABLE");
				sync.notifyAll();
			}
			System.out.println("~Breakpoint Enable operation completed successfully\\n"); 
		}
	}

	@Override
	protected void parseArgs() {
		int nArgs = args.length;
		id = Integer.parseInt(args[nArgs-1]);
	}
	
	/**
	 * Source breakpoints send fileName%lineNum, with %address added only when the address is
	 * nonzero. Other breakpoints send Address%address%type: read and write flags together give 6,
	 * read only gives 2, write only gives 3, and neither gives hwbptype. For example, a read-only
	 * breakpoint at 4096 sends Address%4096%2.
	 */
	void notifyDisableBpToUI(AbstractBreakpoint bp)
	{
		Kernel.getInstance().dbgCoreShowMessageBox("Debugger Warning","Unable to Set HW breakpoint\n - No more Hardware Breakpoints Available","warning");
		FileLogger.getInstance().logmsg("Not enough debug registers available to complete this operation.");
		if(bp.fileName!=null)
		{
			if(bp.address!=0L)
			{
				UICommunicator.getInstance().SendBreakPointCommandNotify(CMD_BKPT_DISABLE_NOTIFY,(bp.fileName+"%"+bp.lineNum+"%"+bp.address).getBytes());
			}
			else
			{
				UICommunicator.getInstance().SendBreakPointCommandNotify(CMD_BKPT_DISABLE_NOTIFY,(bp.fileName+"%"+bp.lineNum).getBytes());
			}
		}
		else
		{
			if((!bp.ioRdOnly)&&(!bp.ioWrOnly))
			{
				UICommunicator.getInstance().SendBreakPointCommandNotify(CMD_BKPT_DISABLE_NOTIFY,("Address%"+bp.address+"%"+bp.hwbptype).getBytes());
			}
			else if((bp.ioRdOnly)&&(bp.ioWrOnly))
			{
				UICommunicator.getInstance().SendBreakPointCommandNotify(CMD_BKPT_DISABLE_NOTIFY,("Address%"+bp.address+"%"+typeioAccess).getBytes());
			}
			else if(bp.ioRdOnly)
			{
				UICommunicator.getInstance().SendBreakPointCommandNotify(CMD_BKPT_DISABLE_NOTIFY,("Address%"+bp.address+"%"+typeioRd).getBytes());
			}
			else if(bp.ioWrOnly)
			{
				UICommunicator.getInstance().SendBreakPointCommandNotify(CMD_BKPT_DISABLE_NOTIFY,("Address%"+bp.address+"%"+typeioWr).getBytes());
			}

		}

	}
		
}
