/*
 * Declares a LinearLayout subclass with no behaviour of its own: all three constructors only pass
 * their arguments up to LinearLayout.
 */
package com.lorronor.apkbackup.restore.tool.sdCard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MyRadioGroup extends LinearLayout{

    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }
    public MyRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
