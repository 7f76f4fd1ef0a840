package com.obnono.frankross.ui.home;
public class HomeActivity extends com.obnono.frankross.ui.common.BaseActivity {
  public static android.content.Intent newIntent(android.content.Context c, String s){return null;}
  public static android.content.Intent newIntent(android.content.Context c, String s, boolean b){return null;}
}
