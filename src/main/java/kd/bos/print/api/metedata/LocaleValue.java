/*
 * Stores one value per language key in two parallel arrays, with size counting the used slots, and
 * exposes them through the Map interface. Lookups scan the slots linearly, putVal appends or
 * overwrites, and remove shifts later slots down through removeByIndex. getLocaleValue reads the
 * language from PrintContext and falls back to the zh_CN entry, while putTrimSample and trimSample
 * drop language entries equal to that default so only differing values are kept. Entry views hand
 * out fresh EntryNode copies, so changing one does not write back.
 */
package kd.bos.print.api.metedata;

import java.lang.reflect.Array;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.print.api.PrintContext;

public class LocaleValue<T> implements Map<String, T> {
	public static final String DEFAULT_LANG = "zh_CN";

	/**
	 * Initial array length, and also the length removeByIndex pads back up to after a removal.
	 */
	private static int langCapacity = 3;
	/**
	 * keys[i] and values[i] form one entry for each i below size; slots at or past size are
	 * unused.
	 */
	private String[] keys;
	private T[] values;
	private int size;

	public LocaleValue() {
		keys = new String[langCapacity];
		values = (T[]) new Object[langCapacity];
		size = 0;
	}

	public LocaleValue(String localeId, T value) {
		this();
		putVal(localeId, value);
	}

	public LocaleValue(T value) {
		this();
		putVal(DEFAULT_LANG, value);
	}

	@Override
	public boolean equals(Object obj) {
		// Checks entries in both directions, so each side's keys must map to equal values in the
		// other.
		if (obj instanceof LocaleValue) {
			LocaleValue<T> objValue = (LocaleValue<T>) obj;
			for (Entry<String, T> v : entrySet()) {
				if (v.getValue() == null && objValue.get(v.getKey()) != null) {
					return false;
				}

				if (!v.getValue().equals(objValue.get(v.getKey()))) {
					return false;
				}
			}

			for (Entry<String, T> v : objValue.entrySet()) {
				if (v.getValue() == null && get(v.getKey()) != null) {
					return false;
				}

				if (!v.getValue().equals(get(v.getKey()))) {
					return false;
				}
			}

			if (objValue.toString().length() != this.toString().length())
				return false;

			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// XOR does not depend on order, so the same entries in a different slot order give the
		// same hash; a null value adds 0.
		int hashcode = Integer.MIN_VALUE;
		for (Entry<String, T> item : entrySet()) {
			hashcode = hashcode ^ item.getKey().hashCode() ^ (item.getValue() == null ? 0 : item.getValue().hashCode());
		}
		return hashcode;
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public boolean containsKey(Object key) {
		for (int i = 0; i < size; i++) {
			if (keys[i] != null && keys[i].equals(key)) {
				return true;
			}

			if (keys[i] == null && key == null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		for (int i = 0; i < size; i++) {
			if (values[i] != null && values[i].equals(value)) {
				return true;
			}
			if (values[i] == null && value == null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public T get(Object key) {
		// Returns the first matching slot, or null when nothing matches.
		for (int i = 0; i < size; i++) {
			// 该位置的key为null时直接取该位置的值
			if (keys[i] == null || keys[i].equals(key)) {
				return values[i];
			}
		}
		return null;
	}

	public T getDefaultValue() {
		return get(DEFAULT_LANG);
	}

	/**
	 * Uses the current PrintContext language, treating null or empty as zh_CN, and falls back to
	 * the zh_CN entry when that language has none. Example: context en_US with only zh_CN stored
	 * returns the zh_CN value.
	 */
	public T getLocaleValue() {
		String lang = PrintContext.get().getLang();
		if (lang == null || lang.length() == 0) {
			lang = DEFAULT_LANG;
		}

		T value = this.get(lang);
		if(value == null){
			value = getDefaultValue();
		}
		return value;
	}

	@Override
	public T put(String key, T value) {
		return putVal(key, value);
	}

	/**
	 * With no default yet, the value becomes the default whatever key is given; a value differing
	 * from the default is stored under key; a value equal to the default removes key's own
	 * differing entry so get falls back. Example: default "A", key en_US holding "B",
	 * putTrimSample("en_US", "A") removes en_US. A null value is ignored.
	 */
	public void putTrimSample(String key, T value) {
		if (value == null) {
			return;
		}

		T defaultValue = getDefaultValue();
		if (defaultValue == null) {
			putVal(DEFAULT_LANG, value);
		} else if (!defaultValue.equals(value)) {
			putVal(key, value);
		}else if (defaultValue.equals(value) && !value.equals(get(key))) {
			remove(key);
		}
	}

	/**
	 * A lone entry under another language is first moved to zh_CN, then every other language whose
	 * value equals the default is removed.
	 */
	public void trimSample() {
		T defaultValue = getDefaultValue();

		if (defaultValue == null && size == 1) {// 只有一个语言key时，将其值作为默认语言的值
			defaultValue = values[0];
			this.remove(keys[0]);
			this.put(LocaleValue.DEFAULT_LANG, defaultValue);
		}

		if (defaultValue == null) {// 默认值为null的不做处理
			return;
		}

		// keySet returns a new HashSet, so removing entries inside this loop does not disturb the
		// iteration.
		Set<String> keySet = keySet();
		for (String key : keySet) {// 将和默认值相同的去掉
			if (DEFAULT_LANG.equals(key)) {// 默认语言不要移除
				continue;
			}
			if (defaultValue.equals(get(key))) {
				this.remove(key);
			}
		}
	}

	/**
	 * Overwrites an existing key in place, otherwise appends at index size, growing both arrays to
	 * exactly the new size when full. Example: with 3 slots used, a fourth key raises size to 4,
	 * copies both arrays to length 4 and stores at index 3. A null value is not stored and null is
	 * returned.
	 */
	final T putVal(String key, T value) {
		if (value == null) { // 不允许null值
			return null;
		}

		int i = 0;
		for (i = 0; i < size; i++) {
			if (keys[i].equals(key)) {
				values[i] = value;
				return value;
			}
		}
		size++;
		if (size > keys.length) {
			values = Arrays.copyOf(values, size);
			keys = Arrays.copyOf(keys, size);
		}
		keys[i] = key;
		values[i] = value;
		return value;
	}

	@Override
	public T remove(Object key) {
		for (int i = 0; i < size; i++) {
			if (keys[i] != null && keys[i].equals(key)) {
				T value = values[i];

				values = removeByIndex(values, i);
				keys = removeByIndex(keys, i);
				size--;
				return value;
			}
		}
		return null;
	}

	/**
	 * Builds a new array without the element at index, shifting later ones down, and adds one
	 * trailing null when the result would be shorter than langCapacity. Example: length 3 minus
	 * index 1 gives [a, c, null]; length 5 gives length 4 unpadded.
	 */
	private <A> A[] removeByIndex(A[] oldArr, int index) {
		List<A> list = new ArrayList<>(oldArr.length);
		for (A i : oldArr) {
			list.add(i);
		}

		list.remove(index);
		if (list.size() < langCapacity) {
			list.add(null);
		}
		return list.toArray((A[]) Array.newInstance(oldArr.getClass().getComponentType(), list.size()));
	}

	@Override
	public void putAll(Map<? extends String, ? extends T> m) {
		for (Entry<? extends String, ? extends T> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void clear() {
		// Only the used slots are nulled; the arrays keep their current length.
		for (int i = 0; i < size; i++) {
			values[i] = null;
			keys[i] = null;
		}
		size = 0;
	}

	@Override
	public Set<String> keySet() {
		// A fresh copy; changing the returned set does not change this map.
		Set<String> set = new HashSet<>(size);
		for (int i = 0; i < size; i++) {
			set.add(keys[i]);
		}
		return set;
	}

	@Override
	public Collection<T> values() {
		// Also a copy, in slot order.
		Collection<T> cv = new ArrayList<T>(size);
		for (int i = 0; i < size; i++) {
			cv.add(values[i]);
		}
		return cv;
	}

	@Override
	public Set<Entry<String, T>> entrySet() {
		return new EntrySet();
	}

	/**
	 * Detached key and value pair; setValue changes only this node.
	 */
	static class EntryNode<T> implements Map.Entry<String, T> {
		private final String key;
		private T value;

		public EntryNode(String key, T value) {
			this.key = key;
			this.value = value;
		}

		@Override
		public final String getKey() {
			return key;
		}

		@Override
		public final T getValue() {
			return value;
		}

		@Override
		public final T setValue(T newValue) {
			T oldValue = value;
			value = newValue;
			return oldValue;
		}
	}

	final class EntryIterator implements Iterator<Entry<String, T>> {
		/**
		 * Holds the size seen at creation, so next throws only when entries were added or removed
		 * since then, not when a value was overwritten.
		 */
		private int expectedModCount;
		private int index;

		EntryIterator() {
			expectedModCount = size;
			index = 0;
		}

		@Override
		public boolean hasNext() {
			return index != size;
		}

		@Override
		public Entry<String, T> next() {
			if (size != expectedModCount)
				throw new ConcurrentModificationException();
			int i = index;
			if (i >= size)
				throw new NoSuchElementException();

			index = (i + 1);
			return new EntryNode<>(keys[index - 1], values[index - 1]);

		}
	}

	final class EntrySet extends AbstractSet<Entry<String, T>> {
		@Override
		public final int size() {
			return size;
		}

		@Override
		public final void clear() {
			LocaleValue.this.clear();
		}

		@Override
		public final Iterator<Entry<String, T>> iterator() {
			return new EntryIterator();
		}

		@Override
		public final boolean contains(Object o) {
			// Matches on the key alone; the entry's value is not compared.
			if (!(o instanceof Map.Entry))
				return false;
			Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
			Object key = e.getKey();
			return LocaleValue.this.containsKey(key);
		}

		@Override
		public final boolean remove(Object o) {
			// Removes by the entry's key alone and reports true only when a non-null value came
			// out.
			if (o instanceof Map.Entry) {
				Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
				Object key = e.getKey();
				return LocaleValue.this.remove(key) != null;
			}
			return false;
		}

		@Override
		public final void forEach(Consumer<? super Entry<String, T>> action) {
			if (action == null) {
				throw new NullPointerException();
			}
			if (size > 0) {
				int mc = size;
				for (int i = 0; i < size; ++i) {
					action.accept(new EntryNode<>(keys[i], values[i]));
				}
				// The size change is checked only after every entry was passed to action.
				if (size != mc) {
					throw new ConcurrentModificationException();
				}
			}
		}
	}

}
