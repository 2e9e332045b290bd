package com.zennolix.app.lock.bolo.model;

import java.io.Serializable;

/** Serializable so that a theme list can go in a fragment's arguments. */
public class ThemeItem implements Serializable {

    public String _appPackage;

    public String _appName;

}
