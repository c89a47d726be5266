// Stand-in for FlycoTabLayout's CustomTabEntity (com.flyco.tablayout), which no registry here
// serves: one tab of a CommonTabLayout, its title and its two icon drawable resources.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
