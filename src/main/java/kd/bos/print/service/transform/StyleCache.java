package kd.bos.print.service.transform;

/**
 * The style cache as the readers of this package name it; the same cache as
 * {@link kd.bos.print.service.transform.style.StyleCache}.
 */
public class StyleCache extends kd.bos.print.service.transform.style.StyleCache {
}
