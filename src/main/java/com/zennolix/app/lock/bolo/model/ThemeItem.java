package com.zennolix.app.lock.bolo.model;

public class ThemeItem {

    public String _appPackage;

    public String _appName;

}
