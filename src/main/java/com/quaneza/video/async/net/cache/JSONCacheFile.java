/*
 * Keeps one JSON reply per key in a file under the app's cache directory. The file holds a
 * timestamp line, then an "interval,hash" line, then the raw content. save writes that layout and
 * load parses it back, deleting the file when the header is malformed or the hash does not match.
 * isExpired loads the header lazily and compares it with the server clock from JSONProtocol.
 */
package com.quaneza.video.async.net.cache;

import android.content.Context;

import com.quaneza.video.async.net.protocol.JSONProtocol;
import com.quaneza.video.util.FileUtils;
import com.quaneza.video.util.LogUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.util.StringUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class JSONCacheFile implements JSONProtocol.CacheFile {
	public JSONCacheFile(Context context, String key){
		String cacheDir = StorageUtils.getCacheDirectory(context);
		if (cacheDir != null)
		{
			FileUtils.createDirs(cacheDir);
			// The file name is the key appended directly to the cache directory string. Without a
			// cache directory, file stays null and exists, delete and createNewFile all report
			// false.
			file = new File(cacheDir + key);
		}
		else {
			file = null;
		}
		mLoaded = false;
	}
	
	public long getTimestamp(){
		return mTimestamp;
	}
	
	public long getExpireInterval(){
		return mExpireInterval;
	}
	
	public File getFile(){
		return file;
	}
	
	@Override
	public String load(){
		// Reset first so a failed read forces isExpired to try again rather than trust stale
		// header fields.
		mLoaded = false;
		
		if (!exists())
		{
			return null;
		}

		StringBuilder sb = new StringBuilder();
		FileReader fr = null;
		BufferedReader br = null;
		try
		{
			fr = new FileReader(file);
			
			br = new BufferedReader(fr);
			
			mTimestamp = Long.parseLong(br.readLine());
			// A file with only one line makes readLine return null; it is handled as a corrupt
			// header.
			String line = br.readLine();
			if (line == null) throw new IOException("Missing expire line in cache file");
			String[] tmp = line.split(",");
			
			mExpireInterval = Long.parseLong(tmp[0]);
			
			// The hash part is optional; without it the stored hash stays 0 and the content check
			// is skipped.
			if(tmp.length > 1)
			{
				mContentHashCode = Integer.parseInt(tmp[1]);
			}
			
			char[] buf = new char[1024];
			int len;
			// Reading in blocks rather than by line keeps the content's own line breaks, so its
			// hashCode matches the one written by save.
			while(-1 != (len=br.read(buf)))
			{
				sb.append(buf, 0, len);
			}
			
			String res = sb.toString();
			
			// For example, if save stored hash 12345 but the content now hashes differently, the
			// file is dropped and null returned.
			if(mContentHashCode != 0 && mContentHashCode != res.hashCode())
			{
				LogUtils.e("The local cache fail to check by hash!");
				file.delete();
				return null;
			}
			
			mLoaded = true;
			return res;
		}
		catch(FileNotFoundException fe)
		{
			LogUtils.e(fe);
		}
		catch(NumberFormatException ne)
		{
			LogUtils.e(ne);
			// A header that is not a number means the file cannot be trusted, so it is removed and
			// the next save starts fresh.
			file.delete();
		}
		catch(IOException ie)
		{
			LogUtils.e(ie);
			file.delete();
		}
		finally
		{
			try
			{
				if(br!=null)br.close();
				if(fr!=null)fr.close();
			}
			catch(IOException e)
			{
				LogUtils.e(e);
			}
		}
		return null;
	}

	@Override
	public boolean save(long timestamp, long expireInterval, String content){
		if (!exists())
		{
			// A missing file is created first; if that fails nothing is written.
			if (!createNewFile()) return false;
		}
		if(StringUtils.isEmpty(content)) return false;
		FileWriter fw = null;
		BufferedWriter bw = null;
		try
		{
			// FileWriter truncates, so each save fully replaces the previous timestamp, interval,
			// hash and content.
			fw = new FileWriter(file);
			
			bw = new BufferedWriter(fw);
			
			bw.write(String.valueOf(timestamp));
			bw.write('\n');
			bw.write(String.valueOf(expireInterval));
			bw.write(',');
			bw.write(String.valueOf(content.hashCode()));
			bw.write('\n');
			bw.write(content);
			bw.flush();
			return true;
		}catch(IOException e){
			LogUtils.e(e);
		}
		finally{
			try {
				if(bw!=null)bw.close();
				if(fw!=null)fw.close();
			} catch (IOException ioe) {
				LogUtils.e(ioe);
			}
		}
		return false;
	}

	@Override
	public boolean exists(){
		if (file!=null)	return file.exists() && file.isFile();
		else return false;
	}
	
	@Override
	public boolean isExpired(){
		// if the cache not exists, of course expired...
		if (!exists()) return true;
		
		if (!mLoaded) load();
		
		// Fresh only when the interval is positive and server time lies in (timestamp, timestamp +
		// interval]. With timestamp 1000 and interval 500, time 1200 is fresh, while 1000 or 1600
		// count as expired.
		if(mExpireInterval > 0 && (JSONProtocol.currentServerTMS() > mTimestamp && JSONProtocol.currentServerTMS() <= mTimestamp + mExpireInterval))
			return false;
		else {
			return true;
		}
	}
	
	@Override
	public boolean delete() {
		if(file != null){
			return file.delete();
		}
		return false;
	}
	
	public boolean createNewFile() {
		try{
			return (file != null) && file.createNewFile();
		} catch(IOException ie){
			LogUtils.e(ie);
		}
		return false;
	}
	
	
	protected File file;

	private boolean mLoaded;
	private long mTimestamp;
	private long mExpireInterval;
	/**
	 * Stored as a long but compared with an int hashCode; 0 means no check.
	 */
	private long mContentHashCode = 0;
}
