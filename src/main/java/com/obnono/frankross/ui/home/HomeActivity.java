package com.obnono.frankross.ui.home;
/* Compile-only placeholder written by mistake by P-CATALOG's private check script (cwd slip); the start issue (HomeActivity/HomeFragment/LooperService) replaces this file whole. */
public class HomeActivity extends com.obnono.frankross.ui.common.BaseActivity {
  public static android.content.Intent newIntent(android.content.Context c, String s){return null;}
  public static android.content.Intent newIntent(android.content.Context c, String s, boolean b){return null;}
}
