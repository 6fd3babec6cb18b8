/*
 * Handles a breakpoint packet from the target and decides whether the debugger resumes the target
 * or stops and reports the stop. handleEvent is the single entry point. It acknowledges the
 * packet, clears the per-stop caches, asks StepOverManager for a verdict, and reloads the general
 * registers. It then checks a fixed series of special stops in order: PEI and DXE core entry,
 * performance breaks, halt-module breaks and load-FV breaks, and each of these resumes or returns
 * early. Only then does it tell hardware and software breakpoints apart and run the inspection and
 * condition checks. A stop that survives all of this refreshes registers and descriptor tables and
 * notifies the UI and the GDB/MI console.
 */
package com.fennolio.debugger.targeteventhandlers;

import com.fennolio.debugger.CommandSynchronizer;
import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.breakpoints.AbstractBreakpoint;
import com.fennolio.debugger.breakpoints.BreakpointConditionInspector;
import com.fennolio.debugger.breakpoints.BreakpointManager;
import com.fennolio.debugger.breakpoints.ConditionOptions;
import com.fennolio.debugger.dbgcommands.DbgCmdGetTargetState;
import com.fennolio.debugger.dbgcommands.DbgCmdProceed;
import com.fennolio.debugger.dbgcommands.DbgCmdReadCtrlRegs;
import com.fennolio.debugger.dbgcommands.DbgCmdReadDescRegs;
import com.fennolio.debugger.dbgcommands.DbgCmdReadGPRegs;
import com.fennolio.debugger.dbgcommands.DbgCmdReadMemory;
import com.fennolio.debugger.incomingpackets.BreakpointPacket;
import com.fennolio.debugger.inspection.DbgInspect;
import com.fennolio.debugger.inspection.DumpOptions;
import com.fennolio.debugger.kernel.CheckpointManager;
import com.fennolio.debugger.kernel.HaltModuleManager;
import com.fennolio.debugger.kernel.IRegisterSet;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.kernel.LoadFVModuleManager;
import com.fennolio.debugger.kernel.Module;
import com.fennolio.debugger.kernel.ModuleManager;
import com.fennolio.debugger.kernel.PerfMeasurementManager;
import com.fennolio.debugger.kernel.RegisterSetFactory;
import com.fennolio.debugger.kernel.RegisterSetX86;
import com.fennolio.debugger.kernel.StackManager;
import com.fennolio.debugger.kernel.StepOverManager;
import com.fennolio.debugger.memorymanager.MemoryManager;
import com.fennolio.debugger.micommands.MICommandGetGdtDescriptors;
import com.fennolio.debugger.micommands.MICommandGetIdtDescriptors;
import com.fennolio.debugger.micommands.MICommandGetLdtDescriptors;
import com.fennolio.debugger.micommands.MICommandReadPerfM;
import com.fennolio.debugger.symbolicinfo.AssemblyLine;
import com.fennolio.debugger.symbolicinfo.SourceInfoProviderFactory;
import com.fennolio.debugger.symbolicinfo.SourceInfoProviderMS;
import com.fennolio.debugger.transporter.Transport;
import com.fennolio.debugger.uicomm.UICommunicator;
import com.fennolio.debugger.variablemanager.VariableManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BreakpointHandler extends AbstractTargetEventHandler {

	/**
	 * Incoming packet whose number is acknowledged and whose processor mode is copied into the
	 * kernel.
	 */
	private BreakpointPacket pkt;

	private Kernel core;

	private Transport tx;

	/**
	 * Processor mode read from the packet at construction and pushed to the kernel once the break
	 * is treated as a real stop.
	 */
	private int addr_mode;

	/**
	 * Written by updateTargetPhase and by the control and descriptor register reads in the final
	 * stop block; it is a field, separate from the local of the same name used for the general
	 * register read.
	 */
	boolean status = false;

	LoadFVModuleManager  loadFvModuleManager = LoadFVModuleManager.getInstance();
	UICommunicator uic;
    /**
     * Command code passed to SendBreakPointNotify when a stop is reported to the UI.
     */
    int CMD_HANDLE_BREAKPOINT = 19;
    int CMD_BREAKPOINT_HIT_COUNT = 36;

	/**
	 * Results of validateHitType, compared against the I/O read-only and write-only flags of a
	 * hardware breakpoint.
	 */
	static int TYPE_IN_HIT = 2;
	static int TYPE_OUT_HIT = 3;
	
	public BreakpointHandler(BreakpointPacket _pkt) {
		this.pkt = _pkt;
		this.tx = Transport.getInstance();
		this.addr_mode = pkt.getProcMode();

		this.uic = UICommunicator.getInstance();

		this.core = Kernel.getInstance();

	}

	public synchronized boolean handleEvent() {

		// Records the packet number on the transport before acknowledging it, so later commands in
		// this handler follow the current packet.
		tx.setPacketNum(pkt.getPacketNum());
		tx.handleDataPkt(pkt.getPacketNum());

		// The target has stopped, so any general register values cached from the previous stop
		// must be read again.
		core.setGPRegsCached(false);

		int suc = 0;
		boolean normalbp = false ;
		boolean haltDirectly = false;

		String resultString = "";
        
		// Memory, variable and stack views belong to the previous stop and are dropped before
		// anything reads them again.
		MemoryManager.getInstance().clear();
		VariableManager.getInstance().Clear();		
		StackManager.getInstance().ClearStack();

		try {
			// If the step-over manager throws, the result stays "", which falls into the ordinary
			// breakpoint branch below.
			resultString = StepOverManager.handleStepOverBreakpointPKT(pkt);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// A "continue" verdict consumes the packet with no register reads and no UI output; "halt"
		// marks the stop as one the inspection and condition checks may not resume.
		if("continue".equals(resultString)){
			suc = 0;
			normalbp = false;
			haltDirectly = false;
			return true;
		}else if("halt".equals(resultString)){
			suc = 1;
			normalbp = true;
			haltDirectly = true;
		}else{
			suc = 1;
			normalbp = true;
			haltDirectly = false;
		}

		// Always true here, because the only branch that sets it false has already returned.
		if (normalbp) {
		    core.setExecutionState(1);
			core.setAddressMode(addr_mode);
			core.setTargetBreakFlag(false);
			core.setBreakhandledType("clear");

		if (core.isPeiHandShakeRecieved() && !core.isTargetInfoRecieved()) {
				 System.err.println("TargetInfo not recieved...\\nCheck if the target port is enabled to recieve Communication...");
		}

            FileLogger.getInstance().logAlways("[DebuggerCore]: Handling break point event 6789!");
            if (core.is_Verbose_Output()) {
                System.out.println("~ >> >> Breakpoint Happened!!\\n");
            }
		 // With the load-FV manager at status 2, the packet is consumed here, before any register
		 // read, and the target is not resumed by this handler.
		 if (loadFvModuleManager.getLoadFvManagerStatus()==2) { 
             return true;
		  }
          FileLogger.getInstance().logmsg ("[DebuggerCore]: About to synch registry !");		
		// A local variable, distinct from the status field. On failure the read is retried exactly
		// once after 400 ms; an interrupt during the sleep restores the thread's interrupt flag
		// and still retries. A second failure makes handleEvent return false without reporting a
		// stop.
		boolean status = updateGPRegisters();

		if (!status) {

			try {                  
				Thread.sleep(400);
			} catch (InterruptedException ex) {
				FileLogger.getInstance().logerror(ex.getMessage());
				Thread.currentThread().interrupt();
			}             
			status = updateGPRegisters();
			if (!status) {
				FileLogger.getInstance().logerror("Registry Synchronization failed \\n");
				if (core.is_Verbose_Output())
					System.out.println("~GP Registry Sync failed,so...Go\\n\\n");                    
				this.breakTheTarget();
				return false;
			}              
		}       
		try {
			// Breakpoints are hidden and temporary ones deleted before memory is read. A failure
			// is only logged, and handling goes on.
			BreakpointManager.getInstance().hideAllAndDeleteTemp();
		} catch (Exception e) {
			FileLogger.getInstance().logerror("Breakpoint Handler exception "+e.getMessage());
		}
		long cur_add = RegisterSetX86.getInstance().getCurrentAddress();
		// A stop at the recorded module entry consumes that one-shot breakpoint. The entry address
		// is reset to 0 so a later stop at the same address is not treated as a module entry
		// again.
		if(cur_add ==  ModuleManager.getInstance().getmoduleEntryAddress()){
			if(ModuleManager.getInstance().getmoduleEntrybpId()!=-1)
				BreakpointManager.getInstance().deleteBreakpoint(ModuleManager.getInstance().getmoduleEntrybpId());
			ModuleManager.getInstance().setmoduleEntryAddress(0);
		}

		/** *** READ 256 BYTES OF MEMORY at the current address *** */
		updateCurrentMemory();                    

		/* get the core PEI driver address the first time break is hit */
		 
		if (!core.isPeiCoreBpSaved() && core.isPeiHandShakeRecieved()) {
			// The first stop after the PEI handshake fixes the PEI core address. Later stops at
			// that address are compared against it, and both paths resume when the PEI break is
			// disabled and no dynamic halt is pending.
			core.setPeiCoreAddress(RegisterSetX86.getInstance().getCurrentAddress());
			core.setPeiCoreBpSaved(true);
            core.setBreakhandledType("Initial PEI Breakpoint");
			if (!core.isPeiBpEnabled() && !Kernel.getInstance().isDynamicHaltFlag()) {
		    	go();
				return true;
			}
		} else if (!core.isPeiBpEnabled() && RegisterSetX86.getInstance().getCurrentAddress() == core.getPeiCoreAddress() && !Kernel.getInstance().isDynamicHaltFlag()) {
			go();
			return true;
		}
		
		// Only labels the stop; whether to resume was decided above.
		if (RegisterSetX86.getInstance().getCurrentAddress() == core.getPeiCoreAddress()) {
            core.setBreakhandledType("Initial PEI Breakpoint");               
        }

        HaltModuleManager hmm = HaltModuleManager.getInstance();                       
		boolean dxeSwitch = hmm.GetDxeSwitch();
		if (dxeSwitch) {
           // Phase 3 is set on every stop while the DXE switch is on, not only the first.
           core.setTgtPhase(3);
		}
		// The DXE core address is captured once, on the first stop after the switch turns on,
		// mirroring the PEI capture above.
		if (!core.isDxeCoreBpSaved() && dxeSwitch) {
			core.setDxeCoreAddress(RegisterSetX86.getInstance().getCurrentAddress());
			core.setDxeCoreBpSaved(true);
            core.setBreakhandledType("Initial DXE Breakpoint");
		}
		
		if (!core.isDxeBpEnabled() && core.isDxeCoreBpSaved() && RegisterSetX86.getInstance().getCurrentAddress() == core.getDxeCoreAddress() && !Kernel.getInstance().isDynamicHaltFlag()) {
			// continue if the DXE break is disabled
				go();
				return true;
		}
       
		PerfMeasurementManager pm = PerfMeasurementManager.getInstance(); 
        boolean isPMAtSpecialBP = false;
               
       	// A performance special break always resumes. Performance data is read first only when the
       	// performance window flag is set.
       	if (pm.isPMAtSpecialBP()) {
    		isPMAtSpecialBP = true;
            if (pm.getPerfWindowFlag()) {
           	   		new MICommandReadPerfM().execute();
            }            	   		
        }
                       
     	if (isPMAtSpecialBP) {
            if (core.is_Verbose_Output()) {
                    System.out.println("~ >> >> Special break for Performance so...GO\\n\\n");
            }
            go();
            return true;
        }
                    
		Module m = ModuleManager.getInstance().getLastLoadedModule();

		boolean isAtHaltSpecial = hmm.isHaltDriverSpecialBP();                    
		if (isAtHaltSpecial) {                        
			// shouldHalt is read before updateSettings runs. The module runs to its entry when the
			// halt request applies outside the DXE switch, or when a dynamic halt is pending. If
			// running to the entry fails, the target is resumed instead, and the dynamic flag is
			// cleared only on success.
			boolean should_halt = hmm.shouldHalt();
			hmm.updateSettings();    
			if ((should_halt && !dxeSwitch)||(Kernel.getInstance().isDynamicHaltFlag())) {                    
				System.out.println("~DebuggerCore: Halt Module set at : " + m.getNick() + " [OK]\\n");   
				boolean success = ModuleManager.getInstance().runtoLatestModuleEntry();
				if (!success) go();                        	     		
				if(success && Kernel.getInstance().isDynamicHaltFlag())
					Kernel.getInstance().setDynamicHaltFlag(false);
			}
			else {
				FileLogger.getInstance().logmsg("[debug] Proceeding ... "+should_halt+" "+dxeSwitch);
		     	go();
			}

            if (core.is_Verbose_Output())
                    System.out.println("~ >> >> Special Break for Module " + m.getNick() + " is set, so...GO\\n\\n");
            return true;
        }                    
        
            // Phase 0 moves to 1 on the first stop that gets past the special-break checks; other
            // phases are left unchanged.
            if(Kernel.getInstance().getPhase()==0)
			Kernel.getInstance().setPhase(1);
              boolean isLoadFvSpecialBreakpoint = RegisterSetFactory.getRegisterSet().checkLoadFvSpecialBreakpoint();
             if (isLoadFvSpecialBreakpoint)
             {
            	 if (core.is_Verbose_Output())
                     System.out.println("~ >> >> LOADFV BP Recieved\\n\\n\\n");
            	 core.setTgtPhase(1);
                 core.setTgtInfo(1);
                 // Outside FV mode, the current address is stepped past the special break and the
                 // target proceeds directly, without the running record that go() prints. In FV
                 // mode, FV mode is switched off and the load-FV processing runs instead, with no
                 // proceed here.
                 if (! loadFvModuleManager.isFvMode()){
                	 RegisterSetFactory.getRegisterSet().incrementCurrentAddress();
                	 new DbgCmdProceed().execTarget();
                 }
                 else{
                       loadFvModuleManager.setFvMode(false);
                       loadFvModuleManager.setReceivedSplBreak(true);
                       FileLogger.getInstance().logAlways("[breakpoint] Received special break point for load fv 1234 ");
                       if(m!=null)
                    	   FileLogger.getInstance().logAlways("[breakpoint] Last loaded module is "+m.getNick());
                       loadFvModuleManager.processLoadFV();
                       FileLogger.getInstance().logAlways("[breakpoint] Received special break point for load fv 5678 ");
                 }
                 return true;
             }
             
             
             // Runs on every stop that reaches this point, before the hardware and software
             // breakpoint scans, so the UI gets the checkpoint value of this stop.
             UpdateCheckpoint();
            
             /** *** Underlying breakpoint **** */
            List<AbstractBreakpoint> bp_list = BreakpointManager.getInstance().getBreakpointList();
            Iterator<AbstractBreakpoint> it = bp_list.iterator();

            while (it.hasNext()) {
                AbstractBreakpoint temp = it.next();
                // Picks the first listed breakpoint that matches an armed debug address register
                // with its status bit set. Only the stop label changes here; the list is not
                // modified.
                if (!isHardwareBkPt(temp.address)) {
                    continue;
                }
                if(temp.fileName != null)
                    core.setBreakhandledType("Hardware Breakpoint at "+temp.fileName+":"+temp.lineNum);
                else{
                    // A hwbptype outside 1 to 4 leaves the type text empty, giving a label such as
                    // "Hardware Breakpoint of type: :401000".
                    String bp_type = "";
                    if(temp.hwbptype == 1) bp_type = "DATA WRITE";
                    if(temp.hwbptype == 2) bp_type = "IO READ ONLY";
                    if(temp.hwbptype == 3) bp_type = "IO WRITE ONLY";
                    if(temp.hwbptype == 4) bp_type = "DATA READ AND WRITE-NO EXCE";
                    
                    core.setBreakhandledType("Hardware Breakpoint of type: "+bp_type+":" +Long.toHexString(temp.address));
                }
                break;
            }
            
            boolean handled = handleInspectionAndCondition();
            // The target resumes only when the checks say so and the step-over manager did not ask
            // for a halt and no dynamic halt is pending. A step-over that restarts takes the place
            // of go(), so the target is not told to proceed twice.
            if (handled && !haltDirectly && !Kernel.getInstance().isDynamicHaltFlag()) {
            	boolean restartStepOverSuccess = false;
            	try {
					restartStepOverSuccess = StepOverManager.restartStepOver();
				} catch (Exception e) {
					e.printStackTrace();
				}
            	if(!restartStepOverSuccess)
            		go();
            	return true;
            }

            /** *** Software breakpoint **** */       
            CheckpointManager.getInstance().clear();
            bp_list = BreakpointManager.getInstance().getBreakpointList();
            it = bp_list.iterator();

            while (it.hasNext()) {
                    AbstractBreakpoint temp = it.next();
                    // A software stop must match both the current address and breakpoint type 200.
                    // Only the first match labels the stop.
                    if ((temp.address != RegisterSetX86.getInstance().getCurrentAddress()) || temp.getType() != 200)
                            continue;
                    if (temp.fileName != null)
                            core.setBreakhandledType("Software Breakpoint at "+temp.fileName+":"+temp.lineNum);
                    else
                            core.setBreakhandledType("Software Breakpoint at address "+Long.toHexString(temp.address));
                    break;
            }

            // The source provider has the final say on whether the stop is reported: any value
            // other than 1 skips the whole reporting block below.
            suc = SourceInfoProviderFactory.getProvider().handleBreakpoint();

		}

		if (suc == 1) {
			// Cleared again because the provider's breakpoint handling above may have used the
			// stack.
			StackManager.getInstance().ClearStack();
			
			updateTargetPhase();
			core.updateGPRegisters();

			this.status = false;
			// The field is reset before each read. A failed control or descriptor register read is
			// logged, and reporting still continues.
			this.status = this.updateCtrlRegisters();
			if (!status) {
				FileLogger.getInstance().logerror("Ctrl Registry Synchronization failed \\n");
				this.breakTheTarget();
			}

			this.status = false;
			this.status = this.updateDescRegisters();
			if (!status) {
				FileLogger.getInstance().logerror("Desc Registry Synchronization failed \\n");
				this.breakTheTarget();
			}

            /** ** SEND REQUEST TO READ GDT, IDT & LDT if required**** */
            if(Kernel.getInstance().isGdtViewSupportEnabled()){            	
        		if (Kernel.getInstance().is_Verbose_Output())
        	            System.out.println("~ << << READ GDT DESCRIPTORS REQ SENT!!\\n");                   
                   new MICommandGetGdtDescriptors().execute();
            }
            
            if(Kernel.getInstance().isIdtViewSupportEnabled()){            	
        		if (Kernel.getInstance().is_Verbose_Output())
        	            System.out.println("~ << << READ IDT DESCRIPTORS REQ SENT!!\\n");                   
                   new MICommandGetIdtDescriptors().execute();
            }
            
            if(Kernel.getInstance().isLdtViewSupportEnabled()){            	
        		if (Kernel.getInstance().is_Verbose_Output())
        	            System.out.println("~ << << READ LDT DESCRIPTORS REQ SENT!!\\n");                   
                   new MICommandGetLdtDescriptors().execute();
            }

            RegisterSetFactory.getRegisterSet().displayRegistersSet();
			SourceInfoProviderFactory.getProvider().displayCurrentLineASM();   

			displayOperTime();

	   	// A pending dynamic halt is satisfied by this reported stop, so the flag is cleared before
	   	// the UI is notified.
	   	if(Kernel.getInstance().isDynamicHaltFlag())
			Kernel.getInstance().setDynamicHaltFlag(false);
		
            // Sends the checkpoint value stored in the kernel, which keeps the last valid one,
            // rather than the raw value read on this stop.
            uic.sendCheckPointResponse(8,core.getChkpnt_data(), 1, 1, core.getTgtPhase(), core.getTgtInfo());

            uic.SendBreakPointNotify(this.CMD_HANDLE_BREAKPOINT,true);  

            if (core.is_Verbose_Output())
                System.out.println("~ >> >> Breakpoint Handled!!\\n\\n");
		
 		System.out.println(SourceInfoProviderFactory.getProvider().getAsync_msg());

         System.out.println("(gdb)"); 
         // In scripting mode, a waiter registered on "TargetResponse" is marked complete and woken
         // while holding the synchronizer's monitor, as notifyAll requires.
         if(Kernel.getInstance().getScriptingmode() && CommandSynchronizer.getInstance().getList().contains("TargetResponse")){
	     CommandSynchronizer sync = CommandSynchronizer.getInstance();
	      synchronized (sync) {
			 sync.commandCompleteNotify("TargetResponse");	
			 sync.notifyAll();	
		}
	    }
	 
		}

		return true;
	}

	/**
	 * Returns true when the target should resume and false when it should stop. Worked case: a
	 * breakpoint with conditions A true and B false stops the loop at B with status false, so the
	 * method returns true and the target resumes. With both conditions true it returns false and
	 * the stop is reported. A pending dynamic halt turns a resume into a stop and clears the flag.
	 */
	public boolean handleInspectionAndCondition(){
	                     
            AbstractBreakpoint breakpoint = BreakpointManager.getInstance().getBreakpointHandleObj();
            // With no breakpoint object, the method returns false and the stop stands.
            if(breakpoint != null){
            	
                    int hitTypeHappened = -1;
                    if(breakpoint.hwbptype > 0){
                            if((hitTypeHappened = validateHitType()) > 0){
                                    boolean hwBpHit = false;
                                    // An I/O breakpoint counts as hit only when it is enabled and
                                    // its read-only or write-only flag matches the last
                                    // instruction's IN or OUT.
                                    if(breakpoint.isEnabled && breakpoint.ioRdOnly && hitTypeHappened == TYPE_IN_HIT)
                                            hwBpHit = true;
                                    else if(breakpoint.isEnabled && breakpoint.ioWrOnly && hitTypeHappened == TYPE_OUT_HIT)
                                            hwBpHit = true;
                                    if(!hwBpHit){
                                            // A miss on the checkpoint breakpoint at address 128
                                            // resumes unless a checkpoint halt applies. If
                                            // checkpoint halting is disabled, control falls
                                            // through to hit counting. Any other miss resumes
                                            // unless the stop is at the DXE core address.
                                            if(breakpoint.address == 128 && (breakpoint.ckptBP == true)){                 
                                                if(CheckpointManager.getInstance().chkPtHaltEnabled){
                                                    if(!CheckpointManager.getInstance().checkForChkPtHalt()){
                                                        if(Kernel.getInstance().isDynamicHaltFlag()){
                                                            Kernel.getInstance().setDynamicHaltFlag(false);
                                                            return false;
                                                        }
                                                        CheckpointManager.getInstance().clear();
                                                        return true;
                                                    }
                                                    else{
                                                        return false;
                                                    }
                                                }
                                            }else if(RegisterSetX86.getInstance().getCurrentAddress()!=core.getDxeCoreAddress()){
                                                return true;
                                            }
                                    }
                            } 
                    }
                    
                    ArrayList<ConditionOptions> conditionOptionsList = null;
                    ArrayList<DumpOptions> dumpOptionsList = null;

                    boolean status = true;
                    
                    
                    // The hit count rises before inspections run, so inspections see the count
                    // that includes this hit.
                    breakpoint.incrementBreakpointHitCount();
                    dumpOptionsList = breakpoint.getListOfdumpOptions();
                    conditionOptionsList = breakpoint.getListOfConditionOptions();

                    // process Inspection Points
                    if(!dumpOptionsList.isEmpty()){
                            FileLogger.getInstance().logmsg("Breakpoint with Inspection Options found");

                            Iterator<DumpOptions> iterator = dumpOptionsList.iterator();
                            while (iterator.hasNext()) {
                                    DbgInspect dbgInspector = DbgInspect.getInstance(iterator.next(), breakpoint);
                                    dbgInspector.run();
                            }
                    }

                    // An inspection-only point resumes after its dumps run, but stops while
                    // stepping in, over or out, because the step must end here.
                    if(breakpoint.isItOnlyInspectionPoint){
                    	FileLogger.getInstance().logmsg("Inspection point found");
                    	if(!core.isSteppingOut() && !core.isStepping() && !core.isSteppingOver()){
                    		if(Kernel.getInstance().isDynamicHaltFlag()){
           					Kernel.getInstance().setDynamicHaltFlag(false);
           					return false;
           				    }
                    		else 
                    			return true; 
                    	} else { return false;}
                    }

                    if(!conditionOptionsList.isEmpty()){
                            // Conditions never resume a stop at the DXE core address, and they are
                            // not checked while stepping.
                            if(RegisterSetX86.getInstance().getCurrentAddress()==core.getDxeCoreAddress()){
                                    return false;
                            }
                            if(!core.isSteppingOut() && !core.isStepping() && !core.isSteppingOver()){
                                    Iterator<ConditionOptions> iterator = conditionOptionsList.iterator();
                                    while (iterator.hasNext()) {
                                            BreakpointConditionInspector conditionInspector = BreakpointConditionInspector.getInstance(iterator.next(), breakpoint);
                                            if(!(status = conditionInspector.run())){
                                                            break;
                                            }
                                    }
                                    if(Kernel.getInstance().isDynamicHaltFlag()){										
						Kernel.getInstance().setDynamicHaltFlag(false);
						return false; 
					}
                                    return !status;
                            } else {
                                    return false;
                            }
                    }
            }
            return false;

    }  

	 /**
	  * Returns TYPE_IN_HIT or TYPE_OUT_HIT from the mnemonic of the instruction just executed. Any
	  * other mnemonic, or none when nothing disassembled, gives -1, which the caller treats as no
	  * I/O hit.
	  */
	 public int validateHitType(){
         String lastInstruction = getLastInstruction();
         int returnCode = -1;
         if("IN".equalsIgnoreCase(lastInstruction))
        	 returnCode = TYPE_IN_HIT;
         else if ("OUT".equalsIgnoreCase(lastInstruction))
        	 returnCode = TYPE_OUT_HIT;
         return returnCode;
 }
	public boolean isHardwareBkPt(long address) {
		IRegisterSet regProvider = RegisterSetFactory.getRegisterSet();
		// The address registers dr0 to dr3 are tied to status bits 0 to 3 in dr6. For example, dr2
		// equal to the address with dr6 = 0x4 reports a hardware stop, while the same dr2 with dr6
		// = 0x1 does not.
		long dr6 = regProvider.getVal(22);
		long dr0 = regProvider.getVal(16);
		long dr1 = regProvider.getVal(17);
		long dr2 = regProvider.getVal(18);
		long dr3 = regProvider.getVal(19);

		if (dr0 == address && (dr6 & 0x00000001) != 0)
			return true;
		if (dr1 == address && (dr6 & 0x00000002) != 0)
			return true;
		if (dr2 == address && (dr6 & 0x00000004) != 0)
			return true;
		if (dr3 == address && (dr6 & 0x00000008) != 0)
			return true;

		return false;
	}
	private String getLastInstruction(){
		// Disassembles the 20 bytes ending at the current address and keeps the last decoded
		// instruction, taken to be the one that just ran. Only the mnemonic, the text before the
		// first space, is returned, and null when nothing decodes.
		int _len = 20;
		long cur_addr = RegisterSetFactory.getRegisterSet().getCurrentAddress();
		int instr_count;
		byte _curdata[];
		
		DbgCmdReadMemory mem = new DbgCmdReadMemory(cur_addr - _len, _len);
		mem.execTarget();
		_curdata = mem.getOutput();
		instr_count = SourceInfoProviderMS.getInstance().disassemble(cur_addr - _len,_len,  _curdata, _len);
                if(instr_count > 0){				
			AssemblyLine asm = new AssemblyLine ();
                        asm.instruction = SourceInfoProviderMS.getInstance().getAsmInstruction(instr_count-1);
			int index = asm.instruction.indexOf(" ");
			// instructions without operands have no space after the mnemonic
			if(index < 0)
				return asm.instruction;
			return asm.instruction.substring(0, index);
                }
		return null;
	}

	private void updateTargetPhase() {
		DbgCmdGetTargetState tgtState = new DbgCmdGetTargetState();
		status = tgtState.execTarget();
		if(status) {
			byte data[] = tgtState.getOutput();
			// The first output byte is a signed byte, so values above 0x7F become negative
			// phases.
			int tgtPhase = data[0];
			core.setTgtPhase(tgtPhase);
		}

	}

	private void updateCurrentMemory() {
		int _size;
		byte _curdata[];
		long cur_addr = RegisterSetFactory.getRegisterSet().getCurrentAddress();

		/** ~ >> >> REQ SENT: readMem **** */
		if (Kernel.getInstance().is_Verbose_Output())
			System.out.println("~ >> >> Read 256 bytes for Cur Addr: 0x"+ Long.toHexString(cur_addr) + " and save it!!\\n");
		// Stored with the length of the array actually returned rather than the requested 256,
		// alongside the address it was read from.
		DbgCmdReadMemory mem = new DbgCmdReadMemory(cur_addr, 256);
		mem.execTarget();
		_curdata = mem.getOutput();

		// Process returned data and save it as the current memory
		_size = _curdata.length;
		Kernel.getInstance().setCurdata(_curdata, _size, cur_addr);		
	}
    
	/** ~ << << REQ SENT: readGP **** */
    	private boolean updateGPRegisters() {
      	 
    		return new DbgCmdReadGPRegs().execTarget();
    	}
    
 
    /** ~ << << REQ SENT: readCtrl **** */
    private boolean updateCtrlRegisters() {
		return new DbgCmdReadCtrlRegs().execTarget();

    }

    /** ~ << << REQ SENT: readDesc **** */
    private boolean updateDescRegisters() {
      	 
		return new DbgCmdReadDescRegs().execTarget();

    }
        
    /**
     * 0xFF means no checkpoint was found, so the stored value is kept. The raw value, including
     * 0xFF, is still sent to the UI.
     */
    private void UpdateCheckpoint() {
    	 byte checkPointValue = getCheckPointValueByAL();
    	 if((checkPointValue & 0xff) != 0xff)
    		 core.setChkpnt_data(checkPointValue);         
         uic.sendCheckPointResponse(8, checkPointValue,1,3,core.getTgtPhase(),core.getTgtInfo());
    }
	
	/**
	 * Reads the three bytes just before the address held in register value 0. If the last byte is
	 * 0xEE or 0xEF, the checkpoint is taken when the low byte of register value 4 is 0x80. If the
	 * last byte is 0x80, the byte before it must be 0xE6 or 0xE7. Example: bytes xx E6 80 with
	 * register value 1 equal to 0x1234 give checkpoint 0x34. A failed read or a short result
	 * returns 0xFF.
	 */
	public byte getCheckPointValueByAL(){
		// Reset check point value.
		byte checkPointValue = (byte)0xff;
		
		long address = RegisterSetX86.getInstance().getVal(0);
		
		DbgCmdReadMemory readMem = new DbgCmdReadMemory(address - 3, 3);
		boolean success = readMem.execTarget();
		
		byte data[] = null;
		
		// Read 3bytes from memory and look for an OUT to port 0x80
		if(success){
			data = readMem.getOutput();
			if(data.length == 3){
				if (((data[2] & 0xff) == 0x80) || ((data[2] & 0xff) == 0xee) || ((data[2] & 0xff) == 0xef)){
					if((((data[2] & 0xff) == 0xee) || ((data[2] & 0xff) == 0xef))){
					  int dx = (int)RegisterSetX86.getInstance().getVal(4);
					  if((dx & 0xff) == 0x80) {
						  checkPointValue = (byte) (RegisterSetX86.getInstance().getVal(1) & 0x00000000000000FF);
					  }
					}else if((((data[2] & 0xff) == 0x80) && (((data[1] &0xff) == 0xE7) || ((data[1] &0xff) == 0xE6)))){
							checkPointValue = (byte) (RegisterSetX86.getInstance().getVal(1) & 0x00000000000000FF);
					}
				}
			}
		}
		return checkPointValue;
	}

    private void breakTheTarget() {
    }
    
    /**
     * The operation time is divided as nanoseconds. For example, 2,500,000,000 gives 2500 ms,
     * which is above 1000, so it prints 2.5 Seconds, while 800,000 prints 0.8 mSec.
     */
    private void displayOperTime() {
        Kernel.getInstance().setOperEndTime();
        long operationTime = Kernel.getInstance().getOperTime();
        double millsec = operationTime / 1E06;
        double seconds = operationTime / 1E09;
        if(millsec > 1000){
            System.out.println("~Last Operation: " + Kernel.getInstance().getOperType() + "-->\\tDuration - " + Double.toString(seconds) + " Seconds\\n");
        } else{
            System.out.println("~Last Operation: " + Kernel.getInstance().getOperType() + "-->\\tDuration - " + Double.toString(millsec) + " mSec\\n");
        }
    }	

	/**
	 * Resumes the target and prints the GDB/MI running records so a front end knows the target is
	 * running again.
	 */
	private void go() {
		new DbgCmdProceed().execTarget();
        System.out.println("^running\n*running,thread-id=\"all\"");

	}


	private void handleTrace() {
		SourceInfoProviderFactory.getProvider().displayCurrentLineASM();
	}
}
