/*
 * Empty marker interface; the repository interfaces extend it as IRepository<Object>.
 */
package com.smart.repositories;

public interface IRepository<T> {
}
