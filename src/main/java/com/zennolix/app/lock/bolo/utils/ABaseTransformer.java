package com.zennolix.app.lock.bolo.utils;

public class ABaseTransformer {

    /**
     * Fixed key text (16 characters) that UnUsed encrypts the ad state file with.
     */
    public static final String seqKey = "b0L0L0ck$eqK3y16";
}
