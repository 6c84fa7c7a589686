package apptest;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.lang.reflect.Field;
import java.time.Duration;

/** Runs the main looper, reads the private state a test checks, and finds the download to move on. */
final class TestSupport
{
  private TestSupport()
  {
  }

  static void idle(long millis)
  {
    // Advances the paused main looper's clock by millis and runs every task due within that span.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /** The request that the expansion file's dialog enqueued last. */
  static ShadowDownloadManager.ShadowRequest downloadRequest(Context context) throws ReflectiveOperationException
  {
    // This must run after the dialog's button has enqueued a download. With no dialog shown, the
    // reflection fails on the null owner.
    long id = field(ShadowDialog.getLatestDialog(), "s_downloadID");
    return shadowOf(shadowOf(context.getSystemService(DownloadManager.class)).getRequest(id));
  }

  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws ReflectiveOperationException
  {
    // Walks up the superclasses so private fields of a base class are found, taking the most
    // derived match. The unchecked cast fails only at the caller if T is wrong.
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
