/*
 * Unpacks a zip archive into a directory and packs a directory's contents into a zip archive,
 * streaming data through 1 MB buffers. Unzipping checks each entry's canonical destination against
 * the target directory and creates missing parent directories as it goes. Zipping walks the tree
 * recursively through addToZip, while writeZip owns the output stream and closes it even when a
 * file fails.
 */
package com.mirodor.classmate.zuoyeben.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	
	public static void unzip(File zipFile, String zipPath) throws IOException {
		File zipFileDir = new File(zipPath);
		if (!zipFileDir.exists()) {
			zipFileDir.mkdirs();
		}
		// The canonical form resolves '..' and links. The added trailing separator makes the later
		// prefix test match whole directory names, so a target of /data/out does not accept
		// /data/outside/x.
		String basePath = new File(zipPath + File.separator).getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				InputStream in = zf.getInputStream(entry);
				try {
					String str = zipPath + File.separator + entry.getName();
					File desFile = new File(str);
					// An entry whose resolved path leaves the base, such as ../x, aborts the whole
					// unzip with an IOException; entries already written stay on disk.
					if (!desFile.getCanonicalPath().startsWith(basePath)) {
						throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
					}
					if (entry.isDirectory()) {
						desFile.mkdirs();
						continue;
					}
					// An existing file is not deleted first; FileOutputStream truncates it, so the
					// entry overwrites its contents.
					if (!desFile.exists()) {
						File fileParentDir = desFile.getParentFile();
						if (!fileParentDir.exists()) {
							fileParentDir.mkdirs();
						}
						desFile.createNewFile();
					}
					OutputStream out = new FileOutputStream(desFile);
					try {
						byte buffer[] = new byte[1024 * 1024];
						int realLength;
						while ((realLength = in.read(buffer)) > 0) {
							out.write(buffer, 0, realLength);
						}
					} finally {
						out.close();
					}
				} finally {
					in.close();
				}
			}
		} finally {
			zf.close();
		}
	}

	private static void addToZip(File file, ZipOutputStream out, String base) throws IOException {
		// Top-level items get no prefix and deeper ones are joined with the platform separator, so
		// base b and file c.txt give the entry name b/c.txt on a '/' system.
		String entryName = base + (base.trim().length() == 0 ? "" : File.separator) + file.getName();
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				addToZip(f, out, entryName);
			}
		} else {
			byte[] buffer = new byte[1024 * 1024];
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 1024 * 1024);
			try {
				ZipEntry entry = new ZipEntry(entryName);
				out.putNextEntry(entry);
				int count;
				while ((count = bis.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				bis.close();
			}
			// Each file becomes one entry, closed before the next putNextEntry; directories get no
			// entry of their own, so empty directories are not stored.
			out.flush();
			out.closeEntry();
		}
	}

	public static void zip(String path, String zipPath) throws IOException {
		// Only the children of path are added, so the archive holds their names without the folder
		// itself: zipping /a that contains b/c.txt stores b/c.txt.
		List<File> files = Arrays.asList(new File(path).listFiles());
		writeZip(files, new File(zipPath));
	}

	private static void writeZip(Collection<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), 1024 * 1024));
		try {
			for (File file : files) {
				addToZip(file, out, "");
			}
		} finally {
			out.close();
		}
	}

}
