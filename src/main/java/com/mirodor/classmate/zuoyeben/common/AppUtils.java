/*
 * Static helpers for the app's bitmaps, preferences, language, file paths, HTTP posts, zip
 * extraction and file input and output. The bitmap methods work on Android Bitmap objects, and
 * several of them recycle their input. The path builders compose locations under the AppPaths root
 * directories from user, resource and question ids. The form and upload methods share one pattern:
 * they build an Apache HttpClient request with UTF-8 form or multipart parts, and they either pass
 * failures to the caller through rethrow or swallow them and return null. The click-debounce
 * methods keep their own last-accepted timestamps in static fields, which every caller in the
 * process shares.
 */
package com.mirodor.classmate.zuoyeben.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.ApiException;
import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.UserSession;
import com.mirodor.classmate.zuoyeben.model.AssignmentRecord;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.ui.login.LoginActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AppUtils {
	/**
	 * Log tag used by the upload methods, syncLanguage and downloadFile.
	 */
	private static final String TAG = "a";

	/**
	 * Adds 0.5 before the int cast so the result is rounded rather than truncated, e.g. 3 dip at
	 * density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
	 */
	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density
				+ 0.5f);
	}

	/**
	 * Draws the source through a zero-saturation color matrix onto a new RGB_565 bitmap of the
	 * same size, so the result has no alpha channel.
	 */
	public static Bitmap toGrayscale(Bitmap bmpOriginal) {
		int width, height;
		height = bmpOriginal.getHeight();
		width = bmpOriginal.getWidth();

		Bitmap bmpGrayscale = Bitmap
				.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas c = new Canvas(bmpGrayscale);
		Paint paint = new Paint();
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
		paint.setColorFilter(f);
		c.drawBitmap(bmpOriginal, 0, 0, paint);

		// The input is recycled here, so callers must not draw or read bmpOriginal after this
		// returns.
		bmpOriginal.recycle();

		return bmpGrayscale;
	}

	/**
	 * Each axis gets its own factor, target over source, so aspect ratio is not kept, e.g. 200x100
	 * to 100x100 scales by 0.5 and 1.0. The origin is not recycled and filtering is on.
	 */
	public static Bitmap scaleBitmap(Bitmap origin, float newWidth,
			float newHeight) {
		int height = origin.getHeight();
		int width = origin.getWidth();
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				true);
		return newBM;
	}

	/**
	 * Cuts off the rows below the last row that holds a pixel other than
	 * the background color.
	 */
	public static Bitmap trimBottomEdge(Bitmap bitmap, int backgroundColor) {

		if (bitmap == null) {
			return null;
		}

		// Used only for the verbose timing logs below.
		long startTime = System.currentTimeMillis();

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Copies the whole bitmap into one int array of width * height entries, so memory grows
		// with the image area.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		int top = 0, bottom = 0, left = 0, right = 0;

		bottom = getBottomCrop(width, height, pixels, backgroundColor);

		Log.v("--time00", "time5:"
				+ String.valueOf(System.currentTimeMillis() - startTime));

		// left, right and top stay 0, so only the height changes. The new height is one more than
		// the row index found, e.g. last content row 6 gives h = 7. When no row holds content the
		// index is -1, h is 0 and null is returned.
		int w = width - left - right;
		int h = bottom + 1 - top;

		Bitmap newbitmap;

		if (w > 0 && h > 0) {
			newbitmap = Bitmap.createBitmap(bitmap, left, top, w, h);
			Log.v("--time00", "time3:"
					+ String.valueOf(System.currentTimeMillis() - startTime));
			return newbitmap;
		}

		return null;
	}

	private static int getBottomCrop(int width, int height, int[] pixels,
			int backgroundColor) {
		// Starting at -1 makes a bitmap with no content rows report -1, which trimBottomEdge turns
		// into a height of 0 and a null result.
		int bottom = -1;

		int i = 0, a = 0;

		if (pixels == null) {
			return bottom;
		}

		// Rows are scanned top to bottom in row-major order with stride width, matching the
		// getPixels call. The result is the index of the last row holding a non-background pixel,
		// or -1 when no row does.
		for (i = 0; i < height; ++i) {
			for (a = 0; a < width; ++a) {
				if (pixels[i * width + a] != backgroundColor) {
					if (i > bottom)
						bottom = i;
					// One differing pixel is enough to mark the row, so the rest of that row is
					// skipped.
					break;
				}
			}
		}

		return bottom;
	}

	/**
	 * Creates an ARGB_8888 bitmap of exactly newWidth x newHeight and draws the source at its
	 * top-left. A dimension that fits keeps its size, and a dimension that is too large is
	 * squeezed to the target. For example, 300x100 into 200x200 draws into 0,0,200,100. Uncovered
	 * areas stay transparent, and the input is not recycled.
	 */
	public static Bitmap fitBitmapToSize(Bitmap bitmap, int newWidth,
			int newHeight) {
		if (bitmap == null) {
			return null;
		}

		int width = 0;
		int height = 0;
		Bitmap newBitmap = null;

		width = bitmap.getWidth();
		height = bitmap.getHeight();

		newBitmap = Bitmap.createBitmap(newWidth, newHeight,
				Bitmap.Config.ARGB_8888);

		if (newBitmap != null) {
			Canvas canvas = new Canvas(newBitmap);

			Rect dstRect = new Rect();
			Rect srcRect = new Rect(0, 0, width, height);

			// The four branches cover every combination of the two size comparisons, so dstRect is
			// always set before drawing.
			if (width <= newWidth && height <= newHeight) {
				dstRect.set(srcRect);
			} else if (height > newHeight && width <= newWidth) {
				dstRect.set(0, 0, width, newHeight);
			} else if (height <= newHeight && width > newWidth) {
				dstRect.set(0, 0, newWidth, height);
			} else if (height > newHeight && width > newWidth) {
				dstRect.set(0, 0, newWidth, newHeight);
			}
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
		}

		return newBitmap;
	}

	/**
	 * Scales the whole captured page, not just the visible part, so that it fits the display on
	 * both axes. ratio = 1 / max(picW/disW, picH/disH). For example, a 1080x5760 picture on a
	 * 1080x1920 display gives max(1, 3) = 3 and a 360x1920 bitmap. Smaller pictures are enlarged
	 * the same way. An empty 0x0 picture gives 1/0 = Infinity, then Infinity * 0 = NaN, which
	 * casts to 0, so null is returned.
	 */
	public static Bitmap captureWebView(WebView gradeAnswersWebView, Context context) {

		Picture snapShot = gradeAnswersWebView.capturePicture();

		int picW = snapShot.getWidth();
		int picH = snapShot.getHeight();

		DisplayMetrics dmetrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dmetrics);

		int disW = dmetrics.widthPixels;
		int disH = dmetrics.heightPixels;

		float ratio;

		ratio = Math.max((float) picW / (disW * 1.0f),
				(float) picH / (disH * 1.0f));

		ratio = 1 / ratio;

		int newWidth = (int) (ratio * picW);
		int newHeight = (int) (ratio * picH);

		if (newWidth != 0 && newHeight != 0) {
			Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			// Drawing into the destination rect is what applies the computed scale to the picture.
			canvas.drawPicture(snapShot, new Rect(0, 0, newWidth, newHeight));

			return bitmap;
		} else {
			return null;
		}

	}


	/**
	 * Returns "en" or "zh" from the "language" preference, falling back to the locale country.
	 * Unlike syncLanguage, it does not consult the eclass content provider when the preference is
	 * unset.
	 */
	public static String getLanguage(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Configuration config = context.getResources().getConfiguration();

		String lang = "";
		// -1: follow the system, 1: Chinese, 2: English
		int langFlag = sp.getInt("language", -1);
		if (langFlag == -1) {
			if (config.locale.getCountry().equals("CN")) {
				langFlag = 1;
			} else {
				langFlag = 2;
			}
		}
		if(langFlag == 2){
			lang = "en";
		}else{
			lang = "zh";
		}
		return lang;
	}



	/**
	 * A missing key returns "", which is also what setPreferenceString stores for null.
	 */
	public final static String getPreferenceString(final Context context, final String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString(key,"");
	}

	/**
	 * A missing key returns 0.
	 */
	public final static int getPreferenceInt(final Context context, final String key) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt(key, 0);
	}

	/**
	 * Local path of a resource file.
	 */
	public static String getResourcePath(FileInfo info) {
		return AppPaths.notebookDir + File.separator + info.getUserId()
				+ File.separator + info.getResourceId() + File.separator
				+ info.getFileName();
	}

	/**
	 * Same directory as getResourcePath, but it ends in the thumbnail file name.
	 */
	public static String getResourceSavePath(FileInfo info) {
		return AppPaths.notebookDir + File.separator + info.getUserId()
				+ File.separator + info.getResourceId() + File.separator
				+ info.getThumbFileName();
	}

	/**
	 * Same user/resource directory under notebookDir, ending in the resource name.
	 */
	public static String getPackagePath(ResourceInfo res){
		return AppPaths.notebookDir + File.separator + res.getUserId()
		+ File.separator + res.getResourceId() + File.separator
		+ res.getResourceName();
	}

	/**
	 * The zip sits directly in the unit directory, while getHtmlPath expects its contents unpacked
	 * into a subfolder named after the question id. For question q the paths are unit/q.zip and
	 * unit/q/q.html.
	 */
	public static final String getZipPath(AssignmentRecord record) {
		return getUnitDirPath(record) + File.separator + record.getQuestionId() + ".zip";
	}

	public static final String getHtmlPath(AssignmentRecord record) {
		return getUnitDirPath(record) + File.separator + record.getQuestionId()
				+ File.separator + record.getQuestionId() + ".html";
	}

	/**
	 * The "_a" and "_e" files sit beside the zip in the same unit directory.
	 */
	public static final String getEncryptedPathA(AssignmentRecord record) {
		return getUnitDirPath(record) + File.separator + record.getQuestionId() + "_a.kdl";
	}

	public static final String getEncryptedPathE(AssignmentRecord record) {
		return getUnitDirPath(record) + File.separator + record.getQuestionId() + "_e.kdl";
	}

	/**
	 * Uses type 1 of getDirectoryPath, so every per-question path above lives under
	 * userErrorDir/userId/questionId.
	 */
	public static final String getUnitDirPath(AssignmentRecord record){
		return getDirectoryPath(record.getUserId(), 1) + File.separator + record.getQuestionId();
	}

    /**
     * Reads a UTF-8 file into a string, or returns null on a read error.
     */
    public static String readFileToString(String filePath){
        // Reads one char at a time into the buffer. On any read error the partial content is
        // dropped and null is returned.
        StringBuffer localStringBuffer = new StringBuffer();
        BufferedReader bufreader = null;
        try {
            bufreader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
            int i;
            while((i = bufreader.read()) >= 0)
                localStringBuffer.append((char)i);
        } catch(IOException ioException) {
            ioException.printStackTrace();
            return null;
        }
        finally {
            try {
                if(bufreader != null)
                    bufreader.close();
            }
            catch(Exception exception1) { }
        }
        return localStringBuffer.toString();
    }

	/**
	 * Directory of a user: 1 user errors, 2 notebook, 3 marked work,
	 * anything else assignments.
	 */
	public static String getDirectoryPath(String userId,int errorType){
		// Any errorType other than 1, 2 or 3, including 0 and negatives, selects assignmentDir.
		String ret;

		if (errorType == 1) {
			ret = AppPaths.userErrorDir + File.separator + userId;
		} else if(errorType == 2){
			ret = AppPaths.notebookDir + File.separator + userId;
		} else if( errorType == 3 ) {
			ret = AppPaths.hupiDir + File.separator + userId;
		} else {
			ret = AppPaths.assignmentDir + File.separator + userId;
		}

		return ret;
	}

	/**
	 * Lives under assignmentDir, while getAnswerFilePath uses the same userId/questionId/answer
	 * layout under hupiDir.
	 */
	public static  String getAnswerPath(String userId,String questionId){
		return AppPaths.assignmentDir +
				File.separator + userId +
				File.separator + questionId +
				File.separator + "answer";
	}

	public static String getAnswerFilePath(String userId,String questionId, String fileName) {
		return AppPaths.hupiDir +
				File.separator + userId +
				File.separator + questionId +
				File.separator + "answer" +
				File.separator + fileName;
	}

	/**
	 * Differs from getOriginalAnswerPath only in its root: hupiDir here, assignmentDir there.
	 */
	public static String getOriginalPathK(String userId,String questionId){
		return AppPaths.hupiDir +
				File.separator + userId +
				File.separator + questionId +
				File.separator + "original";
	}

	public static String getOriginalAnswerPath(String userId,String questionId){
		return AppPaths.assignmentDir +
				File.separator + userId +
				File.separator + questionId +
				File.separator + "original";
	}

	/**
	 * Sends params as a UTF-8 url-encoded form and returns the UTF-8 body of a 200 reply. A
	 * timeout of -1 means 20000 ms. A non-200 status, an I/O error or the error-code check below
	 * all reach the caller through rethrow, unwrapped, even though no exception is declared.
	 * params must not be null.
	 */
	public static String postForm(String url, Map<String, String> params, int connectionTimeout, int readTimeout) {
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (!params.isEmpty()) {
			String[] keys = params.keySet().toArray(new String[0]);
			for (String key : keys) {
				String value = params.get(key);
				list.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, connectionTimeout == -1 ? 20000 : connectionTimeout);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, readTimeout == -1 ? 20000 : readTimeout);

			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String respStr = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				// A plain text search of the body for the errorCode "10005" pair. When it matches,
				// an ApiException is thrown instead of returning the body.
				if(respStr.contains("\"errorCode\":\"10005\"")){
					ApiException e = new ApiException();
					throw e;
				}
				return respStr;
			} else {
				throw new Exception("server status: " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * Sends the file as the multipart part "uploadFile", plus one UTF-8 string part per param,
	 * with fixed 20 s timeouts. Errors and the error-code check behave as in postForm.
	 */
	public static String uploadFile(String url, Map<String, String> params, File file) {
		HttpPost httpRequest = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();

		FileBody fileBody = new FileBody(file);
		entity.addPart("uploadFile", fileBody);
		try {
			if (!params.isEmpty()) {
				String[] keys = params.keySet().toArray(new String[0]);
				for (String key : keys) {
					String value = params.get(key);
					entity.addPart(key, new StringBody(value, Charset.forName("UTF-8")));
				}
			}
			httpRequest.setEntity(entity);

			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT,20000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 20000);

			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// No charset is passed here, so the library uses the entity's declared charset or
				// its own default, not the forced UTF-8 of postForm.
				String respStr = EntityUtils.toString(httpResponse.getEntity());
				if(respStr.contains("\"errorCode\":\"10005\"")){
					ApiException e = new ApiException();
					throw e;
				}else{
					return respStr;
				}

			} else {
				Log.d(TAG, httpResponse.getStatusLine().getStatusCode() + "");
				throw new Exception("server status: "+ httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			throw rethrow(e);
		}
	}

	/**
	 * Posts a form and reads the response body, unzipping it when it is gzip.
	 */
	public static String postFormForBody(String url,
			Map<String, String> params,int connectionTimeout,int readTimeout) {
		// Like postForm, but it skips the error-code check and reads through readResponseBody. A
		// reply that fails to decode yields null instead of an exception, while connection errors
		// and non-200 statuses are still rethrown.
		String ret = null;
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (!params.isEmpty()) {
			String[] keys = params.keySet().toArray(new String[0]);
			for (String key : keys) {
				String value = params.get(key);
				list.add(new BasicNameValuePair(key, value));
			}
		}
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT,
					connectionTimeout == -1 ? 20000 : connectionTimeout);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					readTimeout == -1 ? 20000 : readTimeout);
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ret = readResponseBody(httpResponse);
			} else {
				throw new Exception("server status: "
						+ httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			throw rethrow(e);
		}

		return ret;
	}

	/**
	 * Uploads a file and reads the response body; returns null on failure.
	 */
	public static String uploadFileForBody(String url,
			Map<String, String> params, File file) {
		// Unlike uploadFile, it never throws. A non-200 status or any exception is only logged,
		// and null is returned.
		String ret = null;
		HttpPost httpRequest = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		FileBody fileBody = new FileBody(file);
		entity.addPart("uploadFile", fileBody);
		try {
			if (!params.isEmpty()) {
				String[] keys = params.keySet().toArray(
						new String[0]);
				for (String key : keys) {
					String value = params.get(key);
					entity.addPart(key, new StringBody(value, Charset
							.forName("UTF-8")));
				}
			}
			httpRequest.setEntity(entity);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					HttpConnectionParams.CONNECTION_TIMEOUT, 20000);
			client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT,
					20000);
			HttpResponse httpResponse = client.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ret = readResponseBody(httpResponse);
			} else {
				Log.d(TAG, httpResponse.getStatusLine().getStatusCode() + "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Peeks at the first two bytes to choose between gzip and plain decoding, then reads the body
	 * as UTF-8. It returns null if anything fails.
	 */
	private static String readResponseBody(HttpResponse response) {
		BufferedInputStream bufferedInputStream = null;
		InputStreamReader in = null;
		String ret = null;
		try {
			InputStream inputStream = response.getEntity().getContent();
			bufferedInputStream = new BufferedInputStream(inputStream);
			// mark/reset puts the two peeked bytes back, so the GZIPInputStream still sees its own
			// header and the plain reader loses no text.
			bufferedInputStream.mark(2);
			byte[] header = new byte[2];
			int result = bufferedInputStream.read(header);
			bufferedInputStream.reset();
			// For bytes 0x1f, 0x8b this gives 0x1f00 | 0x8b = 0x1f8b. The mask keeps the negative
			// second byte from sign-extending over the high byte.
			int headerData = (header[0] << 8 | header[1] & 0xFF);
			// 0x1f8b is the gzip magic number
			if (result != -1 && headerData == 0x1f8b) {
				Log.d("HttpTask"," use GZIPInputStream  ");
				in = new InputStreamReader(new GZIPInputStream(
						bufferedInputStream), "utf-8");
			} else {
				Log.d("HttpTask"," not use GZIPInputStream");
				in = new InputStreamReader(bufferedInputStream, "utf-8");
			}
			char[] tempbuffer = new char[100];
			int temp = 0;
			StringBuffer sb = new StringBuffer();
			// Reads 100 chars at a time until read reports -1 at end of stream.
			while ((temp = in.read(tempbuffer)) > 0) {
				sb.append(tempbuffer, 0, temp);
			}
			ret = sb.toString();
		} catch (Exception e) {
			Log.e("HttpTask", e.toString(), e);
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
			}
			try {
				if (bufferedInputStream != null)
					bufferedInputStream.close();
			} catch (IOException e) {
			}
		}
		return ret;
	}

	/**
	 * Builds "col1 = ? and col2 = ? ..." for the given column names.
	 */
	public static String buildWhereClause(String[] colName) {
		// A null array throws. For example, {"a", "b"} gives "a = ? and b = ?", ready for
		// selection arguments in the same order.
		if (colName.length == 0) {
			return null;
		}
		String where = "";
		for (int i = 0; i < colName.length - 1; i++) {
			where += colName[i] + " = ? and ";
		}
		where += colName[colName.length - 1] + " = ?";
		return where;
	}

	/**
	 * Deletes depth-first, children before their directory, because File.delete only removes empty
	 * directories. Any failed delete is silently ignored.
	 */
	public static void deleteRecursively(File obj) {
		if (!obj.exists())
			return;
		if (obj.isFile()) {
			obj.delete();
		} else if (obj.isDirectory()) {
			File[] childrenFiles = obj.listFiles();
			if (childrenFiles == null || childrenFiles.length == 0) {
				obj.delete();
			} else {
				for (File c : childrenFiles) {
					deleteRecursively(c);
				}
				obj.delete();
			}
		}
	}

	/**
	 * Extracts every entry under targetPath, overwriting existing files. It throws IOException and
	 * stops at the first entry whose canonical path lies outside the target, so files extracted
	 * before that entry stay on disk.
	 */
	public static void unzipFile(File fileName, String targetPath)
	throws IOException {

		File extractDir = new File(targetPath);
		if (!extractDir.exists()) {
			extractDir.mkdirs();
		}
		// Canonical target plus a trailing separator, so a sibling such as "target2" does not pass
		// the prefix test.
		String basePath = new File(targetPath).getCanonicalPath() + File.separator;
		ZipFile zipFile = new ZipFile(fileName);
		try {
		for (Enumeration<?> entries = zipFile.entries(); entries
		.hasMoreElements();) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			InputStream in = zipFile.getInputStream(entry);
			// An entry name such as "../x" makes this path resolve outside the target, and the
			// canonical check below rejects it.
			String str = targetPath + File.separator + entry.getName();
			File desFile = new File(str);
			if (!desFile.getCanonicalPath().startsWith(basePath)) {
				in.close();
				zipFile.close();
				throw new IOException("zip entry outside target directory: "
						+ entry.getName());
			}

			if (entry.isDirectory()) {
				desFile.mkdirs();
				in.close();
				continue;
			}

			if (!desFile.exists()) {
				File fileParentDir = desFile.getParentFile();
				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}
				// Other entries are written as files. The parent directories are created first
				// because entries may arrive before their folders.
				desFile.createNewFile();
			}
			OutputStream out = new FileOutputStream(desFile);
			// A 1 MiB buffer is allocated for each file entry.
			byte buffer[] = new byte[1024 * 1024];
			int realLength;
			while ((realLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
			in.close();
			out.close();
		}
		} finally {
			zipFile.close();
		}
	}

	/**
	 * Saves the bitmap as PNG and recycles it.
	 */
	public static void saveBitmapPng(String filePath, Bitmap bitmap) {
		// With a null bitmap or a null or empty path nothing happens and the bitmap is not
		// recycled. The quality 30 has no effect because PNG compression is lossless.
		if (bitmap != null && filePath != null
				&& !filePath.equalsIgnoreCase("")) {
			BufferedOutputStream bos = null;
			try {
				File file = new File(filePath);
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();
				bos = new BufferedOutputStream(new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.PNG, 30, bos);
				bos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The bitmap is recycled whether or not the write succeeded, so callers must not
				// reuse it.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * commit writes synchronously, and its result is returned, so false means the value was not
	 * persisted.
	 */
	public static final boolean setPreferenceInt(final Context context,
			final String key, final int value) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		if (!editor.commit())
			return false;

		return true;
	}

	public static final boolean setPreferenceString(final Context context,
			final String key, final String value) {
		// null is stored as "", so a later getPreferenceString cannot tell null from empty.
		String saved = value == null ? "" : value;
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		final SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, saved);
		if (!editor.commit())
			return false;

		return true;
	}

public static final boolean setPreferenceBoolean(final Context context,
	final String key, final boolean value) {
SharedPreferences sp = PreferenceManager
		.getDefaultSharedPreferences(context);

final SharedPreferences.Editor editor = sp.edit();
editor.putBoolean(key, value);
if (!editor.commit())
	return false;

return true;
}

	/**
	 * Last accepted time for the 500 ms debounce. The 1 s, 2 s and alternate 1 s variants each
	 * keep their own field, so their windows are independent.
	 */
	private static long lastActionTime500ms = 0;

	/**
	 * Returns true when the last accepted call was under 500 ms ago. A rejected call does not move
	 * the timestamp. For example, accepted at t=1000, a call at 1300 gives dt 300 and true, and a
	 * call at 1600 gives dt 600, false, and a new timestamp of 1600. dt of 0 counts as not
	 * repeated.
	 */
	public static boolean isRepeatedClick500ms() {

		long curTime = System.currentTimeMillis();
		long dt = curTime - lastActionTime500ms;
		if (0 < dt && dt < 500) {
			return true;
		}
		lastActionTime500ms = curTime;
		return false;
	}


	private static long lastActionTime1s = 0;

	/**
	 * Same rule as isRepeatedClick500ms with a 1000 ms window.
	 */
	public static boolean isRepeatedClick1s() {

		long curTime = System.currentTimeMillis();
		long dt = curTime - lastActionTime1s;
		if (0 < dt && dt < 1000) {
			return true;
		}
		lastActionTime1s = curTime;
		return false;
	}

	private static long lastActionTime2s = 0;

	/**
	 * Same rule with a 2000 ms window.
	 */
	public static boolean isRepeatedClick2s() {

		long curTime = System.currentTimeMillis();
		long dt = curTime - lastActionTime2s;
		if (0 < dt && dt < 2000) {
			return true;
		}
		lastActionTime2s = curTime;
		return false;
	}


	private static long lastActionTime1sAlt = 0;

	/**
	 * Same 1000 ms rule as isRepeatedClick1s, but on a separate timestamp, so the two never block
	 * each other.
	 */
	public static boolean isRepeatedClick1sAlt() {

		long curTime = System.currentTimeMillis();
		long dt = curTime - lastActionTime1sAlt;
		if (0 < dt && dt < 1000) {
			return true;
		}
		lastActionTime1sAlt = curTime;
		return false;
	}

	/**
	 * Applies the chosen language; when none is chosen, asks the eclass
	 * provider and falls back to the system country.
	 */
	public static void syncLanguage(Context context){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		Resources resource = context.getResources();
		Locale locale;
		Configuration config = resource.getConfiguration();

		int langFlag = sp.getInt("language", -1);
		if (langFlag == -1) {
			Uri uri = Uri.parse("content://com.mirodor.classmate.eclass/int/language");
			// The query returns null when no provider answers. The int in the third column of the
			// last row wins, and with no rows the flag stays 0.
			Cursor c = context.getContentResolver().query(uri,null,null,null,null);
			langFlag = 0;
			if(c != null){
				while(c.moveToNext()){
					Log.d(TAG, ""+c.getString(0)+","+c.getString(1)+","+c.getString(2));
					langFlag = c.getInt(2);
				}
				c.close();
			}
			// A provider value of 0, or no value at all, falls back to the system country as in
			// getLanguage.
			if(langFlag == 0){
				if (config.locale.getCountry().equals("CN")) {
					langFlag = 1;
				} else {
					langFlag = 2;
				}
			}
		}
		// Every flag other than 2 selects Locale.CHINA.
		locale = (langFlag == 2) ? Locale.ENGLISH
				: Locale.CHINA;

		// Changes the locale on this context's Resources in place, so strings loaded afterwards
		// use it.
		config.locale = locale;
		resource.updateConfiguration(config, resource.getDisplayMetrics());
	}

	/**
	 * Shows the logout toast, opens LoginActivity with the caller's target name in the
	 * "TargetActivityName" extra, then marks the session as logged out.
	 */
	public static void logout(Context context,String targetActivityName) {

		Toast.makeText(context,
				context.getString(R.string.be_logout_msg),
				Toast.LENGTH_SHORT).show();

		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("TargetActivityName", targetActivityName);
		context.startActivity(intent);
		UserSession.getInstance().setLoggedIn(false);
	}

	/**
	 * Streams the file through MD5 in 8 KiB chunks. %032x left-pads with zeros, so a digest whose
	 * first byte is 0x00 still gives 32 hex digits starting with "00". It returns null when the
	 * path is not a regular file or hashing fails.
	 */
	public static String getFileMd5(String path){
		File file = new File(path);
		if(!file.isFile()){
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[8192];
		int len;
		try {
			digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			while((len=in.read(buffer))!=-1){
				digest.update(buffer, 0, len);
			}
			BigInteger bigInt = new BigInteger(1,digest.digest());
			return String.format("%032x", bigInt);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static String getPrefFileName(String userId){
		// For example, user "42" gives "42_pref.xml".
		return userId + "_pref.xml";
	}

	/**
	 * A URL that does not parse returns false before any host comparison.
	 */
	public static boolean isHostAllowed(String url,Context context){
		Log.v("--url:", url);

		String host = null;

		try {
			URL uu = new URL(url);
			host = uu.getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}

		String[] urlfilter = context.getResources().getStringArray(R.array.url_filter);

		// Allowed when the host is the configured server's host, or when it equals an entry of
		// url_filter exactly.
		if(host.equals(Uri.parse(MyApplication.getServerUrl()).getHost())){
			return true;
		}

		for(String item : urlfilter){
			if(item.equals(host)){
				return true;
			}
		}

		return false;
	}

	public static boolean deleteFile(String filePath){
		return new File(filePath).delete();
	}

	public static boolean isExistsFile(String filePath){
		return new File(filePath).exists();
	}

	/**
	 * Returns whether newName exists afterwards, so it is also true when newName already existed,
	 * even if oldName was missing.
	 */
	public static Boolean fileRename(String oldName, String newName){
		File oldFile = new File(oldName);
		File newFile = new File(newName);
		if (oldFile.exists()){
			oldFile.renameTo(newFile);
		}
		return newFile.exists();
	}

	/**
	 * Rounds rather than truncating, e.g. 31 px at scaledDensity 2 gives 15.5 + 0.5 = 16.0, so 16
	 * sp.
	 */
	public static int pxToSp(Context ctx, float pxValue) {
		final float scale = ctx.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Needs mounted external storage. The directory is everything before the last "/". A path
	 * without "/" makes substring(0, -1) throw, which is caught, so the method returns false. The
	 * bitmap is written at full PNG quality and is not recycled.
	 */
	public static boolean saveBitmapToPath(String path,Bitmap mBitmap) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return false;
		}
		try {
			File file;
			FileOutputStream out;
			File dir = new File(path.substring(0, path.lastIndexOf("/")));
			if(!dir.exists()){
				dir.mkdirs();
			}
			file = new File(path);
			out = new FileOutputStream(file);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * inSampleSize 2 halves each dimension, so a 2000x1000 image decodes to 1000x500 with a
	 * quarter of the pixels. It returns null when storage is not mounted, the file is missing or
	 * decoding fails.
	 */
	public static Bitmap decodeSampledBitmap(String path) {
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		}
		File file;
		file = new File(path);
		if(!file.exists()){
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inMutable = false;
			opts.inSampleSize = 2;
			Bitmap bitmap =  BitmapFactory.decodeFile(file.getPath(),opts);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * reportDate must be epoch milliseconds as a decimal string. Any other input throws
	 * NumberFormatException to the caller. The output uses the default time zone and locale.
	 */
	public static String formatTimestamp(String reportDate) {
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		java.util.Date date = new java.util.Date(Long.parseLong(reportDate));

		return formatter.format(date);
	}

	/**
	 * The first argument is the text and the second is the path. The file is overwritten in the
	 * platform default charset, and errors are only printed.
	 */
	public static void writeStringToFile(String from, String to){
		File file = new File(to);
		BufferedWriter writer = null;
		try {
			if(!file.exists()){
				File pf = file.getParentFile();
				if(!pf.exists()){
					pf.mkdirs();
				}
				file.createNewFile();
			}
			FileWriter fw = new FileWriter(file);
			writer = new BufferedWriter(fw);
			writer.write(from);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads a file by POST to the given path.
	 * @return true when the file exists afterwards
	 */
	public static boolean downloadFile(String url, String path, int connectionTimeout, int readTimeout) {
		// Returns false without any network call when external storage is not mounted.
		String SDState = Environment.getExternalStorageState();
		if (!SDState.equals(Environment.MEDIA_MOUNTED)) {
			Log.d(TAG, "sdcard is not ready");
			return false;
		}

		File questionFile = new File(path);
		File parentFile = questionFile.getParentFile();
		if (!parentFile.exists()){
			parentFile.mkdirs();
		}

		HttpURLConnection urlConnection = null;
		FileOutputStream fileOutputStream = null;
		try {
			int fileLength = 0;
			URL url2 = new URL(url);
			urlConnection = (HttpURLConnection) url2.openConnection();
			urlConnection.setReadTimeout(readTimeout);
			urlConnection.setConnectTimeout(connectionTimeout);

			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			// The request goes out as a POST with no body written.
			urlConnection.setRequestMethod("POST");
			urlConnection.connect();

			// The content length is only logged and is not compared with the bytes received.
			fileLength = urlConnection.getContentLength();
			Log.d(TAG, "fileLength:"+fileLength);

			InputStream inputStream = urlConnection.getInputStream();
			fileOutputStream = new FileOutputStream(questionFile);
			int len = 0;
			byte[] buffer = new byte[4096];
			// Copies in 4 KiB chunks until read returns -1, overwriting any existing file at path.
			while (true) {
				len = inputStream.read(buffer, 0, 4096);
				if (len == -1)
					break;
				fileOutputStream.write(buffer, 0, len);
			}
			fileOutputStream.flush();
			if (questionFile.exists()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();

			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// Rethrows a checked exception unchanged without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// At call sites T is inferred as RuntimeException, so this erased cast lets the original
		// checked exception propagate with its own type and stack trace. The return type exists
		// only so callers can write "throw rethrow(e)", and the method never returns.
		throw (T) thrown;
	}
}
