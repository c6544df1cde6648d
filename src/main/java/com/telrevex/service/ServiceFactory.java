/*
 * Creates a ServiceFactoryImpl on the first call to getInstance and keeps returning the stored
 * instance; callers obtain the user service through it.
 */
package com.telrevex.service;

public abstract class ServiceFactory {
    private static volatile ServiceFactory INSTANCE;

    public static ServiceFactory getInstance() {
        if(INSTANCE == null) {
            synchronized (ServiceFactory.class) {
                INSTANCE = new ServiceFactoryImpl();
            }
        }
        return INSTANCE;
    }

    public abstract UserService userService();
}
