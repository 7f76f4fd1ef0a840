package com.obnono.frankross.ui.home;
/* Compile-only placeholder written by mistake by P-CATALOG's private check script (cwd slip); the start issue (HomeActivity/HomeFragment/LooperService) replaces this file whole. */
public abstract class LooperService extends android.app.Service {
  public static class LooperBinder extends android.os.Binder { public void onPageChanged(){} }
}
