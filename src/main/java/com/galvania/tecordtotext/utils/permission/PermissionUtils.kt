/*
 * Runs an action behind a runtime permission check. If every permission in the list is already
 * granted, the action runs at once. Otherwise, a PermissionDialog asks first, and on confirm a top
 * PermissionPopDialog repeats the message while XXPermissions performs the request. Either result
 * dismisses the pop.
 */
package com.galvania.tecordtotext.utils.permission

import android.content.Context
import android.widget.Toast
import com.elmemex.base.baseclass.ForegroundObserver
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionUtils {
    fun askPermission(
        context: Context,
        msg: String,
        permission: List<String>,
        method: () -> Unit,
        deniedMethod: () -> Unit = {}
    ) {
        //判断是否已经授权
        if (XXPermissions.isGranted(context, permission)) {
            method()
        } else {
            // The cancel callback is empty, so declining here runs neither method nor
            // deniedMethod.
            PermissionDialog(context, {
                val pop =
                    PermissionPopDialog(context).setMsg(msg)
                pop.show()
                // This flag is set before the request starts and is not reset in this code.
                ForegroundObserver.hideAd = true
                XXPermissions.with(context).permission(permission).request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (pop.isShowing) pop.dismiss()
                        // With a partial grant, all is false and method does not run.
                        if (all) {
                            method()
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        if (pop.isShowing) pop.dismiss()
                        // deniedMethod runs only when the denial is permanent, but the toast is
                        // shown on every denial.
                        if (never) {
                            deniedMethod()
                        }
                        Toast.makeText(context, "缺少权限,请手动开启该权限", Toast.LENGTH_SHORT).show()
                    }
                })
            }, {}).setMsg(msg).show()
        }
    }


}
