// Stand-in for Baidu Mobile Stat (analytics), which no registry here serves in a form that loads: records nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void start(Context context) {
    }

    public static void setOn(Context context, int type) {
    }
}
