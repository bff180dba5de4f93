/*
 * Static helpers for collections and arrays: reflective copying and filtering that instantiate the
 * result collection from a class name, equality with or without order, merging lists so duplicates
 * are dropped before appending or prepending, splitting a list into fixed-width rows, joining to
 * and splitting from text, and array concatenation and removal. The default separator is one
 * private static field used by both readFromString and writeToString.
 */
package com.m4399.forums.utils;

import com.m4399.forumslib.utils.ReflectUtil;
import com.m4399.forumslib.utils.StringUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 数组以及列表工具类，提供一些有用的操作方法
 *
 */
public class CollectionsUtil {
    /**
     * Predicate for match; returning true keeps the element.
     */
    public static interface Matcher<E> {
        public boolean match(E e);
    }

    /**
     * Produces the text writeToString joins; elements whose text is blank are left out.
     */
    public static interface Converter<T> {
        public String toString(T t);
    }

    /**
     * 对集合中的各元素执行{@link Collector#collect(Object)}操作，实现一个集合到另一个集合的转换（无须调用方进行循环操作）
     *
     * @param collection 需要操作的集合，不能为null
     * @param collector  收集操作的接口，不能为null
     * @param superClass 需要返回的集合类型，可以为空（此时按传入集合类型返回）
     * @return superClass不为空时，以superClass类型输出，否则以传入的集合类型输出
     */
    public static <T, R, F> T collect(Collection<F> collection,
                                      Collector<F, R> collector, Class<R>... superClass) {
        // ReflectUtil builds the result from a class name: superClass[0] when given, otherwise the
        // input's own runtime class, so an ArrayList in gives an ArrayList out.
        Collection<R> result;
        if (superClass != null && superClass.length > 0) {
            result = (Collection<R>) ReflectUtil.newInstance(superClass[0].getName());
        } else {
            result = (Collection<R>) ReflectUtil.newInstance(collection.getClass().getName());
        }
        for (F f : collection) {
            result.add(collector.collect(f));
        }
        // The cast is unchecked, so a T that does not match the created collection fails with
        // ClassCastException at the caller.
        return (T) result;
    }

    /**
     * 比较数组中的内容是否一样，考虑顺序
     */
    public static <T> boolean equals(Collection<T> collA, Collection<T> collB) {
        if (collA == null && collB == null)
            return true;
        if (collA == null || collB == null)
            return false;
        // Equal sizes let both iterators advance in step, so iterator2.next() never runs past its
        // end; elements of collA must be non-null because equals is called on them.
        if (collA.size() != collB.size())
            return false;
        Iterator<T> iterator1 = collA.iterator();
        Iterator<T> iterator2 = collB.iterator();
        while (iterator1.hasNext()) {
            if (!iterator1.next().equals(iterator2.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 比较数组中的内容是否一样，不考虑顺序
     */
    public static <T> boolean equalsIgnoreIndex(Collection<T> collA, Collection<T> collB) {
        if (collA == null && collB == null)
            return true;
        if (collA == null || collB == null)
            return false;
        if (collA.size() != collB.size())
            return false;
        for (T a : collA) {
            if (!collB.contains(a))
                return false;
        }
        return true;
    }

    public static Object getKeyAtPosition(Map map, int position) {
        // Copies the key set to an array on every call, so position follows the map's iteration
        // order; a position outside 0..size-1 throws ArrayIndexOutOfBoundsException.
        return map.keySet().toArray()[position];
    }

    /**
     * 集合是否为空或者不存在任何元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 集合是否不为空且存在元素
     */
    public static boolean isNotEmpty(Collection<?> collections) {
        return collections != null && !collections.isEmpty();
    }

    /**
     * 把一维数组按照每行n列的方式转化为二维数组，例如有数组a,　b，c，d，e，f， 要每3列转化为二维数组，则转化结果为:
     * [[a,b,c],[d,e,f]]，b第二行只有3个元素，因为原数组中没更多的元素
     *
     * @param list 原数组
     * @param size 每n列
     * @return 二维数据
     */
    public static <T> List<List<T>> list2line(List<T> list, int size) {
        if (list != null && list.size() != 0) {
            int mod = list.size();
            // 初始容量
            int row = mod / 3;
            // 复制一维数组到二维关联数组
            List<List<T>> temp = new ArrayList<List<T>>(row);
            int rowIndex = 0;
            // rowIndex steps by size, so size must be positive; e.g. 7 elements with size 3 give
            // rows of indices 0-2, 3-5 and 6, the last row shorter.
            while (rowIndex < mod) {
                List<T> rowTemp = new ArrayList<T>(size);
                for (int columnIndex = 0; columnIndex < size && (rowIndex + columnIndex) < mod; columnIndex++) {
                    rowTemp.add(list.get(rowIndex + columnIndex));
                }
                temp.add(rowTemp);
                rowIndex += size;
            }
            return temp;
        }
        // Null or empty input yields a new empty list, never null.
        return new ArrayList<List<T>>(0);
    }

    /**
     * 从一个集合里面提取通过匹配{@link Matcher#match(Object)}方法的元素，放入新的集合中
     *
     * @param collection 需要操作的集合，不能为null
     * @param matcher    匹配器，用于匹配集合中的元素
     * @return collection类型的集合，满足matcher算法的元素集合
     */
    public static <T, E> T match(Collection<E> collection, Matcher<E> matcher) {
        // Like collect, the result is a new instance of the input's runtime class, filled only
        // with elements the matcher accepts.
        T result = (T) ReflectUtil.newInstance(collection.getClass().getName());
        for (E e : collection) {
            if (matcher.match(e)) {
                ((Collection<E>) result).add(e);
            }
        }
        return result;
    }

    public static List<String> readFromString(String string) {
        return readFromString(string, separator);
    }

    /**
     * 把source中dest已有的元素去掉后，将其余元素添加到dest尾部
     */
    public static <T> void addTailAndSkipIfExist(List<T> dest, List<T> source) {
        if (dest == null)
            return;
        if (source == null || source.isEmpty())
            return;
        // The arguments are ordered so the caller's source list itself loses the elements dest
        // already has; e.g. dest [a,b], source [b,c] leaves source [c] and dest [a,b,c].
        removeDuplicate(source, dest);
        if (dest.isEmpty()) {
            dest.addAll(source);
        } else
            dest.addAll(dest.size(), source);
    }

    /**
     * 从一个集合里面去除另一个集合与其相同的元素
     */
    public static <T> void removeDuplicate(List<T> source, List<T> other) {
        if (source == null || source.isEmpty())
            return;
        if (other == null || other.isEmpty())
            return;
        // removeAll drops every occurrence in source that equals any element of other.
        source.removeAll(other);
    }

    /**
     * 比较数组中是否包含某个值
     */
    public static boolean valueInCollection(Object value, Collection collection) {
        return collection.contains(value);
    }

    /**
     * 比较数组中是否包含某个值
     */
    public static boolean valueInCollection(Object value, Object... array) {
        // Arrays.asList wraps the varargs array without copying it.
        return valueInCollection(value, Arrays.asList(array));
    }

    public static <T> void addFirstAndRemoveOldIfNeed(List<T> dest, List<T> source) {
        if (dest == null)
            return;
        if (source == null || source.isEmpty())
            return;
        // Here dest is cleaned instead, so old copies move to the front; e.g. dest [a,b,c], source
        // [c,d] gives [c,d,a,b].
        removeDuplicate(dest, source);
        dest.addAll(0, source);
    }

    public static <T> void addTailAndRemoveOldIfNeed(List<T> dest, List<T> source) {
        if (dest == null)
            return;
        if (source == null || source.isEmpty())
            return;
        // Old copies in dest move to the tail; e.g. dest [a,b,c], source [a,d] gives [b,c,a,d].
        removeDuplicate(dest, source);
        if (dest.isEmpty()) {
            dest.addAll(source);
        } else
            dest.addAll(dest.size(), source);
    }

    /**
     * 对数组中每个元素进行格式化，只读数组
     *
     * @return 返回每个元素被解析成String字符串拼接的String字符串，每个字符串之间加上separator
     */
    public static String writeToString(Collection<?> collection) {
        return writeToString(collection, separator);
    }

    public static List<String> readFromString(String string, String separator) {
        if (StringUtils.isBlank(string))
            return new ArrayList<>(0);
        // String.split treats the separator as a regular expression and drops trailing empty
        // strings.
        return asList(string.split(separator));
    }

    public static String writeToString(Collection<?> collection, String separator) {
        return writeToString(collection, separator, null);
    }

    public static <T> String writeToString(Collection<T> collection, String separator, Converter<T> converter) {
        if (collection == null || collection.isEmpty()) {
            return "";
        }
        if (converter == null) {
            converter = new DefaultConverter();
        }
        StringBuilder builder = new StringBuilder();
        for (T t : collection) {
            String text = converter.toString(t);
            // Each kept text is followed by the separator; e.g. [a, null, b] with "," and
            // DefaultConverter builds "a,null,b," before the last separator is cut.
            if (StringUtils.isNotBlank(text)) {
                builder.append(text).append(separator);
            }
        }
        // Reached when every element converted to blank text, so no separator needs trimming.
        if (builder.length() == 0)
            return "";
        return builder.substring(0, builder.length() - separator.length());
    }

    public static class DefaultConverter implements Converter {

        @Override
        public String toString(Object t) {
            // Null becomes the literal text "null", which is not blank and so is still written.
            return t == null ? "null" : t.toString();
        }
    }

    public static <T> List<T> asList(T... a) {
        if (a == null || a.length == 0) {
            return new ArrayList<T>(0);
        }
        // Unlike Arrays.asList, the result is a fresh resizable ArrayList the caller may add to.
        ArrayList<T> list = new ArrayList<T>(a.length);
        for (T t : a) {
            list.add(t);
        }
        return list;
    }
    
    public static <T> T[] add(T[] dsts, T... src) {
        // With either side null or empty, dsts itself is returned rather than a copy.
        if (dsts == null || dsts.length == 0 || src == null || src.length == 0) {
            return dsts;
        }
        // The new array takes dsts's runtime component type, so src elements must be storable in
        // it; e.g. [a,b] plus [c] gives a new [a,b,c].
        Object[] newArray = (Object[]) Array.newInstance(dsts.getClass().getComponentType(), dsts.length + src.length);
        System.arraycopy(dsts, 0, newArray, 0, dsts.length);
        System.arraycopy(src, 0, newArray, dsts.length, src.length);
        return (T[]) newArray;
    }

    public static <T> void addList(List<T> container, List<T> other) {
        if (other == null || other.isEmpty()) {
            return;
        }
        // container must be non-null whenever other has elements.
        container.addAll(other);
    }

    public static <T> T[] sub(T[] dsts, T... src) {
        if (dsts == null || dsts.length == 0 || src == null || src.length == 0) {
            return dsts;
        }
        // Matches are nulled in a clone and counted out of length, then non-null entries are
        // packed into a new array of that length; e.g. [a,b,a,c] minus [a] gives [b,c].
        Object[] result = dsts.clone();
        int length = result.length;
        for (T item : src) {
            if (item != null) {
                for (int i = 0, j = result.length; i < j; i++) {
                    if (item.equals(result[i])) {
                        result[i] = null;
                        length--;
                    }
                }
            }
        }
        Object[] newArray = (Object[]) Array.newInstance(result.getClass().getComponentType(), length);
        for (int i = 0, j = 0; j < newArray.length && i < result.length; i++) {
            newArray[j] = result[i];
            if (newArray[j] != null) {
                j++;
            }
        }
        return (T[]) newArray;
    }

    public interface Collector<F, R> {
        public R collect(F f);
    }

    /**
     * Default separator for readFromString and writeToString.
     */
    private static String separator = "\n-------\n";

    /**
     * 为列表添加一个元素，在该元素在列表中位置越界之后，自动把元素放到尾部
     */
    public static <E> void add(List<E> list, int index, E element) {
        // 位置越界
        if (index > list.size() || index < 0) {
            // 默认放到尾部
            list.add(element);
        } else {
            // An index equal to size is in range and appends; out-of-range values such as 5 or -1
            // on a size-3 list go to the tail instead of throwing.
            list.add(index, element);
        }
    }


}
