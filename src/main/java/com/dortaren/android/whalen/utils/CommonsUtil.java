/*
 * Converts between Fahrenheit and Celsius settings by computing a value with a linear formula and
 * looking it up in the matching table, whose position serves as the state number. A value missing
 * from the table falls back to position 0, which holds 0. It also reads the app's version name.
 */
package com.dortaren.android.whalen.utils;

import android.content.Context;

public class CommonsUtil {
    //map 华氏温度与-电炉开关状态号码的对应
    public static int[] tempF = {
            0,82,81,80,79,78,77,76,75,74,73,72,71,70,69,68,67,66,65,64,63,62
    };
    //map 摄氏温度-电炉开关状态号码的对应
    public static int[] tempC = {
            0,27,26,25,24,23,22,21,20,19,18,17
    };


    /**
     * 由华氏温度获得摄氏温度（取整后处理）
     * @param f 华氏温度
     * @return 摄氏温度
     */
    public static int getTempCFromTempF(int f)
    {
        // Integer division truncates here: f=70 gives 17+4=21, which is found at position 7 and
        // returned.
        int c = 17 + (f-62)/2;//公式：C = 17+(F-62)/2
        //在表中查找与C相等的项，找不到时取第0项
        int index = 0;
        if (f == 0) {
            return  tempC[index];
        } else {
            // A miss, such as f=90 giving 31, leaves index at 0, so the method returns 0.
            for (int i=0; i<tempC.length; i++) {
                if (c == tempC[i]) {
                    index = i;
                }
            }
        }
        return tempC[index];
    }

    /**
     * 从摄氏温度获得华氏温度
     * @param c 摄氏温度
     * @return 华氏温度
     */
    public static int getTempFFromTempC(int c)
    {
        int index = 0;
        if (17 <= c && c <= 26) {
            // c=20 gives 69. The range 17..26 yields 63..81, so 27 is handled by the next branch
            // and maps to 82.
            int f = 63+(c-17)*2; //公式：63 + (C-17)*2
            for (int i=0; i<tempF.length; i++) {
                if (f == tempF[i]) {
                    index = i;
                }
            }
        } else if (c == tempC[1]) {
            index = 1;
        }
        return tempF[index];
    }

    /**
     * 获取软件版本号
     * @return 当前应用的版本号，获取失败时为null
     */
    public static String getAppInfo(Context context){
        // Any failure, including a missing package entry, makes the method return null.
        try {
            String pkName = context.getPackageName();
            return context.getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
        } catch (Exception e) {
        }
        return null;
    }
}
