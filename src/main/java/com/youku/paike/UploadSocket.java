/*
 * Uploads a file over a plain TCP socket on port 80, to a host taken from an UploadInfo that also
 * holds the file path, offset, segment length and progress counters. The constructor opens the
 * socket at once. sendCommand writes a text command and reads back one reply line, reopening the
 * socket first if it is missing or closed. sendData pushes one segment of the file as raw bytes
 * over that same connection. close releases the socket and nulls the field, so the next
 * sendCommand reconnects.
 */
package com.youku.paike;

import com.youku.paike.po.UploadInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class UploadSocket {
	private Socket socket;
	private final int port=80;
	/**
	 * Byte size of each read and write in sendData; only the last chunk of a segment may be
	 * smaller.
	 */
	private final int perUpload = 1024;
	private UploadInfo info;

	public UploadSocket(UploadInfo i) {
		this.info = i;
		this.openSocket();
	}

	public String sendCommand(String send) {
		try {
			F.out("SendCommand::" + send.trim());

			try {					
				// Reconnecting here lets the object be reused after close, which sets socket to
				// null.
				if(socket==null || socket.isClosed()){
					openSocket();
				}
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
				socket.getOutputStream()));
				writer.write(send);
		
				// 清空输出流并发出到服务器
				writer.flush();

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			// 接受服务器响应
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					socket.getInputStream()));
			// Blocks until a full line arrives or the 20-second read timeout from openSocket
			// expires; the timeout lands in the outer catch and yields null.
			String ret = reader.readLine();
			F.out("Recieved::" + ret);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean sendData() {
		DataOutputStream dos = null;
		FileInputStream fis = null;
		byte[] buf = new byte[perUpload];
		long totalSend = 0;
		// uploadSize counts across segments and is written back after every chunk, so a pause or
		// cancel leaves info holding the exact byte count sent so far.
		long uploadSize = info.getUploadedSize();
		long sendTheory = info.getSegmentSize();
		long fileSize = info.getSize();
		try {
			fis = new FileInputStream(info.getFilePath());			
			fis.skip(info.getOffset());
			// 获取与Server端相连的OutputStream
			dos = new DataOutputStream(socket.getOutputStream());			
			int numBytes = 0;
			while (true) 
			{
				// status 8: upload cancelled
				if (info.getStatus() == 8) 
				{
					return false;				
				}
				
				// 从向服务器发送出去
				if(totalSend + perUpload > sendTheory)
				{
					buf = new byte[(int)(sendTheory-totalSend)];
				}
				numBytes = fis.read(buf);
				// Reaching end of file before the segment is complete counts as failure.
				if (numBytes < 0)
				{
					return false;
				}
				totalSend +=  numBytes;
				dos.write(buf, 0, numBytes);
				dos.flush();
				uploadSize += numBytes;
				info.setUploadedSize(uploadSize);
				if(uploadSize == fileSize)
				{
					info.setProgress(100);
				}
								
				// status 4: upload paused
				if(info.getStatus() == 4)
				{
					return false;
				}
				
				if(totalSend >= sendTheory)
				{
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// the output stream is closed only on failure; the socket stays open otherwise
			try {
				if (dos != null)
					dos.close();
				if (fis != null)
					fis.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	private void openSocket() {
		try {
			String host = info.getTargetIpAddr();
			// With no cached IP, the host name is resolved once and the address is stored, so
			// later sockets for this upload go to the same address.
			if (host == null) {
				host = info.getTargetHost();
				socket = new Socket(host, this.port);
				info.setTargetIpAddr(socket.getInetAddress().getHostAddress());
			} else {				
				socket = new Socket(host, this.port);
			}
			
			socket.setSoTimeout(20000);
		
			F.out("OpenSocket::" + socket.getInetAddress().getHostName() + ">>"
					+ socket.getInetAddress().getHostAddress()+">>RealAddr:"+host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		if (socket != null && socket.isConnected()) {
			try {

				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}
}
