/*
 * Hands the Application to SdkContext once the framework has created it.
 */
package com.dradazo.app;

import android.app.Application;

import app.sdkcore.SdkContext;

/**
 * The application: it initialises the SDK before any of its activities is made.
 */
public class EditorApplication extends Application {
  @Override
  public void onCreate() {
    super.onCreate();
    SdkContext.initialize(this);
  }
}
