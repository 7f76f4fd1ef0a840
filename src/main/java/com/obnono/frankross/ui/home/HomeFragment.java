package com.obnono.frankross.ui.home;
/* Compile-only placeholder written by mistake by P-CATALOG's private check script (cwd slip); the start issue (HomeActivity/HomeFragment/LooperService) replaces this file whole. */
public abstract class HomeFragment extends com.obnono.frankross.ui.common.BaseFragment {
  public static HomeFragment newInstance(){return null;}
}
