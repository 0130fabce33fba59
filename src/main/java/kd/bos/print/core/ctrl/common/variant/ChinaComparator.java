/*
 * Compares strings with a Collator for the Chinese locale, which sorts Chinese text by pinyin,
 * through one shared instance.
 */
package kd.bos.print.core.ctrl.common.variant;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** Orders strings the Chinese way (Chinese characters by pinyin). */
public final class ChinaComparator implements Comparator<String>
{
  private static final ChinaComparator INSTANCE = new ChinaComparator();
  private final Collator collator = Collator.getInstance(Locale.CHINA);

  private ChinaComparator() {
  }

  public static ChinaComparator getInstance() {
    return INSTANCE;
  }

  @Override
  public int compare(String s1, String s2) {
    // All comparisons on the shared collator are serialized, so concurrent sorts never use it at
    // the same time.
    synchronized (this.collator) {
      return this.collator.compare(s1, s2);
    }
  }
}
