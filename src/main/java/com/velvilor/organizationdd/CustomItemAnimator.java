package com.velvilor.organizationdd;

import android.support.v7.widget.DefaultItemAnimator;

//The item animator of the DD list
public class CustomItemAnimator extends DefaultItemAnimator {
}
