package pool;

import android.util.Log;

import androidx.core.util.e_2;
import androidx.core.util.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides pooling factories for common types.
 *
 * <p>Any {@link Poolable} item created by the factories in this class has its {@link
 * StateVerifier} updated on acquire and on release.
 */
public final class FactoryPools {
  /**
   * Shared by every Poolable pool that needs no reset step.
   */
  private static final Resetter<Object> NO_OP_RESETTER =
      new Resetter<Object>() {
        @Override
        public void reset(Object object) {
          // Do nothing.
        }
      };

  /**
   * Returns a new {@link e_2} of lists that resets lists to empty
   * before releasing them.
   *
   * @param size The maximum number of lists to hold.
   * @param <T> The type of object contained in the {@link List}s.
   */
  public static <T> e_2<List<T>> createListPool(int size) {
    // Lists are cleared on release, so an acquirer always gets an empty list. The size limits how
    // many idle lists are kept, not how many are created.
    return createPoolWithResetter(
        new g_2<List<T>>(size),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            object.clear();
          }
        });
  }

  /**
   * Returns a new {@link e_2} of {@link List}s that resets {@link
   * List}s to empty before releasing them.
   *
   * @param <T> The type of object contained in the {@link List}s.
   */
  public static <T> e_2<List<T>> createDefaultListPool() {
    // Keeps at most 20 idle lists.
    return createListPool(20);
  }

  /**
   * Returns a new {@link e_2} of {@link Poolable}s.
   *
   * @param size The maximum number of objects to hold.
   * @param factory The factory to use to create new Objects.
   * @param <T> The type of object held by the pool.
   */
  public static <T extends Poolable> e_2<T> create(
      int size, Factory<T> factory) {
    return createPool(new g_2<T>(size), factory);
  }

  /**
   * Wraps a pool so that acquire never comes up empty and release always resets. Poolable items
   * have their StateVerifier updated on both paths.
   */
  private static final class FactoryPool<T> implements e_2<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final e_2<T> pool;

    FactoryPool(
        e_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T b() {
      T result = pool.b();
      // An empty pool falls back to the factory, so null is returned only if the factory returns
      // null.
      if (result == null) {
        result = factory.create();
        if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
          Log.v("FactoryPools", "Created new " + result.getClass());
        }
      }
      // Marked with b(false) on acquire, the counterpart of b(true) on release.
      if (result instanceof Poolable) {
        ((Poolable) result).getStateVerifier().b(false);
      }
      return result;
    }

    @Override
    public boolean a(T instance) {
      if (instance instanceof Poolable) {
        ((Poolable) instance) .getStateVerifier() .b(true);
      }
      // The reset runs before the object goes back, so a pooled object is never handed out
      // unreset. The return value is the underlying pool's result, and the reset has happened
      // either way.
      resetter.reset(instance);
      return pool.a(instance);
    }
  }

  private static <T extends Poolable> e_2<T> createPool(e_2<T> pool, Factory<T> factory) {
    return createPoolWithResetter(pool, factory, FactoryPools.<T>noOpResetter());
  }

  private static <T> e_2<T> createPoolWithResetter(e_2<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<>(pool, factory, resetter);
  }

  private static <T> Resetter<T> noOpResetter() {
    // The unchecked cast holds because the shared resetter never touches its argument.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  /**
   * Allows classes to reset objects being returned to a {@link e_2}.
   *
   * @param <T> The type of object that can be reset.
   */
  public interface Resetter<T> {
    void reset(T object);
  }

  /**
   * Creates new instances of {@code T}.
   *
   * @param <T> The type of object to be produced.
   */
  public interface Factory<T> {
    T create();
  }

  /**
   * A marker interface to allow {@link FactoryPools}'s generic type to functionally require a
   * subtype.
   */
  public interface Poolable {
    /**
     * Returns the {@link StateVerifier} that is updated when the object is acquired from or
     * returned to a {@link e_2}.
     */
    StateVerifier getStateVerifier();
  }
}
