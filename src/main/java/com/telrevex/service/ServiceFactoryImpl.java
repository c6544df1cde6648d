/*
 * Creates one UserServiceImpl together with the factory and returns that same instance on every
 * userService call.
 */
package com.telrevex.service;

import com.telrevex.service.impl.UserServiceImpl;

/**
 * The factory's one implementation: hands out a single shared instance of each service.
 */
class ServiceFactoryImpl extends ServiceFactory {

    private final UserService userService = new UserServiceImpl();

    @Override
    public UserService userService() {
        return userService;
    }
}
