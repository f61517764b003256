package com.renlelio.SecureCredential.service;

import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;
import com.renlelio.base.secure.LogHelper;

import java.nio.charset.StandardCharsets;

public class RandomKeyGenerator {

    private static Component coreComponent;

    private static String logTag = "SIDUnique_Tag.java";

    /**
     * The core component is fetched once and shared by all calls. The random bytes become a String
     * with one character per byte (ISO-8859-1).
     */
    public static String getRandomString(int randomStringLength) {
        if (coreComponent == null) {
            coreComponent = CoreComponentFactory.getInstance();
        }
        // the length is rounded up to an even number
        if (randomStringLength % 2 != 0) {
            randomStringLength++;
        }
        LogHelper.d(logTag, "随机数长度：" + randomStringLength);
        return new String(coreComponent.GetRandom(randomStringLength), StandardCharsets.ISO_8859_1);
    }
}
