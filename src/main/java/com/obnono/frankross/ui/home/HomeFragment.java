package com.obnono.frankross.ui.home;
public abstract class HomeFragment extends com.obnono.frankross.ui.common.BaseFragment {
  public static HomeFragment newInstance(){return null;}
}
