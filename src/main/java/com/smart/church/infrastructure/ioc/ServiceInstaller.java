/*
 * Guice module that registers the six service classes with untargeted bindings, so Guice knows
 * them when the injector is built and creates each from its injectable constructor, filling its
 * dependencies from bindings such as those in RepositoryInstaller.
 */
package com.smart.church.infrastructure.ioc;

import com.google.inject.AbstractModule;
import com.smart.services.ChurchService;
import com.smart.services.EventService;
import com.smart.services.FollowerService;
import com.smart.services.MediaService;
import com.smart.services.UserService;
import com.smart.services.WallService;

public class ServiceInstaller extends AbstractModule {
    @Override
    protected void configure() {
        bind(UserService.class);
        bind(ChurchService.class);
        bind(FollowerService.class);
        bind(EventService.class);
        bind(WallService.class);
        bind(MediaService.class);
    }
}
