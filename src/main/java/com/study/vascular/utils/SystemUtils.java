/*
 * Gathers system helpers: the app's version name, opening a URI in another app with a toast when
 * no app can handle it, and reading the MAC address from shell output. getMacAddress runs busybox
 * ifconfig through execCommandUntil, which stops reading at the first line holding the keyword. It
 * then keeps the part of that line after the keyword.
 */
package com.study.vascular.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.study.common.log.LogUtils;
import com.study.vascular.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 系统相关的工具类
 */
public class SystemUtils {

    private static final String TAG = "SystemUtils";

    private SystemUtils() {
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // GET_SIGNATURES only adds signing data to the result, and only versionName is read.
            // On NameNotFoundException the empty string is returned.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, "获取版本号名称失败，error:" + Log.getStackTraceString(e));
        }

        return versionName;
    }

    public static void openUrl(Context context, String url) {
        openUri(context, Uri.parse(url));
    }

    public static void openUri(Context context, Uri url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first keeps startActivity from throwing when no app handles the
        // URI. The fallback toast goes through ToastUtils with the application context.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            ToastUtils.showShortToast(context.getString(R.string.device_not_done));
        }
    }

    /**
     * <p>执行Linux的shell命令ifconfig，返回包含关键字HWaddr的那一行中HWaddr之后的内容</p>
     */
    public static String getMacAddress() {
        String result = execCommandUntil("busybox ifconfig", "HWaddr");
        // null means the command finished with no line containing HWaddr. A matching line is cut
        // from just after that keyword, keeping the following space, up to but not including its
        // last character.
        if (result == null) {
            LogUtils.w(TAG, "网络异常");
            return "";
        }
        /*** 若返回结果含有HWaddr */
        if (result.length() > 0 && result.contains("HWaddr")) {
            /**
             * 获取MAC地址在结果中的位置后，依次后移6位就是真实地址段
             *
             * 返回如：wlan0     Link encap:Ethernet  HWaddr 00:11:88:05:11:54
             *
             *         上面返回的结果中“HWaddr”后的“00:11:88:05:11:54”才是该手机的Mac地址
             */
            result = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
        }

        // Text returned after a command error may lack HWaddr; it skips the cut and is returned as
        // read.
        return result;
    }

    /**
     * 执行linux命令，读到包含指定关键字的行即停止读取
     *
     * @param command      运行的指令
     * @param obstructions 终止读取的条件
     * @return 包含obstructions的那一行，未找到时为null；执行出错时返回已读取的内容
     */
    private static String execCommandUntil(String command, String obstructions) {
        String result = "";
        InputStreamReader isReader = null;
        BufferedReader bufferedReader = null;
        Process process = null;
        try {
            // 运行命令
            process = Runtime.getRuntime().exec(command);
            isReader = new InputStreamReader(process.getInputStream(), "UTF-8");
            // 获取返回结果
            bufferedReader = new BufferedReader(isReader);
            String lineStr;
            while ((lineStr = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, and this text is returned only when an
                // IOException interrupts the read.
                result += lineStr;

                if (lineStr.contains(obstructions)) {
                    break;
                }
            }
            // After a break, lineStr still holds the matching line; when the stream ends it is
            // null.
            return lineStr;
        } catch (IOException e) {
            LogUtils.w(TAG, "执行命令失败，error:" + Log.getStackTraceString(e));
        } finally {
            // Both reader layers are closed quietly, so a close failure cannot replace the value
            // already being returned.
            IoUtils.closeQuietly(isReader);
            IoUtils.closeQuietly(bufferedReader);
            // The command may still be writing after the matching line; it is ended here.
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }
}
