/*
 * Opens a tapped resource row. Type "1" resources go to the handwriting viewer with the
 * ResourceInfo as an extra. Every other type needs a downloaded file recorded in the data store,
 * and the suffix of the first recorded file decides how it opens. If the record exists but the
 * package file is missing, the record is deleted and a what=3 message resets the row's download
 * widgets. Video and PDF files try a fixed external viewer first and fall back to the activity's
 * openResource; other suffixes go through FileIntentFactory.
 */
package com.mirodor.classmate.zuoyeben.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.mirodor.classmate.zuoyeben.R;
import com.mirodor.classmate.zuoyeben.common.AppUtils;
import com.mirodor.classmate.zuoyeben.common.FileIntentFactory;
import com.mirodor.classmate.zuoyeben.model.FileInfo;
import com.mirodor.classmate.zuoyeben.model.ResourceInfo;
import com.mirodor.classmate.zuoyeben.ui.display.handwriter.ShowHandwriteActivity;

import java.io.File;
import java.util.List;

final class ResourceOpenListener implements AdapterView.OnItemClickListener
{
  final NBHomeActivity activity;

  ResourceOpenListener(NBHomeActivity activity)
  {
    this.activity = activity;
  }

  public final void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The ResourceInfo is stored on the row using the resource-type view id as the tag key.
    ResourceInfo resource = (ResourceInfo)view.getTag(R.id.tv_vilr_resourceType);
    if (resource.getResourceType().equals("1"))
    {
      Intent handwriteIntent = new Intent();
      handwriteIntent.putExtra("resource", resource);
      handwriteIntent.setClass(this.activity, ShowHandwriteActivity.class);
      this.activity.startActivity(handwriteIntent);
      return;
    }
    List<FileInfo> list = this.activity.dataStore.listResourceFiles(resource.getUserId(), resource.getResourceId());
    // A null or empty list means nothing has been downloaded yet, which is handled by the final
    // else.
    if ((list != null) && (list.size() != 0))
    {
      FileInfo fileInfo = list.get(0);
      // The path checked on disk comes from the resource itself; fileInfo only supplies the
      // suffix.
      String str = AppUtils.getPackagePath(resource);
      File file = new File(str);
      if (!file.exists())
      {
        // The stored record points to a missing file: drop it and reset the item's download state
        this.activity.dataStore.deleteResourceFiles(resource.getUserId(), resource.getResourceId());
        Message localMessage = new Message();
        localMessage.what = 3;
        Bundle localBundle = new Bundle();
        // This tag must match the one the list row carries, "userId/resourceId", or the handler
        // finds no view and ignores the message.
        localBundle.putString("tag", resource.getUserId() + "/" + resource.getResourceId());
        localMessage.setData(localBundle);
        this.activity.handler.sendMessage(localMessage);
        return;
      }
      String suffix = fileInfo.getFileSuffix();
      // Suffix checks are case sensitive, so "APK" or "MP4" skip these branches and reach the
      // generic path.
      if (suffix.equals("apk"))
      {
        this.activity.showMessage(this.activity.getString(R.string.not_support_apk));
        return;
      }
      if ((suffix.equals("mp4")) || (suffix.equals("wmv")))
      {
        // With an explicit component, startActivity throws ActivityNotFoundException when that app
        // is not installed, and the catch falls back to openResource.
        ComponentName componentName = new ComponentName("me.abitno.vplayer.t", "me.abitno.vplayer.VideoActivity");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(268435456);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        intent.setComponent(componentName);
        try
        {
          this.activity.startActivity(intent);
        }
        catch (Exception localException3)
        {
          this.activity.openResource(str, fileInfo);
        }
      }
      else if (suffix.equals("pdf"))
      {
        ComponentName componentName = new ComponentName("com.adobe.reader", "com.adobe.reader.AdobeReader");
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(268435456);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        intent.setComponent(componentName);
        try
        {
          this.activity.startActivity(intent);
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
          this.activity.openResource(str, fileInfo);
        }
      }
      else
      {
        Intent intent = FileIntentFactory.createIntent(str, fileInfo.getFileSuffix());
        try
        {
          // A null intent is reported as unsupported instead of being started.
          if (intent != null)
          {
            this.activity.startActivity(intent);
          }
          else
          {
            this.activity.showMessage(this.activity.getString(R.string.not_support_now));
          }
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
          this.activity.showMessage(this.activity.getString(R.string.open_failed));
        }
      }
    }
    else
    {
      // There is no file record for this resource, so the user is asked to download it first.
      this.activity.showMessage(this.activity.getString(R.string.load_first_info));
    }
  }
}
