/*
 * Dagger binding that builds ApplicationSharedPreferencesDao through its constructor. attach asks
 * the linker for the Context binding, and getDependencies reports that binding so the graph
 * resolves it. get then passes context.get() to the constructor, so attach must have run before
 * get. Each get call returns a new instance.
 */
package com.dorromex.tappointauth.application.dao;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ApplicationSharedPreferencesDao$$InjectAdapter
    extends
    Binding<ApplicationSharedPreferencesDao> implements
    Provider<ApplicationSharedPreferencesDao> {

  private Binding<Context> context;

  public ApplicationSharedPreferencesDao$$InjectAdapter() {
    super(
        "com.dorromex.tappointauth.application.dao.ApplicationSharedPreferencesDao",
        "members/com.dorromex.tappointauth.application.dao.ApplicationSharedPreferencesDao",
        false, ApplicationSharedPreferencesDao.class);
  }

  @Override
  public void attach(Linker linker) {
    // The key is the fully qualified class name, so this matches whatever binding the graph holds
    // for Context.
    context =
        (Binding<Context>) linker.requestBinding(
            "android.content.Context", ApplicationSharedPreferencesDao.class,
            getClass().getClassLoader());
  }

  @Override
  public void getDependencies(
      Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public ApplicationSharedPreferencesDao get() {
    ApplicationSharedPreferencesDao result =
        new ApplicationSharedPreferencesDao(context.get());
    return result;
  }

}
