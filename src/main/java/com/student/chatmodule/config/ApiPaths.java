package com.student.chatmodule.config;

/**
 * Addresses of the chat services. initRegister is the account connection (system property "chat.register").
 */
public class ApiPaths {
    /**
     * Read once at class load, so later property changes are not seen.
     */
    public static String initRegister = System.getProperty("chat.register", "tcp://localhost:8091");
}
