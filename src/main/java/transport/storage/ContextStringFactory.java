/*
 * Dagger factory that supplies the database name as a String: each get call fetches the
 * application context from the provider and passes it to provideDatabaseName.
 */
package transport.storage;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextStringFactory implements Factory<String> {
  private final Provider<Context> applicationContextProvider;

  public ContextStringFactory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public String get() {
    return provideDatabaseName(applicationContextProvider.get());
  }

  public static ContextStringFactory create(Provider<Context> applicationContextProvider) {
    return new ContextStringFactory(applicationContextProvider);
  }

  /**
   * Delegates to CacheBundle.getDatabaseName and throws instead of returning null, as a
   * non-nullable provider must.
   */
  public static String provideDatabaseName(Context applicationContext) {
    return Preconditions.checkNotNull(CacheBundle.getDatabaseName(applicationContext), "Cannot return null from a non-@Nullable @Provides method");
  }
}
