/*
 * Wraps the upload server's HTTP calls: cancelling and finishing an upload, checking a file's MD5,
 * posting video details, and getting a file id, a server name, the category list and the size
 * limit. Most methods send Youku.cookieString, set 20-second timeouts and read the whole body.
 * Each then turns that body into a boolean, int, long, String or JSONObject. Errors are printed
 * and replaced by a fallback value instead of being thrown: false, -1, null or 0, depending on the
 * method. The methods keep no fields, so each call stands on its own.
 */
package com.youku.paike;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class UploadApi
{
	/**
	 * Returns true only when the body is exactly the text true; any other body, e.g. the same word
	 * wrapped in double quotes, or any error, gives false.
	 */
	public boolean uploadCancel(int sid)
	{
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadCancel()+"?sid="+sid);
			conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			// getInputStream sends the request and throws for an HTTP error status, which lands in
			// the catch and gives false.
			InputStream is=conn.getInputStream();
			// Reads one byte at a time into a 102400-byte buffer, then copies the first count
			// bytes into b, so the String built from it, decoded with the platform default
			// charset, holds only what was received.
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			F.out("uploadCancel::"+new String(b));
			return new String(b).equals("true");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * Returns the server's number with double quotes removed, e.g. a body of "42" in quotes gives
	 * 42; any error, including a body that is not a number, gives -1.
	 */
	public int uploadFinish(int sid,String md5,String fileid,String fileorgname,String extension,String hostname,String partnerid,long filesize,int source)
	{
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadFinish());
			conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Opening the output stream sends the request line, so every request property above
			// must already be set.
			DataOutputStream out=new DataOutputStream(conn.getOutputStream());
			// Apart from the original file name, these form values are sent without URL encoding.
			out.writeBytes("sid="+sid+"&md5="+md5+"&fileid="+fileid+"&fileorgname="+URLEncoder.encode(fileorgname,"utf-8")+"&extension="+extension+"&hostname="+hostname+"&partnerid="+partnerid+"&filesize="+filesize+"&source="+source);
			out.flush();
			out.close();
			InputStream is=conn.getInputStream();
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			F.out("uploadFinish::"+new String(b));
			return Integer.parseInt(new String(b).replace("\"", ""));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return -1;
	}

	/**
	 * Sends the MD5 both in the query string and in the POST body; returns the parsed JSON body,
	 * or null if the request or the parsing fails.
	 */
	public JSONObject md5Check(String md5)
	{
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadStep4_CheckMD5()+"?md5="+md5+"&version=deadbeaf");
			conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream out=new DataOutputStream(conn.getOutputStream());
			out.writeBytes("md5="+md5);
			out.flush();
			out.close();
			InputStream is=conn.getInputStream();
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			F.out(new String(b)+"->MD5 Check->"+md5);
			return new JSONObject(new String(b));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Returns the body with every double quote removed, e.g. "abc" in quotes becomes abc; on
	 * failure result is still null, because it is assigned only after reading succeeds.
	 */
	public String getFileId()
	{
		String result=null;
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadStep3_GenFileId());
			conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream is=conn.getInputStream();
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			result=new String(b).replaceAll("\"", "");
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return result;
	}

	public JSONObject addInfo(String title,String desc,String tags,String catIds,String partnerid,int publicType,int sourceType,String videoPassword)
	{
		JSONObject result=null;
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadStep2_AddInfo());
			conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream out=new DataOutputStream(conn.getOutputStream());
			// writeBytes keeps only the low byte of each char, so title, desc and tags go through
			// UTF-8 URL encoding first; desc is sent as memo, and a null or blank password sends
			// an empty videoPassword.
			out.writeBytes("title="+URLEncoder.encode(title,"utf-8")+"&memo="+URLEncoder.encode(desc,"utf-8")+"&tags="+URLEncoder.encode(tags,"utf-8")+"&catIds="+catIds+"&partnerid="+partnerid+"&publicType="+publicType+"&sourceType="+sourceType+"&videoPassword="+(videoPassword!=null&&videoPassword.trim().length()>0?URLEncoder.encode(videoPassword,"utf-8"):""));
			out.flush();
			out.close();
			InputStream is=conn.getInputStream();
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			F.out("AddInfo::"+new String(b));
			result=new JSONObject(new String(b));
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return result;
	}



	/**
	 * Returns the open response stream without reading it, leaving the caller to read and close
	 * it; null means the connection or the request failed.
	 */
	public InputStream getCategory()
	{
		InputStream result=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadCategory());
			HttpURLConnection conn=(HttpURLConnection)url.openConnection();
			result=conn.getInputStream();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Parses the whole body as a long without stripping quotes; 0 means the request or the parsing
	 * failed.
	 */
	public long getUploadMaxSize()
	{
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadMaxSize());
			conn=(HttpURLConnection)url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream is=conn.getInputStream();
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			return Long.parseLong(new String(b));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return 0;
	}

	/**
	 * Connects explicitly before reading, then strips double quotes as getFileId does; null on
	 * failure.
	 */
	public String getSuperServerName()
	{
		String result=null;
		HttpURLConnection conn=null;
		try
		{
			URL url=new URL(Youku.getUrlUploadStep1_GetAddr());
			conn=(HttpURLConnection)url.openConnection();
			conn.setRequestProperty("Cookie", Youku.cookieString);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.connect();
			InputStream is=conn.getInputStream();
			byte[] c=new byte[1024*100];
			byte[] t=new byte[1];
			int count=0;
			while(is.read(t)!=-1)
			{
				c[count]=t[0];
				count++;
			}
			byte[] b=new byte[count];
			for(int i=0;i<count;i++)
			{
				b[i]=c[i];
			}
			result=new String(b).replaceAll("\"", "");
			return result;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(conn!=null)
			{
				conn.disconnect();
			}
		}
		return result;
	}
}
