package apptest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

/** Runs the main looper, and reads the private state a test checks. */
final class TestSupport
{
  private TestSupport()
  {
  }

  static void idle(long millis)
  {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws ReflectiveOperationException
  {
    for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
      for (Field field : type.getDeclaredFields())
        if (field.getName().equals(name))
        {
          field.setAccessible(true);
          return (T) field.get(owner);
        }
    throw new NoSuchFieldException(name);
  }
}
