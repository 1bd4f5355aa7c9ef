/*
 * Round-trips strings through gzip and Base64. compressForGzip gzips the string's default-charset
 * bytes and Base64-encodes them, and decompressForGzip reverses both steps. I/O failures are
 * printed and yield null.
 */
package com.quaneza.video.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩解压缩工具类
 */
public class GzipUtils {

	/**
	 * 指定参数进行gzip压缩
	 */
	public static String compressForGzip(String primStr) {
		GZIPOutputStream gzip = null;
		String zipText = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(out);
			gzip.write(primStr.getBytes());
			// The stream must be closed before reading the buffer, because closing writes the
			// remaining compressed data and the gzip trailer.
			gzip.close();

			byte[] zipByte = out.toByteArray();
			out.flush();
			out.close();
			zipText = Base64.encodeToString(zipByte);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zipText;
	}
	
	

	/**
	 * 指定参数进行gzip解压缩
	 */
	public static String decompressForGzip(String zipText) {
		byte[] zipByte = Base64.decode(zipText);
		GZIPInputStream gunzip = null;
		String primStr = null;
		ByteArrayOutputStream out = null;
		try {
			out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(zipByte);
			gunzip = new GZIPInputStream(in);
			byte[] buffer = new byte[1024];
			int offset = -1;
			// read returns -1 at end of stream, and the loop stops on any count not above zero.
			while ((offset = gunzip.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, offset);
			}
			gunzip.close();
			in.close();
			out.close();
			// The bytes are decoded with the platform default charset, the same charset
			// compressForGzip used on this platform.
			primStr = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return primStr;
	}
	
	public static void main(String []args){
		String str = "wsh";
		String compressStr = GzipUtils.compressForGzip(str);
		System.out.println(compressStr);
		String decompressStr = GzipUtils.decompressForGzip(compressStr);
		System.out.println(decompressStr);
	}
	
}
