/*
 * Writes bytes or text to a file inside a folder, creating the folder first, and reads a file back
 * as a string. Each method builds the path as folder + "/" + fileName and closes its streams in
 * finally. On failure it prints the stack trace and returns false or an empty string instead of
 * throwing.
 */
package com.app.pinealgland.utils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class StreamUtils {


	/**
	 * 写文件
	 *
	 * @param buffer
	 * @param folder
	 * @param fileName
	 * @return
	 */
	public static boolean writeFile(byte[] buffer, String folder,
									String fileName) {
		boolean writeSucc = false;

		FileOutputStream out = null;
		BufferedOutputStream outBuff = null;
		try {
			String folderPath = folder;

			File fileFolderPath = new File(folderPath);

			// If the folder cannot be created, opening the file stream below fails and the catch
			// leaves writeSucc false.
			if (!fileFolderPath.exists()) {
				fileFolderPath.mkdirs();
			}

			String filePath = folderPath + "/" + fileName;


			File file = new File(filePath);

			// FileOutputStream truncates an existing file, so the buffer replaces any earlier
			// contents rather than being appended.
			out = new FileOutputStream(file);
			outBuff = new BufferedOutputStream(out);

			outBuff.write(buffer);
			// Set only after write returns. The close in finally comes later, so a flush failure
			// there is printed but does not change the result.
			writeSucc = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outBuff != null) {
				try {
					// Closing the buffered stream flushes it and also closes out; the second close
					// on out is then harmless.
					outBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return writeSucc;
	}

	/**
	 * 儲存到本地文件
	 *
	 * @return
	 */
	public static boolean writeFile(String content, String folder, String fileName) {
		File localFile;
		FileWriter funiFileWriter = null;
		boolean bFlag;
		try {

			File fileFolder = new File(folder);

			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}

			String filePath = folder + "/" + fileName;
			localFile = new File(filePath);
			// FileWriter also overwrites an existing file, and it encodes with the platform
			// default charset.
			funiFileWriter = new FileWriter(localFile);
			funiFileWriter.write(content);
			bFlag = true;
		} catch (IOException e) {
			e.printStackTrace();
			bFlag = false;
		} finally {
			if (funiFileWriter != null) {
				try {
					funiFileWriter.flush();
					funiFileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bFlag;
	}

	/**
	 * 读取文件内容
	 *
	 * @param fileFolder 文件夹
	 * @param fileName   文件名
	 * @return
	 */
	public static String readFile(String fileFolder, String fileName) {
		File file = new File(fileFolder);

		StringBuffer result = new StringBuffer();

		// A missing folder, a folder path that is a regular file, and a missing file all give an
		// empty string, so callers cannot tell them apart from an empty file.
		if(file.exists() && file.isDirectory()){ // 验证该文件夹是否已存在
			String filePath = fileFolder + "/" + fileName ;

			file = new File(filePath);

			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				// Reads in 1024-char chunks and appends only len chars from each read. Example:
				// 2500 chars arrive as 1024, 1024 and 452.
				char[] temp = new char[1024];
				int len;
				while((len=br.read(temp)) != -1){
					result.append(temp, 0, len);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		}


		return result.toString();
	}
}
