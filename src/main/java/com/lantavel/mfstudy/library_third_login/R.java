package com.lantavel.mfstudy.library_third_login;

public final class R {
  public static final class string {
    public static final int app_name = 0x7f100034;
    // aapt resource value: 0x7f100034

    public static final int login_app_name = 0x7f1000d4;
    // aapt resource value: 0x7f1000d4

    private string() {}
  }
}
