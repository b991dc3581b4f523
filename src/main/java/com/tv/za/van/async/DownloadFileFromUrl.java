/*
 * Downloads up to four files described by an ImageUrls object, the large, thumbnail, image and raw
 * resources, into the app's private files directory. Each one is fetched only when its file name
 * is non-null and non-empty, then streamed to a file whose location resolveInDir keeps inside that
 * directory. All four run in a fixed order in one try block, so the first failure skips the rest
 * and the caller gets a single error callback; otherwise it gets the OK callback.
 */
package com.tv.za.van.async;

import android.content.Context;
import android.os.AsyncTask;

import app.ui.ImageUrls;

import com.tv.za.van.vip.AppGlobalVariables;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileFromUrl extends AsyncTask<Object, Void, Void> {

	Exception ex = null;
	IGetFileFromUrl caller;
	String urlToFile;
	ImageUrls skin;
	AppGlobalVariables global;
	Context context;

	/**
	 * Builds baseDir/name and compares canonical paths, which resolves ".." segments and symbolic
	 * links; a name such as "../x" ends up outside baseDir and throws IOException. A separator is
	 * appended to the base first so that a sibling such as "files2" does not count as inside
	 * "files".
	 */
	private static File resolveInDir(File baseDir, String name)
			throws IOException {
		File file = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return file;
	}

	@Override
	protected Void doInBackground(Object... params) {

		try {

			// Arguments are positional: globals, caller, the ImageUrls to download, and a Context
			// that supplies the files directory.
			global = (AppGlobalVariables) params[0];
			caller = (IGetFileFromUrl) params[1];
			skin = (ImageUrls) params[2];
			context = (Context) params[3];
			
			// One 1024-byte buffer is shared by all four copy loops.
			byte data[] = new byte[1024];
			int count;

			if (skin.getFileName() != null && !skin.getFileName().isEmpty()) {
				// resource file
				URL largeUrl = new URL(skin.getLargeUrl());
				URLConnection largeUrlConnection = largeUrl.openConnection();
				largeUrlConnection.connect();
				InputStream inputLarge = new BufferedInputStream(
						largeUrl.openStream());

				String fileLargeName = skin.getFileName();
				// The name is checked before the output file is created, so a rejected name aborts
				// before anything is written.
				File fileLarge = resolveInDir(context.getFilesDir(), fileLargeName);

				// FileOutputStream replaces any existing file of the same name.
				OutputStream outputLarge = new FileOutputStream(fileLarge);

				// read returns -1 at end of stream, and only the count of bytes actually read is
				// written each pass.
				while ((count = inputLarge.read(data)) != -1) {
					outputLarge.write(data, 0, count);
				}

				outputLarge.flush();
				outputLarge.close();
				inputLarge.close();
			}
			if (skin.getThumbFile() != null && !skin.getThumbFile().isEmpty()) {

				// resource file
				URL thumbUrl = new URL(skin.getThumbUrl());
				URLConnection thumbUrlConnection = thumbUrl.openConnection();
				thumbUrlConnection.connect();
				InputStream inputThumb = new BufferedInputStream(
						thumbUrl.openStream());

				String fileThumbName = skin.getThumbFile();
				File fileThumb = resolveInDir(context.getFilesDir(), fileThumbName);

				OutputStream outputThumb = new FileOutputStream(fileThumb);

				while ((count = inputThumb.read(data)) != -1) {
					outputThumb.write(data, 0, count);
				}

				outputThumb.flush();
				outputThumb.close();
				inputThumb.close();
			}

			if (skin.getImageFile() != null && !skin.getImageFile().isEmpty()) {

				// resource file
				URL imageUrl = new URL(skin.getImageUrl());
				URLConnection imageUrlConnection = imageUrl.openConnection();
				imageUrlConnection.connect();
				InputStream inputImage = new BufferedInputStream(
						imageUrl.openStream());
					
				String fileImageName = skin.getImageFile();
				File fileImage = resolveInDir(context.getFilesDir(),
						fileImageName);

				OutputStream outputImage = new FileOutputStream(fileImage);
	
				while ((count = inputImage.read(data)) != -1) {
					outputImage.write(data, 0, count);
				}

				outputImage.flush();
				outputImage.close();
				inputImage.close(); 
			}


			// raw file, saved to the app's files directory
			if (skin.getRawName() != null && !skin.getRawName().isEmpty()) {

				URL raw = new URL(skin.getRawPath());
				URLConnection rawConnection = raw.openConnection();
				rawConnection.connect();
				InputStream inputRaw = new BufferedInputStream(raw.openStream());

				String fileRawName = skin.getRawName();
				File rawDirectory = resolveInDir(context.getFilesDir(), fileRawName);

				OutputStream outputRaw = new FileOutputStream(rawDirectory);

				while ((count = inputRaw.read(data)) != -1) {
					outputRaw.write(data, 0, count);
				}

				outputRaw.flush();
				outputRaw.close();
				inputRaw.close();

			}


		} catch (Exception e) {
			ex = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void x) {
		// Any failure, including a name rejected by resolveInDir, ends in the error callback,
		// possibly after earlier files were already saved.
		if (ex != null)
			caller.showGetFileFromUrlError();
		else
			caller.getFileFromUrlOK();
	}

}
