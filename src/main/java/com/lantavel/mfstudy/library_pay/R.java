package com.lantavel.mfstudy.library_pay;

public final class R {
  public static final class string {
    public static final int app_name = 0x7f100034;
    // aapt resource value: 0x7f100034

    private string() {}
  }
}
