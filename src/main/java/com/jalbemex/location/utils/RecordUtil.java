/*
 * Validates location packets, records scan samples into time-slotted log files and posts finished
 * logs to a server. checkPkg parses a length-prefixed packet layout: the one-argument form writes
 * only failing packets through writeErrorPkg, while the two-argument form stamps a status byte,
 * appends four integers from a JSON string and writes through writePkg. log packs each sample into
 * 28 bytes in a LocationBuf; once it holds 60 or more, a background thread appends to the file for
 * the current ten-minute slot. Every write renames the ".tmp" files of other slots to final names,
 * which uploadRecord then posts and deletes. lastFileName and currentFileName are shared between
 * the caller and flush threads under the instance lock.
 */
package com.jalbemex.location.utils;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.common.utils.RMFileUtil;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.location.entity.LocationBuf;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class RecordUtil {
	
	/**
	 * Only setUpload sets this, and the uploadRecord thread clears it when it finishes.
	 */
	private boolean isUpload = false;
	
	/**
	 * Slot file that last received the 8-byte header; while the slot name stays equal to it,
	 * flushes append data without a new header.
	 */
	private String lastFileName = "";
	
	/**
	 * Slot file the flush thread writes; the rename loop in log skips it. It stays empty until the
	 * first flush.
	 */
	private String currentFileName = "";
		
	 /**
	 * 上传文件至Server的方法
	 * @param params
	 * @param localFile
	 * @param fileKey
	 * @param actionUrl
	 * @return
	 */
	private String uploadFile(Map<String, Object> params, String localFile, String fileKey, String actionUrl) {
		
		// Last path segment after '/', sent as the part's filename, so "/d/x.log" gives "x.log".
		String fileName = "";
    	if(localFile != null && !localFile.equals("")) {
    		fileName = localFile.substring(localFile.lastIndexOf("/") + 1);
    	}
			
    	String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "---------7d4a6d158c9";
		// Returned when anything below throws, because the catch swallows it; otherwise it becomes
		// the first response line, or null if the body is empty.
		String result = "4";
		try {
			URL url = new URL(actionUrl);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setUseCaches(false);
			// Both connecting and reading give up after 6000 ms, which ends in the catch and the
			// "4" result.
			httpConnection.setConnectTimeout(6000);
			httpConnection.setReadTimeout(6000);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Connection", "Keep-Alive");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Content-Type", "multipart/form-data" + "; boundary=" + boundary);

			// Each parameter becomes one part: boundary line, Content-Disposition header, blank
			// line, then the value via String.valueOf.
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				sb.append(twoHyphens);
				sb.append(boundary);
				sb.append(end);
				sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end + end);
				sb.append(entry.getValue());
				sb.append(end);
			}
			// Opening delimiter for the file part; it is written even when there is no file,
			// before the closing delimiter.
			sb.append(twoHyphens).append(boundary).append(end);
			
			DataOutputStream requestStream = new DataOutputStream(httpConnection.getOutputStream());
			// getBytes here uses the platform default charset.
			requestStream.write(sb.toString().getBytes());
			
			if(localFile != null && !localFile.equals("")) {
				requestStream.writeBytes("Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
									+ fileName + "\"" + end + "Content-Type:*/*" + end + end);

				FileInputStream fStream = new FileInputStream(localFile);
				try {
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int length = -1;
				// Copies the file in 1024-byte chunks; the finally closes the file even if a write
				// fails.
				while ((length = fStream.read(buffer)) != -1) {
					requestStream.write(buffer, 0, length);
				}
				} finally {
					fStream.close();
				}
				
				requestStream.writeBytes(end);
			}
			// Closing delimiter is the boundary wrapped in "--" on both sides.
			requestStream.writeBytes(twoHyphens + boundary + twoHyphens + end);
			requestStream.flush();
			
			// getInputStream sends the request and waits; an error HTTP status throws here and
			// leaves result at "4".
			InputStream responseStream = httpConnection.getInputStream();  
		    InputStreamReader responseStreamReader = new InputStreamReader(responseStream, "utf-8");  
		    BufferedReader reader = new BufferedReader(responseStreamReader);    
		    result = reader.readLine();  
		    reader.close();
		    requestStream.close();
		    httpConnection.disconnect();
			
		} catch (Exception e) {
			
		}
		
		return result;
	}
	
	private void writeErrorPkg(byte[] pByte, int pLength) {  //写入错误包，并把其他临时文件改为正式文件
		SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); 
		formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
		String strTime = formatter.format(System.currentTimeMillis());
		// Minute is the field after the first colon; minute 37 gives fileNum 3, so the name ends
		// in "_30", one file per ten-minute slot.
		String minuteStr = strTime.split(":")[1];
		int minuteInt = Integer.parseInt(minuteStr);
		int fileNum = minuteInt / 10;
		String mac = RMConfig.mac;
		// An empty mac is replaced by twelve zeros, so error files still get a name.
		if(mac.equals("")) {
			mac = "000000000000";
		}
		// Name is mac, the date-and-hour text before the first colon, and the slot, with the
		// "_e.log.tmp" suffix in the libs dir.
		String currentFile = RMFileUtil.getLibsDir() + mac + "_" + strTime.split(":")[0] + "_" + fileNum + "0" + "_e.log.tmp";
		RMFileUtil.fstream(currentFile, pByte, pLength);
		
		String path = RMFileUtil.getLibsDir();
		FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith("_e.log.tmp");
				}
		};
		String[] fileArr = RMFileUtil.listFiles(path, filter);
		try {
			if (null != fileArr && fileArr.length > 0) {
				for(int i = 0; i < fileArr.length; i++) {
					// Compares names up to the first '.', so the current slot's file keeps its
					// ".tmp" and collects later packets.
					String tmpFile = path + fileArr[i].split("\\.")[0];
					if(tmpFile.equals(currentFile.split("\\.")[0])) {
						continue;
					} else {
						String tmpPath = path + fileArr[i];
						File oldFile = new File(tmpPath);
						// Drops the text after the last '.', turning "x_e.log.tmp" into "x_e.log".
						String newName = tmpPath.substring(0, tmpPath.lastIndexOf("."));
						File newFile = new File(newName);
						oldFile.renameTo(newFile);
					}
					
					
				}
			}
		} catch (Exception e){
		}
	}
	
	private void writePkg(byte[] pByte, int pLength) {  //写入位置包，并把其他临时文件改为正式文件
		SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); 
		formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
		String strTime = formatter.format(System.currentTimeMillis());
		String minuteStr = strTime.split(":")[1];
		int minuteInt = Integer.parseInt(minuteStr);
		int fileNum = minuteInt / 10;
		String mac = RMConfig.mac;
		if(mac.equals("")) {
			mac = "000000000000";
		}
		// Same slot naming as error files, but in the record dir with a ".log.tmp" suffix.
		String currentFile = RMFileUtil.getRecordDir() + mac + "_" + strTime.split(":")[0] + "_" + fileNum + "0" + ".log.tmp";
		RMFileUtil.fstream(currentFile, pByte, pLength);
		
		String path = RMFileUtil.getRecordDir();
		FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".log.tmp");
				}
		};
		String[] fileArr = RMFileUtil.listFiles(path, filter);
		try {
			if (null != fileArr && fileArr.length > 0) {
				for(int i = 0; i < fileArr.length; i++) {
					String tmpFile = path + fileArr[i].split("\\.")[0];
					// Only the current slot's file stays temporary; every other ".log.tmp" in the
					// record dir is renamed.
					if(tmpFile.equals(currentFile.split("\\.")[0])) {
						continue;
					} else {
						String tmpPath = path + fileArr[i];
						File oldFile = new File(tmpPath);
						String newName = tmpPath.substring(0, tmpPath.lastIndexOf("."));
						File newFile = new File(newName);
						oldFile.renameTo(newFile);
					}
					
					
				}
			}
		} catch (Exception e){
		}
	}
	
	public void checkPkg(String pPkg) {
		// Each char is cast to its low eight bits. The array has at least 1024 bytes so the fixed
		// reads at 6, 7 and 24 stay in bounds for short input.
		byte[] locationBytes = new byte[Math.max(1024, pPkg.length())];
		for(int i = 0; i < pPkg.length(); i++) {
			locationBytes[i] = (byte)pPkg.charAt(i);
		} 
			
		int valRes = 1;   //1-不满足（长度) 2-expect 属性 3-根据不同的flag位数值不同 4-数值对不起来，应为bug
		// Bytes 6–7 are a big-endian payload length after an 8-byte header; 0x01,0x2C gives 300,
		// so the input must be 308 chars.
		int dataLength = (locationBytes[6] & 0xff) * 256 + (locationBytes[7] & 0xff);
		if(dataLength != pPkg.length() - 8) {  //length incorrect
			
		} else {
			// Payload starts with 17 bytes ending in a count at index 24, followed by that many
			// 7-byte entries; a count of 2 puts index_num at 39.
			int index_num = 8 + 17 + (locationBytes[24] & 0xff) * 7;
			// Two more count-prefixed lists of 7-byte entries follow, then a 2-byte big-endian
			// type word; byteAt yields 0 past the end.
			int cellocation_num = byteAt(locationBytes, index_num); 
			int cellgsm_num = byteAt(locationBytes, index_num + 1 + cellocation_num * 7);
			int u4datatype = byteAt(locationBytes, index_num + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7) * 256 + byteAt(locationBytes, index_num + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7 + 1);
			
			// Only the five low bits are defined, so a larger type word fails with code 2.
			if(u4datatype > 31) {
				valRes = 2;
			} else {
				// Each set bit adds an optional section: 20, 2, 3, 4 and 22 bytes for bits 0 to 4.
				int flag1 = (u4datatype & 0x01);
				int flag2 = (u4datatype & 0x02) >> 1;
				int flag3 = (u4datatype & 0x04) >> 2;
				int flag4 = (u4datatype & 0x08) >> 3;
				int flag5 = (u4datatype & 0x10) >> 4;
				int imc_applen = 0;
				if(flag1 == 1) {
					imc_applen = 20;
				}
				
				if(flag2 == 1) {
					// With bit 1 set, the first byte of its section must be 0 or 1.
					int cgi_len = byteAt(locationBytes, index_num + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7 + 2 + imc_applen);
					if(cgi_len != 0 && cgi_len != 1) {
						valRes = 3;
					} else {
						// Expected payload length; one first-list entry, empty cell lists and type
						// 3 give 7+17+1+1+2+20+2 = 50.
						int total_len = (locationBytes[24] & 0xff) * 7 + 17 + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7 + 2 + imc_applen + flag2 * 2 + flag3 * 3 + flag4 * 4 + flag5 * 22;
						if(total_len != dataLength) {
							valRes = 4;
						} else {
							valRes = 0;
						}
					}	
				} else {
					// Without bit 1 set the packet passes with no total-length check.
					valRes = 0;
				}
				
			}	
						
		}
		
		// Only failing packets are stored; valid ones are dropped.
		if(valRes != 0) { //valRes = 1 || valRes = 2 || valRes = 3 || valRes = 4
			writeErrorPkg(locationBytes, pPkg.length());	
		}
		
	}
	
	/**
	 * 检查位置包是否正确（写入文件）
	 * @param pPkg
	 * @param pExpPkg
	 */
	public void checkPkg(String pPkg, String pExpPkg) {
		
		
		// Five prefix bytes before the packet and sixteen after it for the JSON integers, hence
		// the extra 21.
		byte[] locationBytes = new byte[Math.max(1024, pPkg.length() + 21)];
		// Four fixed lead bytes; byte 4 is the status byte, 0 when valid or set below to codes
		// 1–4.
		locationBytes[0] = (byte)18;
		locationBytes[1] = (byte)52;
		locationBytes[2] = (byte)86;
		locationBytes[3] = (byte)120;
		locationBytes[4] = (byte)0;
		
		for(int i = 0; i < pPkg.length(); i++) {
			locationBytes[i + 5] = (byte)pPkg.charAt(i);
		} 
			
		
		// Same layout as the one-argument form shifted by five, so length bytes 11–12 and the
		// count at 29.
		int dataLength = (locationBytes[11] & 0xff) * 256 + (locationBytes[12] & 0xff);
		if(dataLength != pPkg.length() - 8) {  //length incorrect
			locationBytes[4] = (byte)1;
		} else {
			int index_num = 5 + 8 + 17 + (locationBytes[29] & 0xff) * 7;
			int cellocation_num = byteAt(locationBytes, index_num); 
			int cellgsm_num = byteAt(locationBytes, index_num + 1 + cellocation_num * 7);
			int u4datatype = byteAt(locationBytes, index_num + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7) * 256 + byteAt(locationBytes, index_num + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7 + 1);
			
			if(u4datatype > 31) {
				locationBytes[4] = (byte)2;
			} else {
				int flag1 = (u4datatype & 0x01);
				int flag2 = (u4datatype & 0x02) >> 1;
				int flag3 = (u4datatype & 0x04) >> 2;
				int flag4 = (u4datatype & 0x08) >> 3;
				int flag5 = (u4datatype & 0x10) >> 4;
				int imc_applen = 0;
				if(flag1 == 1) {
					imc_applen = 20;
				}
				
				if(flag2 == 1) {
					int cgi_len = byteAt(locationBytes, index_num + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7 + 2 + imc_applen);
					if(cgi_len != 0 && cgi_len != 1) {
						locationBytes[4] = (byte)3;
					} else {
						int total_len = (locationBytes[29] & 0xff) * 7 + 17 + 1 + cellocation_num * 7 + 1 + cellgsm_num * 7 + 2 + imc_applen + flag2 * 2 + flag3 * 3 + flag4 * 4 + flag5 * 22;
						if(total_len != dataLength) {
							locationBytes[4] = (byte)4;
						} 
					}	
				} 
				
			}	
						
		}
		
		// With an empty expected string nothing is written, whatever the status.
		if(!pExpPkg.equals("")) {
			try {
				JSONObject json = new JSONObject(pExpPkg);
				// If a field is missing or not an integer, the catch leaves that slot and later
				// ones zero, and the packet is still written.
				int error = Integer.parseInt(json.getString("error"));
				int timestamp = Integer.parseInt(json.getString("timestamp"));
				int coord_x = Integer.parseInt(json.getString("coord_x"));
				int coord_y = Integer.parseInt(json.getString("coord_y"));
				
				// Four slots follow the packet at offsets +5, +9, +13 and +17 from its length:
				// error, timestamp, coord_x, coord_y.
				byte[] safteBytes = ByteUtil.int2byteArray(error);
				for(int i = 0; i < safteBytes.length; i++) {
					locationBytes[pPkg.length() + 5 + i] = safteBytes[i];
				}
				
				safteBytes = ByteUtil.int2byteArray(timestamp);
				for(int i = 0; i < safteBytes.length; i++) {
					locationBytes[pPkg.length() + 9 + i] = safteBytes[i];
				}
				
				safteBytes = ByteUtil.int2byteArray(coord_x);
				for(int i = 0; i < safteBytes.length; i++) {
					locationBytes[pPkg.length() + 13 + i] = safteBytes[i];
				}
				
				safteBytes = ByteUtil.int2byteArray(coord_y);
				for(int i = 0; i < safteBytes.length; i++) {
					locationBytes[pPkg.length() + 17 + i] = safteBytes[i];
				}
				
			} catch(Exception e) {
				
			}
			
			// Writes prefix, packet and the four slots, i.e. the packet length plus 21.
			writePkg(locationBytes, pPkg.length()+21);	
		}
		
	}

	/**
	 * Out-of-range reads give 0 instead of throwing, so offsets from bad counts can't crash the
	 * parser.
	 */
	private static int byteAt(byte[] bytes, int index) {
		return (index >= 0 && index < bytes.length) ? (bytes[index] & 0xff) : 0;
	}

	public String getLastFileName() {
		return lastFileName;
	}
	
	public boolean isUpload() {
		return isUpload;
	}
	
	private LocationBuf locationBuf = new LocationBuf();
	
	/**
	 * Packs one sample and may start a flush; every call then finalizes ".tmp" files of earlier
	 * slots.
	 */
	public void log(final long configVer, final int timestamp, final String bssid, final int rssi, final int x, final int y) {
			
			try {
				// Layout: version, timestamp, bssid as 8 bytes, then rssi, x and y, each 4 bytes.
				byte[] offerArr = new byte[28];
				byte[] verBytes = ByteUtil.int2byteArray((int)configVer);
				byte[] timeBytes = ByteUtil.int2byteArray(timestamp);
				// bssid must be a decimal number; otherwise the exception is swallowed and the
				// sample is not buffered.
				byte[] bssidBytes = ByteUtil.longToByteArray(Long.parseLong(bssid));
				byte[] rssiBytes = ByteUtil.int2byteArray(rssi);
				byte[] xBytes = ByteUtil.int2byteArray(x);
				byte[] yBytes = ByteUtil.int2byteArray(y);
				
				for(int i = 0; i < 4; i++) {
					offerArr[i] = verBytes[i];
				}
				
				for(int i = 0; i < 4; i++) {
					offerArr[i + 4] = timeBytes[i];
				}
				
				for(int i = 0; i < 8; i++) {
					offerArr[i + 8] = bssidBytes[i];
				}
				
				for(int i = 0; i < 4; i++) {
					offerArr[i + 16] = rssiBytes[i];
				}
				
				for(int i = 0; i < 4; i++) {
					offerArr[i + 20] = xBytes[i];
				}
				
				for(int i = 0; i < 4; i++) {
					offerArr[i + 24] = yBytes[i];
				}
				
				locationBuf.offer(offerArr);
				
			} catch (Exception e) {
				
			}
			
			// Each call with 60 or more buffered starts its own thread, and each thread polls the
			// buffer once.
			if(locationBuf.getBufSize() >= 60) {
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						SimpleDateFormat formatter = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE); 
						formatter.applyPattern("yyyy-MM-dd HH:mm:ss");
						String strTime = formatter.format(System.currentTimeMillis());
						String minuteStr = strTime.split(":")[1];
						int minuteInt = Integer.parseInt(minuteStr);
						int fileNum = minuteInt / 10;
						
						String mac = RMConfig.mac;
						
						// With no mac nothing is flushed, so samples stay in the buffer.
						if(!mac.equals("")) {
							// Same lock as the rename loop below, so a rename cannot run between
							// naming the file and writing it.
							synchronized (RecordUtil.this) {
							currentFileName = RMFileUtil.getRecordDir() + mac + "_" + strTime.split(":")[0] + "_" + fileNum + "0" + ".log.tmp";
							
							if(!currentFileName.equals(lastFileName)) {
								// new file: write header followed by the mac bytes
								byte[] tmp = new byte[2];
								// Header is the two bytes 0 and 1, then six bytes decoded from the
								// 12-hex-digit mac.
								tmp[1] = (byte)1;
								RMFileUtil.fstream(currentFileName, tmp, 2);
								byte[] macBytes = RMStringUtils.hexStringToBytes(mac);
								
								RMFileUtil.fstream(currentFileName, macBytes, 6);
								
								lastFileName = currentFileName;
							}
							byte[] pollArr = locationBuf.poll();
							if(pollArr != null && pollArr.length > 0) {
								RMFileUtil.fstream(currentFileName, pollArr, pollArr.length);
							}
							}
							
						}
					}
				}).start();
				
			}
			
			// Runs on the caller's thread each time; the listing is taken before the lock is held.
			String path = RMFileUtil.getRecordDir();
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".log.tmp");
				}
			};
			String[] fileArr = RMFileUtil.listFiles(path, filter);
			try {
				synchronized (this) {
				if (null != fileArr && fileArr.length > 0) {
					for(int i = 0; i < fileArr.length; i++) {
						String tmpFile = path + fileArr[i].split("\\.")[0];
						// Until a flush has set currentFileName, nothing matches, so every
						// ".log.tmp" file is renamed.
						if(tmpFile.equals(currentFileName.split("\\.")[0])) {
							continue;
						} else {
							String tmpPath = path + fileArr[i];
							File oldFile = new File(tmpPath);
							String newName = tmpPath.substring(0, tmpPath.lastIndexOf("."));
							File newFile = new File(newName);
							oldFile.renameTo(newFile);
						}
						
						
					}
				}
				}
			} catch (Exception e){
				
			}
		}
		
		
	/**
	 * Setting a value other than the current slot name makes the next flush write the header
	 * again.
	 */
	public void setLastFileName(String lastFileName) {
		this.lastFileName = lastFileName;
	}
	
	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	
	/**
	 * Posts each finished ".log" file on a background thread; ".tmp" files are not sent.
	 */
	public void uploadRecord() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
			
				String path = RMFileUtil.getRecordDir();
				FilenameFilter filter = new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".log");
					}
				};
				String[] fileArr = RMFileUtil.listFiles(path, filter);
				if (null != fileArr && fileArr.length > 0) {
					for(int i = 0; i < fileArr.length; i++) {
						//上传日志文件
						Map<String, Object> uploadParams = new HashMap<String, Object>();
						uploadParams.put("submit", "");
						uploadParams.put("extension", "log");
						// Each post carries fields submit, extension and logFileName plus the file
						// under "uploadFile".
						uploadParams.put("logFileName", fileArr[i]);
						String uploadRes = uploadFile(uploadParams, RMFileUtil.getRecordDir() + fileArr[i], "uploadFile", RMHttpUrl.UPLOAD_ADDR);
						// A file is deleted only when the response line contains a status of "1";
						// the "4" failure result never matches, so the file is tried again on the
						// next call.
						if(uploadRes != null && uploadRes.contains("\"status\":\"1\"")) {
							RMFileUtil.deleteFile(RMFileUtil.getRecordDir() + fileArr[i]);
						}
						
					}
				}
				
				// Cleared after the loop whatever the outcome; this thread never sets it to true.
				isUpload = false;
			}
		}).start();
	}
	
}
