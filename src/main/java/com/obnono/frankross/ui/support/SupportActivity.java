package com.obnono.frankross.ui.support;
public class SupportActivity extends com.obnono.frankross.ui.common.BaseActivity {
  public static android.content.Intent newIntent(android.content.Context c){return null;}
}
