/*
 * Guice module that maps each repository interface to its concrete class, so injecting an
 * interface yields that class. The dictionary repository instead comes from a provider method that
 * passes the injected CDictionaryRepository, DbDictionaryRepository and CJsonHelper into a new
 * CCachedDictionaryRepository.
 */
package com.smart.church.infrastructure.ioc;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.smart.database.DbDictionaryRepository;
import com.smart.repositories.IChurchRepository;
import com.smart.repositories.IDictionaryRepository;
import com.smart.repositories.IEventRepository;
import com.smart.repositories.IFollowerRepository;
import com.smart.repositories.IMediaRepository;
import com.smart.repositories.IUserRepository;
import com.smart.repositories.IWallRepository;
import com.smart.repositories.concrete.CCachedDictionaryRepository;
import com.smart.repositories.concrete.CChurchRepository;
import com.smart.repositories.concrete.CDictionaryRepository;
import com.smart.repositories.concrete.CEventRepository;
import com.smart.repositories.concrete.CFollowerRepository;
import com.smart.repositories.concrete.CMediaRepository;
import com.smart.repositories.concrete.CUserRepository;
import com.smart.repositories.concrete.CWallRepository;
import com.smart.utils.CJsonHelper;

public class RepositoryInstaller extends AbstractModule {
    @Override
    protected void configure() {
        // These bindings have no scope, so each injection gets a new instance unless the concrete
        // class declares its own scope.
        bind(IFollowerRepository.class).to(CFollowerRepository.class);
        bind(IUserRepository.class).to(CUserRepository.class);
        bind(IChurchRepository.class).to(CChurchRepository.class);
        bind(IFollowerRepository.class).to(CFollowerRepository.class);
        bind(IWallRepository.class).to(CWallRepository.class);
        bind(IEventRepository.class).to(CEventRepository.class);
        bind(IMediaRepository.class).to(CMediaRepository.class);
    }

    @Provides
    IDictionaryRepository provideCachedRepository(CDictionaryRepository innerRepository, DbDictionaryRepository dbDictionaryRepository, CJsonHelper jsonHelper) {
        return new CCachedDictionaryRepository(innerRepository, dbDictionaryRepository, jsonHelper);
    }
}
