/*
 * Declares a static share method taking a title, content, image URL and link.
 */
package com.dravodex.bang.utils;

import android.content.Context;

public class ShowView {
    public static void share(Context context, String title, String content, String imgUrl, String url) {
    }
}
