package kd.bos.print.core.ctrl.common.variant;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/** A set holding its elements weakly; get returns the stored element equal to the argument. */
public class WeakHashSet
{
  private final WeakHashMap<Object, WeakReference<Object>> map = new WeakHashMap<Object, WeakReference<Object>>();

  public void add(Object obj) {
    // The value is a weak reference as well, so the map's value never keeps its own key reachable
    // and the entry can still clear.
    this.map.put(obj, new WeakReference<Object>(obj));
  }

  public Object get(Object obj) {
    WeakReference<Object> ref = this.map.get(obj);
    // Returns null when nothing equal was added or the stored element has been collected.
    return ref == null ? null : ref.get();
  }
}
