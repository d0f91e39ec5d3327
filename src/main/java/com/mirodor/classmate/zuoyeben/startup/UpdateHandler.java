/*
 * Runs on the Looper the handler was created on and turns the worker threads' message codes into
 * UI actions. Code 1 moves the progress bar, and 2 closes the dialogs and launches the package
 * installer. Code 3 shows the update prompt, whose buttons wire in the download and dismiss
 * listeners. Codes 4 and 5 show a toast only when the manager's showToast flag is set. All state
 * it reads and writes lives on the shared UpdateManager.
 */
package com.mirodor.classmate.zuoyeben.startup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.ui.widget.CustomDialogBuilder;

import java.io.File;
import java.util.Arrays;

/**
 * Handles updating message and progress.
 * 
 */
final class UpdateHandler extends Handler {
	final UpdateManager manager;
	
	/**
	 * Constructor UpdateHandler
	 * 
	 * @param manager
	 */
	UpdateHandler(final UpdateManager manager) {
		this.manager = manager;
	}

	/* (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(final Message msg) {
		switch (msg.what) {
		case 1:
			// 更新进度
			manager.progressBar.setProgress(manager.progress);
			break;
		case 2:
			// 下载完成
			if (manager.promptDialog != null && manager.promptDialog.isShowing()) {
				manager.promptDialog.dismiss();
			}
			if (manager.downloadDialog != null && manager.downloadDialog.isShowing()) {
				manager.downloadDialog.dismiss();
			}

			// 安装文件
			File apkFile = new File(manager.apkPath);
			// The installer opens only for this app's own package carrying the same signatures.
			// Otherwise the downloaded file stays on disk and nothing is shown.
			if (apkFile.exists() && hasInstalledAppSignature(apkFile)) {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Uri contentUri = FileProvider.getUriForFile(manager.context, "com.mirodor.classmate.zuoyeben.fileprovider", apkFile);
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
				} else {
					intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				manager.context.startActivity(intent);
			}

			break;

		case 3:
			// 提示更新
			CustomDialogBuilder promptBuilder = new CustomDialogBuilder(manager.context);
			promptBuilder.setTitle(manager.context.getString(R.string.update_info));
			// updateInfo is set by the check task before it posts message 3, so it is non-null
			// here.
			promptBuilder.setMessage(manager.updateInfo.desc);
			promptBuilder.setPositiveButton(manager.context.getString(R.string.download), new DownloadConfirmListener(manager));
			promptBuilder.setNegativeButton(manager.context.getString(R.string.later), new DismissListener(manager));

			manager.promptDialog = promptBuilder.create();
			manager.promptDialog.show();
			break;

		case 4:
			// 已经是最新版
			if (manager.showToast) {
				Toast.makeText(manager.context, manager.context.getString(R.string.latest_version), Toast.LENGTH_SHORT).show();
			}
			break;
		case 5:
			// 网络错误
			if (manager.showToast) {
				Toast.makeText(manager.context, manager.context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Checks that the archive is this app's package, signed with the installed app's certificates.
	 */
	private boolean hasInstalledAppSignature(final File apkFile) {
		PackageManager pm = manager.context.getPackageManager();
		String packageName = manager.context.getPackageName();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !packageName.equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element in order, so both certificate arrays must
			// have the same length and the same order.
			return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
