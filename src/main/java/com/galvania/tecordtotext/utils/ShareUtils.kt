/*
 * Builds ACTION_SEND intents for sharing plain text or one file, either through the system chooser
 * or narrowed to activities of one package family. The targeted text functions query every
 * activity that accepts text/plain, keep those whose package name and label match, wrap each in a
 * LabeledIntent and hand the list to a chooser. The broad functions pass a single intent straight
 * to a chooser. When nothing can receive the share, a centered toast is shown instead of starting
 * an activity.
 */
package com.galvania.tecordtotext.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.elmemex.base.util.ToastUtil
import java.io.File

object ShareUtils {
    //分享文字到QQ
    fun shareTextToQQ(mContext: Context, string: String) {
        // This probe intent carries no text; it is only used to discover which activities accept a
        // text/plain send.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
        intent.type = "text/plain"
        val packageManager = mContext.packageManager
        val resolveInfoList =
            packageManager.queryIntentActivities(intent, 0)
        if (resolveInfoList.size > 0) {
            val targetIntents = ArrayList<Intent>()
            for (resolveInfo in resolveInfoList) {
                val activityInfo = resolveInfo.activityInfo
                val packageName = activityInfo.packageName
                // A package matches if its name contains the given prefix anywhere. Activities
                // whose label contains either excluded label are skipped, so they never appear in
                // the chooser.
                if (packageName.contains("com.tencent.mobileqq") && !resolveInfo.loadLabel(packageManager).toString().contains("QQ收藏") && !resolveInfo.loadLabel(packageManager).toString().contains("我的电脑")) {
                    val targeted = Intent()
                    targeted.action = Intent.ACTION_SEND
                    targeted.component =
                        ComponentName(activityInfo.packageName, activityInfo.name)
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "分享")
                    targeted.putExtra(Intent.EXTRA_TEXT, string)
                    targeted.type = "text/plain"
                    // LabeledIntent keeps each activity's own label and icon, so the chooser lists
                    // every matching entry under its own name.
                    targetIntents.add(LabeledIntent(targeted, activityInfo.packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon))
                }
            }
            if (targetIntents.size > 0) {
                // The last matching intent becomes the chooser's main target, and the rest are
                // passed as EXTRA_INITIAL_INTENTS. For example, with three matches, index 2 is the
                // main target and indices 0 and 1 are extras. With one match, the extras array is
                // empty.
                val chooser =
                    Intent.createChooser(targetIntents.removeAt(targetIntents.size - 1), "分享")
                if (chooser == null) {
                    return
                } else {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toTypedArray())
                }
                mContext.startActivity(chooser)
            } else {
                // Reached when some apps accept text but none pass the package and label filter.
                ToastUtil.showCenterToast("未安装QQ")
            }
        } else {
            ToastUtil.showCenterToast("没有可以分享的应用")
        }
    }

    //分享文字到微信
    fun shareTextToWX(mContext: Context, string: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
        intent.type = "text/plain"
        val packageManager = mContext.packageManager
        val resolveInfoList =
            packageManager.queryIntentActivities(intent, 0)
        if (resolveInfoList.size > 0) {
            val targetIntents = ArrayList<Intent>()
            for (resolveInfo in resolveInfoList) {
                val activityInfo = resolveInfo.activityInfo
                val packageName = activityInfo.packageName
                // This uses the same filtering as shareTextToQQ, with a different package prefix
                // and a single excluded label.
                if (packageName.contains("com.tencent.mm") && !resolveInfo.loadLabel(packageManager).toString().contains("微信收藏")) {
                    val targeted = Intent()
                    targeted.action = Intent.ACTION_SEND
                    targeted.component =
                        ComponentName(activityInfo.packageName, activityInfo.name)
                    targeted.putExtra(Intent.EXTRA_SUBJECT, "分享")
                    targeted.putExtra(Intent.EXTRA_TEXT, string)
                    targeted.type = "text/plain"
                    targetIntents.add(LabeledIntent(targeted, activityInfo.packageName, resolveInfo.loadLabel(packageManager), resolveInfo.icon))
                }
            }
            if (targetIntents.size > 0) {
                val chooser =
                    Intent.createChooser(targetIntents.removeAt(targetIntents.size - 1), "分享")
                if (chooser == null) {
                    return
                } else {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toTypedArray())
                }
                mContext.startActivity(chooser)
            } else {
                ToastUtil.showCenterToast("未安装微信")
            }
        } else {
            ToastUtil.showCenterToast("没有可以分享的应用")
        }
    }

    //分享文字到系统
    fun shareTextToAll(mContext: Context, string: String) {
        // Unlike the targeted variants, this intent already carries the text, so the same intent
        // is used both for the query and for the chooser.
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, "选择分享")
        intent.putExtra(Intent.EXTRA_TEXT, string)
        intent.type = "text/plain"
        val packageManager = mContext.packageManager
        val resolveInfoList =
            packageManager.queryIntentActivities(intent, 0)
        if (resolveInfoList.size > 0) {
            mContext.startActivity(Intent.createChooser(intent, "分享"))
        } else {
            ToastUtil.showCenterToast("没有可以分享的应用")
        }
    }

    //分享单个文件到系统
    fun shareFileToAll(mContext: Context, path: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_SUBJECT, "选择分享")
        // On API 24 and later, the file is exposed as a content URI through FileProvider. Its
        // authority is the app package name plus ".fileprovider", which must match a provider
        // declared by the app. Older versions use a plain file URI.
        intent.putExtra(
            Intent.EXTRA_STREAM, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    mContext,
                    mContext.packageName + ".fileprovider",
                    File(path)
                )
            } else {
                Uri.fromFile(File(path))
            }
        )
        // Lets the chosen receiver read the content URI without holding its own storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The wildcard type is used because the file's type is not determined, so any app
        // accepting a send can appear.
        intent.type = "*/*"
        // The chooser is started without first querying for receivers.
        mContext.startActivity(Intent.createChooser(intent, "分享"))
    }
}
