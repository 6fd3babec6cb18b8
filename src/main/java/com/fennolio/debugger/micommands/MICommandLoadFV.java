/*
 * Loads a firmware image for the LoadFV engine by taking a path from the command line, rejecting
 * IAFW-layout files, and accepting only .ROM or .BIN extensions. extractFVFile scans the image for
 * "_FVH" signatures and writes each firmware volume with a matching GUID beside the source as
 * FV_NVRAM.fv, FV_MAIN.fv and FV_BB.fv. The largest of these is then read into mpLoadFVFile and
 * handed to LoadFVModuleManager. Path pieces, the buffer and its size live in fields shared across
 * parseArgs, execute and the helpers, so parseArgs must run before execute.
 */
package com.fennolio.debugger.micommands;

import com.fennolio.debugger.FileLogger;
import com.fennolio.debugger.kernel.Kernel;
import com.fennolio.debugger.kernel.LoadFVModuleManager;
import com.fennolio.debugger.variablemanager.Calculator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MICommandLoadFV extends AbstractMICommand {
	
	/**
	 * Set by parseArgs to everything after the first space of the command; execute passes it to
	 * LoadFV.
	 */
	public String fullPath = "";
	String mLoadFVFile = "";
	String drive="";
	String dir="";
	String imageName="";
	String ext="";
	String updateLoadFVFile="";
	long mFVSize=0;
	/**
	 * Holds the selected FV file's bytes, with 10 spare bytes past mFVSize; it is reset to null
	 * when the read fails.
	 */
	byte[] mpLoadFVFile=null;
	String largestFvFileName="";
	long mstartAddr=0;
	boolean status = false;
	
	/**
	 * Offsets and 4-byte values read by isIAFWLayout; the 0x1000 read needs a file longer than
	 * 0x1004 bytes.
	 */
	public static  final int IAFW_LAYOUT_OFFSET_0X10 = 0x10;
	public static  final int IAFW_LAYOUT_OFFSET_0X00 = 0x00;
	public static  final int IAFW_LAYOUT_OFFSET_0X1000 = 0x1000;

	public static  final int IAFW_LAYOUT_OFFSET_VALUE_SIZE = 4;
	public static  final int IAFW_LAYOUT_OFFSET_VALUE_0X10 = 0x0FF0A55A; 
	public static  final int IAFW_LAYOUT_OFFSET_VALUE_0X00 = 0x000055AA;
	public static  final int IAFW_LAYOUT_OFFSET_VALUE_0X1000 = 0x000055AA;

	
	/**
	 * The command may run while the target is running, since it only reads host files and updates
	 * the FV manager.
	 */
	public MICommandLoadFV() {
		canExecWhileTargetRunning = true;
	}
	

	@Override
	public void execute() {
		
		LoadFVModuleManager loadFvManager = LoadFVModuleManager.getInstance();
		boolean fvFileLoaded=false;
		// Nothing is loaded unless the manager reports status 1; only a successful load pushes the
		// buffer and its size and switches FV mode on.
		if(loadFvManager.getLoadFvManagerStatus() == 1){
			fvFileLoaded= LoadFV(fullPath);
			if(fvFileLoaded){
			loadFvManager.initializeFvData(mpLoadFVFile, mstartAddr, mFVSize);
			loadFvManager.setFvMode(true);
			}
		}
	}
	
	@Override
	protected void parseArgs() 
	{
		// With no space, indexOf returns -1 and the whole command string becomes the path.
		int index = fullCmd.indexOf(" ");
		fullPath = fullCmd.substring(index+1);
		
	}
		
	/**
	 * Checks for IAFW Layout in the file.
	 * Files of 0x1004 bytes or less are never treated as IAFW Layout.
	 * Two types of check is done for <code>IAFW Layout</code> which are as follows:
	 * 1. 		
	 *  	- Check for value <code>IAFW_LAYOUT_OFFSET_VALUE_0X10</code> (0x0FF0A55A) of size 4 
	 *  		 at offset <code>IAFW_LAYOUT_OFFSET_0X10</code> (0x10)
	 *  	- Check for value <code>IAFW_LAYOUT_OFFSET_VALUE_0X1000</code> (0x000055AA) of size 4
	 *  		at offset <code>IAFW_LAYOUT_OFFSET_0X1000</code> (0x1000)
	 *  	If both condition are satisfied then IAFW Layout exists in the file.
	 * 2. If the first value does not match:
	 *  	- Check for value <code>IAFW_LAYOUT_OFFSET_VALUE_0X00</code> (0x000055AA) of size 4 
	 *  		at offset <code>IAFW_LAYOUT_OFFSET_0X00</code> (0x00)
	 *  	If above condition is satisfied then IAFW Layout exists in the file.
	 *  
	 * @param filePath Absolute file path of Rom File with extension included.
	 * @return true if IAFW Layout exists else false.
	 */
	public boolean isIAFWLayout(String filePath)
	{		
		File fs=new File(filePath);
		boolean retval = false;
		RandomAccessFile inputStream = null;
		if(!fs.exists())
			return retval;
		byte[] buffer;
		try
		{
			inputStream = new RandomAccessFile(fs,"r");
			long fileSize = inputStream.length();
			// A file must extend past 0x1004 so that the 4-byte read at 0x1000 stays inside it.
			if(fileSize <= 0x1004) {
				return retval;
			}
			buffer = new byte[IAFW_LAYOUT_OFFSET_VALUE_SIZE];
			//Check for offset of 0x10
			inputStream.seek(IAFW_LAYOUT_OFFSET_0X10);
			inputStream.read(buffer,0,buffer.length);
			long value0X10 = Calculator.getValueFromArray(buffer, 0, buffer.length, true);
			//Check for offset of 0x00
			inputStream.seek(IAFW_LAYOUT_OFFSET_0X00);
			inputStream.read(buffer,0,buffer.length);
			long value0X00 = Calculator.getValueFromArray(buffer, 0, buffer.length, true);
			//Check for offset of 0x1000
			inputStream.seek(IAFW_LAYOUT_OFFSET_0X1000);
			inputStream.read(buffer,0,buffer.length);
			long value0X1000 = Calculator.getValueFromArray(buffer, 0, buffer.length, true);
			
			// The 0x10 value chooses which rule applies, so a file whose 0x10 value matches but
			// whose 0x1000 value does not is reported false even if offset 0x00 holds 0x55AA.
			if(value0X10 == IAFW_LAYOUT_OFFSET_VALUE_0X10) {
				retval = value0X1000 == IAFW_LAYOUT_OFFSET_VALUE_0X1000;
			} else {
				retval = value0X00 == IAFW_LAYOUT_OFFSET_VALUE_0X00;
			}
			
		}
		catch(FileNotFoundException e)
		{
			FileLogger.getInstance().logerror("MICommandLoadFV:: Error:"+e.getMessage());
		}
		catch(IOException e)
		{
			FileLogger.getInstance().logerror("MICommandLoadFV:: Error:"+e.getMessage());
		}
		finally {
			try{
				if(inputStream !=null )
					inputStream.close();
			}
			catch(IOException e){
				FileLogger.getInstance().logerror("MICommandLoadFV:: Error:"+e.getMessage());
			}
		}
		return retval;
	}
	
	
	/**
	 * Loads a ROM file to LoadFV Engine
	 * 
	 * @param fullPath Absolute file path of Rom File with extension included.
	 * @return true if the ROM file is loaded successfully else false
	 */
	private boolean  LoadFV (String fullPath)
	{
		mLoadFVFile = fullPath;
		// An IAFW-layout image is refused with a message box before any extraction or path
		// splitting happens.
		if(isIAFWLayout(mLoadFVFile)) {
			Kernel.getInstance().dbgCoreShowMessageBox("Debugger", 
					"IAFW Layout not supported.", "error");
			return false;
		}
		// Fills the ext, imageName, drive and dir fields; only ext is used below.
		splitpath(mLoadFVFile);
		boolean retval = false;
	    // .ROM and .BIN are handled the same way, matched case-insensitively; any other extension
	    // fails.
	    if(ext.equalsIgnoreCase(".ROM")){
		    retval = extractFVFile(fullPath);
		    if(!retval)
		    	return false;
		}
	    else if(ext.equalsIgnoreCase(".BIN")){
	    	retval = extractFVFile(fullPath);
	    	if(!retval)
	    		return false;
	    }
	    else {
	    	System.err.println("LoadFv: Enter a valid ROM file");
	    	return false;
	    }
	    FileLogger.getInstance().logmsg("ExtractFvFile exit sucessfully \n");
	    // largestFvFileName was set by extractFVFile to the largest extracted volume, so that
	    // file, not the original image, is what gets loaded.
	    updateLoadFVFile = largestFvFileName;
	    File file = new File(updateLoadFVFile);
		if(file.exists() && file.isFile()){
			mFVSize = file.length();
			// The long size is cast to int, so the buffer length assumes the FV file fits in an
			// int.
			mpLoadFVFile= new byte[(int)(mFVSize+10)];
			retval = loadFromFileIntoBuffer(mFVSize,updateLoadFVFile);
			if(retval){
				FileLogger.getInstance().logmsg("File Successfully loaded into buffer \n");
			}
			else{
				mpLoadFVFile=null;
				return false;
			}
			}
		else{
			FileLogger.getInstance().logmsg("File doesn't exist! \n");
			return false;
			}
	  return true;	
	}
		
	/**
	 * Loads a file into mpLoadFVFile
	 * 
	 * @param size Size of the file to be read
	 * @param fileName Name of the file to be read
	 * @return true if the file is successfully loaded into buffer else false
	 */
	private boolean loadFromFileIntoBuffer (long size, String fileName){
		RandomAccessFile inputStream = null;
		 try{
			 inputStream=new RandomAccessFile(fileName,"r");
			 // A single read call fills the buffer from offset 0 with up to size bytes; the
			 // returned count is not checked.
			 inputStream.read(mpLoadFVFile, 0, (int)size);
			 inputStream.close();
		 }
		 catch(FileNotFoundException e) {
			FileLogger.getInstance().logmsg("Exception: File not found! \n"+e.getMessage());
			 return false;
		 }
		 catch(IOException e) {
			 FileLogger.getInstance().logmsg("Exception: \n"+e.getMessage());
			 try {
				inputStream.close();
			 } catch (IOException e1) {
						e1.printStackTrace();
						FileLogger.getInstance().logmsg("Exception: \n"+e.getMessage());
						return false;
					}
			 return false;
		 }
		return true;
	}

	/**
	 * Extracts FVs from a Rom file.
	 * It checks for Firmware Volumes and segregates into files containing different FV.
	 * The path of the largest extracted FV is stored in largestFvFileName.
	 * 
	 * @param fileName Absolute file path of ROM file with extension included.
	 * @return true if the FVs are extracted successfully else false
	 */
	private boolean extractFVFile(String fileName){
		String fv_Guid="";
		long offset = 0;
		long startOffset = 0;
		long temp_offset =0;
		boolean fv_MainExit=false;
		boolean fvMainFileAvailable= false;
		byte fvBuff[]=null;
		long fv_Length;
		String drive="";
		String dir="";
		String imageName="";
		String ext="";
		// Counts the volumes accepted so far: the 1st is written as FV_NVRAM, the 2nd as FV_MAIN,
		// the 3rd as FV_BB, and the 3rd ends the scan.
		byte fvCounter = 0x01;
		long maxFVLength = 0;
		String maxImageName = "";
		long fppos=0;
		byte fv_GuidBuf[]=new byte[16]; 
		byte fv_LengthBuf[]=new byte[8];
		String FV_MAIN_GUID  = "d954937a68044a4481ce0bf617d890df";
		String FV_MAIN1_GUID = "78e58c8c3d8a1c4f9935896185c32dd3";
		int fv_length_int = 0;
		RandomAccessFile inputStream = null;
		RandomAccessFile outputStream = null;
		String fileNameOrg = fileName;
		Kernel.getInstance().openMsgbox("Extracting FV file...\nPlease Wait...");
		try	{
				inputStream = new RandomAccessFile(fileName,"r");
				while(true){
					/*search for _FVH*/
					offset = fileSearch(fileNameOrg,"_FVH", startOffset);
					if(offset == -1) {
						Kernel.getInstance().closeMsgbox("Extracting FV file...\nPlease Wait...");
						return false;
					}
					else
						temp_offset = offset - 0x28;
					
					// In the UEFI firmware volume header, the signature sits at 0x28, the
					// file-system GUID at 0x10 and FvLength at 0x20. So the header starts at
					// offset-0x28, the GUID is read from offset-0x18 and the length from
					// offset-0x08.
					fppos = offset-0x18;
					inputStream.seek(fppos);
					inputStream.read(fv_GuidBuf, 0, 16);
					StringBuilder guidHex = new StringBuilder();
					// Each GUID byte becomes two hex digits, zero-padded, as in the GUID constants.
					for(int i=0;i<fv_GuidBuf.length;i++)
						guidHex.append(String.format("%02x", fv_GuidBuf[i]));
					fv_Guid=guidHex.toString();
					/*read the FV length*/
					fppos = fppos +16;
					inputStream.seek(fppos);
					inputStream.read(fv_LengthBuf, 0, 8);
					StringBuilder lengthHex = new StringBuilder();
					// Each length byte becomes two hex digits, with bytes below 0x10 zero-padded,
					// to build a 16-character string of the 8 little-endian bytes.
					for(int i=0;i<fv_LengthBuf.length;i++){
						if(fv_LengthBuf[i]<0)
							lengthHex.append(String.format("%x", fv_LengthBuf[i]));
						else if(fv_LengthBuf[i] >= 0x10)
							lengthHex.append(String.format("%x",fv_LengthBuf[i]));
						else lengthHex.append(String.format("0%x", fv_LengthBuf[i]));
					}
					String lengthHexStr = lengthHex.toString();
					// the length is stored little-endian, so reverse the byte order
					StringBuilder reversed = new StringBuilder();
					// The two-character pairs are taken from the end backwards. For example, bytes
					// 00 00 04 00 00 00 00 00 give "0000040000000000", which becomes
					// "0000000000040000", or 0x40000.
					for(int i = 0x10; i>0; i-=2) {
						reversed.append(lengthHexStr.substring(i-2, i));
					}
					String reversedHex = reversed.toString();
					long fvLengthValue;
					try {
						fvLengthValue = Long.parseLong(reversedHex, 16);
					} catch (NumberFormatException e) {
						fvLengthValue = -1;
					}
					
					/*Compare the _FVH with the respective equalant guid for each _FVH*/
					if(fv_Guid.equalsIgnoreCase(FV_MAIN_GUID) || fv_Guid.equalsIgnoreCase(FV_MAIN1_GUID)){
						long fvStart = offset - 40;
						// The volume must start inside the file and fit between its header and the
						// end of file; an unparsable length arrives here as -1 and also fails.
						if(fvLengthValue < 0 || fvStart < 0 || fvLengthValue > inputStream.length() - fvStart) {
							FileLogger.getInstance().logerror("MICommandLoadFV:: Error: invalid FV length");
							Kernel.getInstance().closeMsgbox("Extracting FV file...\nPlease Wait...");
							return false;
						}
						fv_length_int = (int) fvLengthValue;
						fvBuff = new byte[fv_length_int];
						for(int i=0;i<fvBuff.length;i++)
							fvBuff[i]=0;
						fppos = offset-40; //-0x28 = -40
						inputStream.seek(fppos);
						inputStream.read(fvBuff,0,fv_length_int);
						// The drive and directory of the source path are kept, so extracted files
						// are written next to the input image, split on backslashes only.
						int file_extn=fileName.lastIndexOf(".");
						ext=fileName.substring(file_extn);
						int separator=fileName.lastIndexOf("\\");
						imageName=fileName.substring(separator+1,file_extn);
						int colon=fileName.indexOf(":");
						drive=fileName.substring(0,colon+1);
						separator=fileName.lastIndexOf("\\");
						dir=fileName.substring(colon+1, separator+1);
						// A fourth match cannot reach the default case, because the scan returns
						// once fvCounter passes 3.
						switch(fvCounter)
						{
							case 0x01: imageName = "FV_NVRAM";break;
							case 0x02: 
								imageName = "FV_MAIN";
								fvMainFileAvailable = true;
								break;
							case 0x03: imageName = "FV_BB";break;
							default:
								fvBuff = null;
								break;
						}
						ext=".fv";
						// The <= comparison lets a later volume of equal size win. For example,
						// sizes 0x10000, 0x40000 and 0x40000 pick FV_BB.
						if(maxFVLength <= fv_length_int){
							maxFVLength = fv_length_int;
							maxImageName = imageName;
						}
						// The output file is opened in "rw" mode, cut to the volume's length and
						// written from position 0, so an existing file of the same name is replaced.
						fileName = drive;
						fileName = fileName +dir;
						fileName = fileName +imageName;
						fileName = fileName +ext;
						outputStream = new RandomAccessFile(fileName,"rw");
						outputStream.setLength(fv_length_int);
						outputStream.write(fvBuff,0,fv_length_int);
						fvBuff = null;
						outputStream.close();
						fvCounter++;
						// After the third volume, FV_MAIN has always been seen, so largestFvFileName
						// is set to the largest volume's path before returning true.
						if(fvCounter > 3)
						{
							if(fvMainFileAvailable)
							{
								largestFvFileName = drive;
								largestFvFileName = largestFvFileName+dir;
								largestFvFileName = largestFvFileName+maxImageName;
								ext=".fv";
								largestFvFileName = largestFvFileName+ext;
							}
							inputStream.close();
							Kernel.getInstance().closeMsgbox("Extracting FV file...\nPlease Wait...");
							return true;
						}
					}
					// The next search starts just after the 4-byte "_FVH" so the same signature is
					// not found again.
					startOffset = offset+4;
			}
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
			Kernel.getInstance().closeMsgbox("Extracting FV file...\nPlease Wait...");
			return false;
		} 
		catch (IOException e) {
			e.printStackTrace();
			Kernel.getInstance().closeMsgbox("Extracting FV file...\nPlease Wait...");
			return false;
		}
		finally{
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					FileLogger.getInstance().logerror("MICommandLoadFV:: Error:"+e.getMessage());
				}
			}
			if(outputStream != null){
				try {
					outputStream.close();
				} catch (IOException e) {
					FileLogger.getInstance().logerror("MICommandLoadFV:: Error:"+e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Searches a string in a file, starting at the given offset.
	 * The bytes at each position are compared (ignoring case) with the string
	 * until a match is found.
	 * 
	 * @param filePath Absolute path  of the file to be searched
	 * @param lpszSearchString Expression which needs to be searched.
	 * @param startOffset offset from where the file start to be searched
	 * @return offset of the match from start of file, -1 if not found, 0 on I/O error
	 */
	private long fileSearch(String filePath,String lpszSearchString,long startOffset) {		
		long retval =-1;
		byte[] buff ;
		long ulCurrentPosition=0;
		long ulBufferSize = 0;
		long fileSize=0;
		// The file is closed on every path as the try ends.
		try (RandomAccessFile inputStream = new RandomAccessFile(filePath,"r")) {
			FileLogger.getInstance().logmsg("Searching for \n"+lpszSearchString+" in file..."); 

			fileSize=inputStream.length();
			inputStream.seek(startOffset);
			if(fileSize <=0) return retval;	
			ulBufferSize=lpszSearchString.length();
			if (ulBufferSize>fileSize) return retval;
			 
			buff = new byte[(int) ulBufferSize];
			// Each position costs one seek and one read of the pattern's length, comparing the
			// bytes as a default-charset string.
			for (ulCurrentPosition=startOffset;ulCurrentPosition<fileSize-ulBufferSize;ulCurrentPosition++) {
				inputStream.seek(ulCurrentPosition);
				inputStream.read(buff, 0, (int)ulBufferSize);
				// The case-insensitive compare means that for "_FVH" a lower-case "_fvh" also
				// matches.
				String result = new String(buff);
				if(result.equalsIgnoreCase(lpszSearchString)){
					retval=ulCurrentPosition;
					break;
				}
		   }	
			buff = null;	
		} catch (IOException e) {
			FileLogger.getInstance().logmsg("IO Error Occurred! \n"+e.getMessage());
			return 0;
		}
		return retval;
	}
	
	/**
	 * Splits the absolute path of file into individual component of absolute path
	 * 
	 * @param mLoadFVFile File path of Rom File with extension included.
	 */
	private void splitpath(String mLoadFVFile) {
		// For example, "C:\fw\bios.rom" gives ext ".rom", imageName "bios", drive "C:" and dir
		// "\fw\"; a path without a dot makes substring throw.
		int file_extn = mLoadFVFile.lastIndexOf(".");
		ext = mLoadFVFile.substring(file_extn); 
		int separator = mLoadFVFile.lastIndexOf("\\");
		imageName = mLoadFVFile.substring(separator+1, file_extn);
		int colon = mLoadFVFile.indexOf(":");
		drive = mLoadFVFile.substring(0, colon+1);
		separator = mLoadFVFile.lastIndexOf("\\");
		dir = mLoadFVFile.substring(colon+1, separator+1);
		FileLogger.getInstance().logmsg("ext: "+ext+"\t"+"ImageName:"+imageName+"\t"+"dir:"+dir+"\t"+drive+"\n");
	}	
}
