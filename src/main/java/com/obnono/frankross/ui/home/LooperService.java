package com.obnono.frankross.ui.home;
public abstract class LooperService extends android.app.Service {
  public static class LooperBinder extends android.os.Binder { public void onPageChanged(){} }
}
